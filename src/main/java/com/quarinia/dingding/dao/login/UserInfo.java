/*
 * Profile of a signed-in user that adds email, gender, city name and id, intro, real name and a
 * session key string to what UserBase holds. Only intro has a setter, so this class never changes
 * the other fields itself.
 */
package com.quarinia.dingding.dao.login;

import com.quarinia.dingding.dao.UserBase;

public class UserInfo extends UserBase {

	private static final long serialVersionUID = 1L;
	private String email;
	private String gender;
	private String city_name;
	private String city_id;
	private String intro;
	private String true_name;
	private String user_skey;

	public String getEmail() {
		return email;
	}
	public String getGender() {
		return gender;
	}
	public String getCity_name() {
		return city_name;
	}
	public String getCity_id() {
		return city_id;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getTrue_name() {
		return true_name;
	}
	public String getUser_skey() {
		return user_skey;
	}
}
