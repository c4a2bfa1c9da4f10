package com.quarinia.dingding.dao.usercard;

import com.quarinia.dingding.dao.BaseModel;

/**
 * url is the picture and urls its thumbnail, both relative to the file server. A blank one is the
 * "add" slot.
 */
public class UserImg extends BaseModel {

	private static final long serialVersionUID = 1L;
	private int id;
	private String url;
	private String urls;

	public int getId() {
		return id;
	}
	public String getUrl() {
		return url;
	}
	public String getUrls() {
		return urls;
	}
}
