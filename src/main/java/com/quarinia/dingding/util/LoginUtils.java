/*
 * Keeps the user's profile, login credentials, server addresses, location and notification state
 * in several named SharedPreferences stores. Each value is read and written through the Utils
 * preference helpers, except the user key, password, username and auto-login flag, which go
 * through Config. Server responses enter through saveUserInfo and saveAppConfig, which pass each
 * field of the response object to its own setter. Everything except the theme and clicked flags is
 * stored as text, so the numeric getters parse on read, and all but getXmppToken substitute "0"
 * when nothing is stored. Login state is judged from the stored access token, and getUserAgent
 * adds the user id and user key to the client identity string.
 */
package com.quarinia.dingding.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quarinia.dingding.dao.appversion.AppConfigServer;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.ui.CustomerApp;

public class LoginUtils {

	public static String cityname;
	public static String cityid;



	public static String getSessionId(Context context) {
		// No setter in this class writes HttpConstants.SESSION_ID, and saveUserInfo leaves it
		// untouched, so this returns whatever was stored under that key in the user-info store.
		return Utils.getValueInSharedPreference(context, HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.SESSION_ID);
	}

	/**
	 * UserAgent
	 * @param context
	 * @return
	 */
	public static String getUserAgent(Context context) {
		StringBuilder sb = new StringBuilder();
		// Fields are joined with "#" in a fixed order: platform, client type, manufacturer, model,
		// SDK level, release. For example, a device reporting SDK 28 and release "9" gives
		// "android#consumer#<maker>#<model>#28#9".
		sb.append("android").append("#").append("consumer").append("#").append(android.os.Build.MANUFACTURER).append("#").append(android.os.Build.MODEL).append("#").append(android.os.Build.VERSION.SDK_INT).append("#").append(android.os.Build.VERSION.RELEASE);
		// Without a stored user key the string ends after the release. With one, it gains
		// "||userid=<id>;user_skey=<key>", and the id is appended as read from the user-info
		// store, even if it is empty.
		if (!TextUtils.isEmpty(LoginUtils.getUserkey(context))) { //有uskey才需要拼上userid
			sb.append("||").append("userid=").append(LoginUtils.getUserId(context)).append(";").append("user_skey").append("=").append(LoginUtils.getUserkey(context));
		}
		return sb.toString();
	}

	/** 清空用户key并通知登录失败 **/
	public static synchronized boolean autoLogin() {
		// The stored key is cleared before onLoginError runs, so any later read of getUserkey,
		// including the one in getUserAgent, sees no key. The class-level lock stops two callers
		// from interleaving these steps. The method always returns false.
		setUserkey(CustomerApp.getInstance(), "");
		CustomerApp.getInstance().onLoginError();
		return false;
	}

	/** 是否自动登录 **/
	public static boolean isAutoLogin(Context mContext) {
		return Config.isAutoLogin(mContext);
	}

	public static void setUserkey(Context mContext, String value) {
		// Stored through Config rather than a named store here. getUserkey reads it back the same
		// way, and getUserAgent tests it for emptiness.
		Config.setUserkey(mContext, value);
	}
	/**
	 * 保存HttpCallback返回的用户信息
	 * @param context
	 * @param userInfo
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		// Writes each profile field in turn, ending with the user key. A null userInfo throws
		// before anything is stored. City name, city id and true name go to
		// "info_sharedPreferences", the rest to the user-info store, and the access token that
		// isLogined checks is not written here.
		setUserId(context, userInfo.getUser_id());
		setUserImageUrl(context, userInfo.getImage_id());
		setNickName(context, userInfo.getNick_name());
		setEmail(context, userInfo.getEmail());
		setGender(context, userInfo.getGender());
		setCityname(context, userInfo.getCity_name());
		setCityid(context, userInfo.getCity_id());
		setIntro(context, userInfo.getIntro());
		setTrueName(context, userInfo.getTrue_name());
		setUserkey(context, userInfo.getUser_skey());
	}

	/**保存HttpCallback返回的APP配置信息*/
	public static void saveAppConfig(Context context, AppConfigServer appConfigServer) {
		// Copies the four server settings from the app configuration into
		// "app_config_sharedPreferences", the store the matching getters below read from.
		setFileserver(context, appConfigServer.getFileserver());
		setXmppserver(context, appConfigServer.getXmppserver());
		setXmppserversid(context, appConfigServer.getXmppserversid());
		setGroupchatsid(context, appConfigServer.getGroupchatsid());
	}

