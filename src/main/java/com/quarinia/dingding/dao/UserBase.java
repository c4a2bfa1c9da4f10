/*
 * Serializable user record made of five strings. Only user_id, nick_name and image_id have
 * setters; type and remark have getters only, so no method in this class assigns them.
 */
package com.quarinia.dingding.dao;

import java.io.Serializable;

/**
 * Field names match the columns of FriendDBHelper's friends table, which ORM fills by name.
 */
public class UserBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user_id;
	private String type;
	private String nick_name;
	private String remark;
	private String image_id;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getType() {
		return type;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getRemark() {
		return remark;
	}
	public String getImage_id() {
		return image_id;
	}
	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}
}
