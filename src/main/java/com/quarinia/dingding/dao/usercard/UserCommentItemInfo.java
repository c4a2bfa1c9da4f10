/*
 * One comment left on a user's card: its id, the commenting user's id, nickname and avatar, the
 * comment text, and the owner's reply with its time.
 */
package com.quarinia.dingding.dao.usercard;

import com.quarinia.dingding.dao.BaseModel;

public class UserCommentItemInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private long id;
	private String fromuserid;
	private String fromnickname;
	private String fromavatar;
	private String commentcontent;
	private String replycontent;//未回复为空
	/**
	 * Stays 0 when it was never set; like every field here, it can only be read.
	 */
	private long replytime;

	public long getId() {
		return id;
	}
	public String getFromuserid() {
		return fromuserid;
	}
	public String getFromnickname() {
		return fromnickname;
	}
	public String getFromavatar() {
		return fromavatar;
	}
	public String getCommentcontent() {
		return commentcontent;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public long getReplytime() {
		return replytime;
	}
}