	public static String getFileserver(Context context) {
		return Utils.getValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_FILESERVER);
	}
	public static void setFileserver(Context context, String fileServer) {
		Utils.setValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_FILESERVER, fileServer);
	}
	public static String getXmppserver(Context context) {
		return Utils.getValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_XMPPSERVER);
	}
	public static void setXmppserver(Context context, String xmppServer) {
		Utils.setValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_XMPPSERVER, xmppServer);
	}
	public static String getXmppserversid(Context context) {
		return Utils.getValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_XMPPSERVERSID);
	}
	public static void setXmppserversid(Context context, String xmppserversid) {
		Utils.setValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_XMPPSERVERSID, xmppserversid);
	}
	public static String getGroupchatsid(Context context) {
		return Utils.getValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_GROUPCHATSID);
	}
	public static void setGroupchatsid(Context context, String groupchatsid) {
		Utils.setValueInSharedPreference(context, "app_config_sharedPreferences", HttpConstants.APP_CONFIG_GROUPCHATSID, groupchatsid);
	}
	public static void setXmppToken(Context context, String token) {
		// Kept as the raw string, and getXmppToken parses it back as a long.
		Utils.setValueInSharedPreference(context, "other_sharedPreferences", "token", token);
	}
	public static long getXmppToken(Context context) {
		// There is no "0" fallback here, so an absent, empty or non-numeric token makes
		// Long.parseLong throw NumberFormatException.
		return Long.parseLong(Utils.getValueInSharedPreference(context, "other_sharedPreferences", "token"));
	}
	public static void setTimeStamp(Context context, long timestamp) {
		// Stored as decimal text, so 1500 is kept as "1500" and getTimeStamp can parse it back.
		Utils.setValueInSharedPreference(context, "location_sharedPreferences", "timestamp", timestamp + "");
	}
	public static long getTimeStamp(Context context) {
		String ts = Utils.getValueInSharedPreference(context, "location_sharedPreferences", "timestamp");
		// A missing value reads as 0 instead of failing to parse; a stored "1500" returns 1500L.
		if (TextUtils.isEmpty(ts)) {
			ts = "0";
		}
		return Long.parseLong(ts);
	}
	public static void setOfficeType(Context context, int duty_type) {
		// Kept as text, like the timestamp, and parsed back by getOfficeType.
		Utils.setValueInSharedPreference(context, "other_sharedPreferences", "office_type", duty_type + "");
	}
	public static int getOfficeType(Context context) {
		String ts = Utils.getValueInSharedPreference(context, "other_sharedPreferences", "office_type");
		// An unset office type reads as 0, while a stored non-integer makes Integer.parseInt
		// throw.
		if (TextUtils.isEmpty(ts)) {
			ts = "0";
		}
		return Integer.parseInt(ts);
	}
	public static void setAuthstatus(Context context, int authstatus) {
		// Auth status is kept under the key "timestamp" in "other_sharedPreferences". setTimeStamp
		// uses "location_sharedPreferences", a different store, so the two values do not overwrite
		// each other.
		Utils.setValueInSharedPreference(context, "other_sharedPreferences", "timestamp", authstatus + "");
	}
	public static int getAuthstatus(Context context) {
		String ts = Utils.getValueInSharedPreference(context, "other_sharedPreferences", "timestamp");
		// An empty value reads as 0, and a stored non-integer makes Integer.parseInt throw.
		if (TextUtils.isEmpty(ts)) {
			ts = "0";
		}
		return Integer.parseInt(ts);
	}

	public static void setPassword(Context mContext, String value) {
		Config.setPassword(mContext, value);
	}
	public static String getPassword(Context mContext) {
		return Config.getPassword(mContext);
	}
	public static String getMobile(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.MOBILE);
	}

	public static String getIntro(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.INTRO);
	}

	public static void setIntro(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				HttpConstants.INTRO, value);
	}
	public static String getGender(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.GENDER);
	}

	public static void setGender(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				HttpConstants.GENDER, value);
	}
	
	public static void setUserImageUrl(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				HttpConstants.USER_IMAGE_URL, value);
	}
	public static String getUserImageUrl(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.USER_IMAGE_URL);
	}
	
	
	public static String getEmail(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.EMAIL);
	}

	public static void setEmail(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				HttpConstants.EMAIL, value);
	}

	public static String getCityname(Context mContext) {
		// Passes "北京" as the fallback until a city name is saved under this key, either by
		// setCityname or by saveUserInfo.
		return Utils.getValueWithDefault(mContext,
				"info_sharedPreferences", "city_name", "北京");
	}

	public static void setCityname(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, "info_sharedPreferences",
				"city_name", value);
	}

	public static String getCityid(Context mContext) {
		// Passes "52" as the fallback until setCityid or saveUserInfo stores a city id.
		return Utils.getValueWithDefault(mContext,
				"info_sharedPreferences", "city_id", "52");
	}

	public static void setCityid(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, "info_sharedPreferences",
				"city_id", value);
	}
	
	public static void setTrueName(Context mContext, String value) {
		// True name goes to "info_sharedPreferences", the store the city values use, not the
		// user-info store the other profile setters write to.
		Utils.setValueInSharedPreference(mContext, "info_sharedPreferences",
				HttpConstants.TRUE_NAME, value);
	}
	
	public static void setNickName(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				HttpConstants.NICK_NAME, value);
	}

	public static String getCityCode(Context mContext) {
		// Passes "131" as the fallback until setCityCode stores a value, since saveUserInfo never
		// sets the city code.
		return Utils.getValueWithDefault(mContext,
				"info_sharedPreferences", "city_code", "131");
	}

	public static void setCityCode(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, "info_sharedPreferences",
				"city_code", value);
	}


	public static void setAutoLogin(boolean autoLogin, Context mContext) {
		Config.setAutoLogin(autoLogin, mContext);
	}
	public static String getUserkey(Context mContext) {
		return Config.getUserkey(mContext);
	}

	public static String getUserId(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.USER_ID);
	}
	public static void setUserId(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				HttpConstants.USER_ID, value);
	}

	public static String getUserToken(Context mContext) {
		// This is the key isLogined checks, and within this class only setUserToken writes it.
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, "access_token");
	}
	
	public static void setUserToken(Context mContext, String value) {
		Utils.setValueInSharedPreference(mContext, HttpConstants.USER_INFO_SHAREDPREFERENCES,
				"access_token", value);
	}

	public static String getUserName(Context mContext) {
		return Config.getUsername(mContext);
	}
	public static String getNickName(Context mContext) {
		return Utils.getValueInSharedPreference(mContext,
				HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.NICK_NAME);
	}

	/**
	 * Logged in means the application instance has a non-empty access token in the user-info
	 * store. The user key and user id play no part, so clearing the key in autoLogin does not
	 * change this result by itself.
	 */
	public static boolean isLogined() {
		// 是否登陆
		return !(TextUtils.isEmpty(getUserToken(CustomerApp.getInstance())));
	}
	/**
	 * 获取主题状态
	 * @param context
	 * @return
	 */
	public static boolean getThemeFlag(Context context){
		// Reads a boolean through getValueInSharedPreference1, matching the boolean overload that
		// setThemeFlag writes with.
		return Utils.getValueInSharedPreference1(context, "theme_sharedPreferences", "theme_flag");
	}
	/**
	 * 保存主题状态
	 * @param context
	 * @param flag
	 */
	public static void setThemeFlag(Context context, boolean flag){
		Utils.setValueInSharedPreference(context, "theme_sharedPreferences", "theme_flag", flag);
	}
	/**
	 * 获取用户等级(主账号和子账号)
	 * @param context
	 * @return level
	 */
	public static String getLevel(Context context){
		// The level is kept in the user-info store, but saveUserInfo does not set it, so setLevel
		// is its writer here.
		return Utils.getValueInSharedPreference(context, HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.USER_LEVEL);
	}
	/**
	 * 保存用户等级(主账号和子账号)
	 * @param context
	 * @param level
	 */
	public static void setLevel(Context context, String level){
		Utils.setValueInSharedPreference(context, HttpConstants.USER_INFO_SHAREDPREFERENCES, HttpConstants.USER_LEVEL, level);
	}
	/**
	 * 获取最新通知消息内容
	 * @param context
	 * @return 
	 */
	public static String getNewStatusContent(Context context){
		// The newest notification's content and type sit together in
		// "new_status_sharedPreferences", beside the is_clicked flag.
		return Utils.getValueInSharedPreference(context,"new_status_sharedPreferences",HttpConstants.NEW_STATUS_CONTENT);
	}
	/**
	 * 保存最新通知消息内容
	 * @param context
	 * @param newStatus
	 */
	public static void setNewStatusContent(Context context,String newStatus){
		Utils.setValueInSharedPreference(context, "new_status_sharedPreferences", HttpConstants.NEW_STATUS_CONTENT, newStatus);
	}
	/**
	 * 获取最新通知消息type
	 * @param context
	 * @return
	 */
	public static String getNewStatusType(Context context){
		return Utils.getValueInSharedPreference(context,"new_status_sharedPreferences",HttpConstants.NEW_STATUS_TYPE);
	}
	/**
	 * 保存最新通知消息type
	 * @param context
	 * @param newStatus
	 */
	public static void setNewStatusType(Context context,String newStatus){
		Utils.setValueInSharedPreference(context, "new_status_sharedPreferences", HttpConstants.NEW_STATUS_TYPE, newStatus);
	}
	/**
	 * 获取一键通号码
	 * @param context
	 * @return 
	 */
	public static String getPhoneNumber(Context context){
		// Phone number and message code share "help_key_sharedPreferences", under the keys "phone"
		// and "msg_code".
		return Utils.getValueInSharedPreference(context,"help_key_sharedPreferences","phone");
	}
	/**
	 * 保存一键通号码
	 * @param context
	 * @param phone
	 */
	public static void setPhoneNumber(Context context,String phone){
		Utils.setValueInSharedPreference(context, "help_key_sharedPreferences", "phone", phone);
	}
	/**
	 * 获取一键通msgcode
	 * @param context
	 * @return
	 */
	public static String getHelpKeyMsgCode(Context context){
		return Utils.getValueInSharedPreference(context,"help_key_sharedPreferences","msg_code");
	}
	/**
	 * 保存一键通msgcode
	 * @param context
	 * @param msgCode
	 */
	public static void setHelpKeyMsgCode(Context context,String msgCode){
		Utils.setValueInSharedPreference(context, "help_key_sharedPreferences", "msg_code", msgCode);
	}
	/**
	 * 是否已点开最新消息图标界面
	 * @param context
	 * @return
	 */
	public static boolean isClicked(Context context) {
		// Stored as a boolean, like the theme flag, in the same store as the latest notification
		// content and type.
		return Utils.getValueInSharedPreference1(context, "new_status_sharedPreferences", "is_clicked");
	}
	/**
	 * 设置是否点开最新消息图标界面
	 * @param value
	 */
	public static void setClicked(Context context,boolean value){
		Utils.setValueInSharedPreference(context,"new_status_sharedPreferences","is_clicked", value);
	}
	
}
