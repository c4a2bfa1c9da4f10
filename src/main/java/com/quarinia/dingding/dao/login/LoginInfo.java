/*
 * Login reply that holds userid and token as strings, readable only through getters.
 */
package com.quarinia.dingding.dao.login;

import com.quarinia.dingding.dao.BaseModel;

public class LoginInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String userid;
	private String token;

	public String getUserid() {
		return userid;
	}
	public String getToken() {
		return token;
	}
}
