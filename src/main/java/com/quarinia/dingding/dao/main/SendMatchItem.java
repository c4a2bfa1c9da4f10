/*
 * One match post as a list item: who sent it (id, nickname, avatar, gender, auth status,
 * signature), what it says (tag type, keyword, content), when it was sent and how far away the
 * sender is. Its fields mirror the columns of the match_item table that DBManager creates, except
 * signature, which has no column there and only a getter here.
 */
package com.quarinia.dingding.dao.main;

import com.quarinia.dingding.dao.BaseModel;

public class SendMatchItem extends BaseModel {

	private static final long serialVersionUID = 1L;
	private long userid;
	private String nickname;
	private String avatar;
	private int gender;
	private String tagtype;//1 供应 2 求购 3 约会 4 问答
	private String keyword;
	private String content;
	private String signature;
	/**
	 * Kept as a String to match the TEXT time column of match_item, so callers parse it before
	 * doing any arithmetic on it.
	 */
	private String time;//毫秒
	private int distance;//米
	private int authstatus;

	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getTagtype() {
		return tagtype;
	}
	public void setTagtype(String tagtype) {
		this.tagtype = tagtype;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSignature() {
		return signature;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getAuthstatus() {
		return authstatus;
	}
	public void setAuthstatus(int authstatus) {
		this.authstatus = authstatus;
	}
}
