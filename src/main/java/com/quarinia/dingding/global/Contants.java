/*
 * Shared constants for the app: a debug switch, help-message text, server and IM connection
 * settings, intent action names and sample text for sharing.
 */
package com.quarinia.dingding.global;

/**
 * 应用程序中静态数据
 */
public class Contants {
	/**
	 * 调试开关
	 */
	public static final boolean DBG = true;

	/**
	 * Each help message is TIPS, then a reference page, then END_TIPS, joined into one
	 * compile-time string.
	 */
	private static final String TIPS = "请移步官方网站 ";
	private static final String END_TIPS = ", 查看相关说明.";
	// 腾讯OpenSDK常用返回数据
	public static final String PERMISSION_URL = TIPS
			+ "http://wiki.connect.qq.com/openapi权限申请" + END_TIPS;
	public static final String TENCENT_OPEN_URL = TIPS
			+ "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;

	/** 服务器主机：系统属性 dingding.host 指向本机时，API 服务和 IM 服务都用它 */
	public static final String HOST = System.getProperty("dingding.host", "203.0.113.10");

	// 服务器地址
	public static final String SERVER_ADDRESS = "http://" + HOST + ":8080/dingding";

	// 用于读取Sharedpreference的公用数据
	public static final String SP_DEF_VALUE = "";

	/**
	 * The IM host reuses HOST, so overriding the property moves the API server and the IM server
	 * together.
	 */
	public static final String IM_HOST = HOST;
	/**IM服务域名*/
	public static final String IM_DOMAIN = "im.chatservice.example";
	public static final int IM_PORT = 5222;


	/**
	 * Intent action names; the sender and the receivers of each broadcast must use the same
	 * string.
	 */
	public static final String ACTION_LOGIN_SUCCESS = "com.login.success";
	public static final String ACTION_LOGOUT = "com.login.out";

	/**
	 * 测试数据
	 */
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
	/**
	 * All the parts are literals, so the concatenation forms a single constant string.
	 */
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，"
			+ "为开发者提供坚实的基础服务："
			+ "（一）支持各大主流社交平台，"
			+ "（二）支持图片、文字、gif动图、音频、视频；"
			+ "@好友，关注官方微博等功能"
			+ "（三）提供详尽的后台用户社交行为分析。" + "http://www.umeng.com/social";
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";

	public static final String DESCRIPTOR = "com.umeng.share";
}
