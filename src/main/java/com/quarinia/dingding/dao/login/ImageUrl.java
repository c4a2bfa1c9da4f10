package com.quarinia.dingding.dao.login;

import com.quarinia.dingding.dao.BaseModel;

/**
 * url is relative to the file server (LoginUtils.getFileserver).
 */
public class ImageUrl extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() {
		return url;
	}
}
