/*
 * Holds four server addresses as strings, with getters only. The class never assigns them, so each
 * getter returns null until the fields are filled from outside.
 */
package com.quarinia.dingding.dao.appversion;

import com.quarinia.dingding.dao.BaseModel;

public class AppConfigServer extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String fileserver;//图片服务器地址
	private String xmppserver;//IM 服务器地址
	private String xmppserversid;//IM 域名
	private String groupchatsid;//群聊域名

	public String getFileserver() {
		return fileserver;
	}
	public String getXmppserver() {
		return xmppserver;
	}
	public String getXmppserversid() {
		return xmppserversid;
	}
	public String getGroupchatsid() {
		return groupchatsid;
	}
}
