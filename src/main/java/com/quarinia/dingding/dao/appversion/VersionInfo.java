/*
 * Version-check data: UpdaterUI shows verName and updateContent and opens url. An unset
 * force_update reads as 0, the same as an explicit 0.
 */
package com.quarinia.dingding.dao.appversion;

import com.quarinia.dingding.dao.BaseModel;

public class VersionInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	/** 0 不更新, 1 强制更新, 其他 可选更新 */
	private int force_update;
	private String verName;
	private String updateContent;
	private String url;//下载地址

	public int getForce_update() {
		return force_update;
	}
	public String getVerName() {
		return verName;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public String getUrl() {
		return url;
	}
}
