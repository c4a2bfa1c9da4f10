/*
 * One group member: user id, nickname and avatar, with getters only, so no method in the class
 * assigns them.
 */
package com.quarinia.dingding.dao.group;

import com.quarinia.dingding.dao.BaseModel;

public class GroupMemberInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String userid;
	private String nickname;
	private String avatar;

	public String getUserid() {
		return userid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
}
