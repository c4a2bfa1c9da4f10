/*
 * Read-only summary of one nearby user: id, nickname, avatar, gender, tag type, keyword, distance
 * and auth status. Unlike SendMatchItem, the user id is a String here and the tag type is an int.
 */
package com.quarinia.dingding.dao.nearby;

import com.quarinia.dingding.dao.BaseModel;

public class NearByUsersInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String userid;
	private String nickname;
	private String avatar;
	private int gender;
	private int tagtype;
	private String keyword;
	private int distance;//米
	private int authstatus;

	public String getUserid() {
		return userid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getGender() {
		return gender;
	}
	public int getTagtype() {
		return tagtype;
	}
	public String getKeyword() {
		return keyword;
	}
	public int getDistance() {
		return distance;
	}
	public int getAuthstatus() {
		return authstatus;
	}
}
