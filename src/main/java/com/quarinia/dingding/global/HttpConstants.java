/*
 * Gathers the app's shared string and number constants in one place. These are request parameter
 * names, response field names, SharedPreferences file names and keys, broadcast action names with
 * a permission string, image file names and MIME types, and paired result codes with Chinese user
 * messages. Nothing here runs logic; other classes read these fields, so changing a string changes
 * the key every reader uses. Most fields are static final, but some, such as VERSION, MOBILE,
 * SESSION_ID and the APP_CONFIG_* keys, lack final, so any class can reassign them and every later
 * reader sees the new value. No call order applies.
 */
package com.quarinia.dingding.global;

/**
 * Holds only static fields and declares no constructor, so Java supplies a public no-argument one;
 * no field here needs an instance. Many constants share one value under different names. For
 * example, "touserid" appears under FRIEND_APPLY, FRIEND_BLOCK, FRIEND_APPROVE, FRIEND_DELETE and
 * USER_SEND_COMMENT, and LOGIN_PARAMETER_LOGIN_NAME holds "username", the same string as
 * REGISTER_PARAMETER_USER_NAME. Editing one such field leaves its twins unchanged, so go by the
 * value when tracing which key a caller uses. Each result-code pair holds "1001" for success and
 * "1002" for failure, the same numbers as the ints STATUS_1001 and STATUS_1002.
 */
public class HttpConstants {
	
	/** LOG输出标识 */
	public static final String ConstantsTag = "HttpConstants";
	
	/** 分隔符 */
	public static final String SEP_SHARP = "#";
	
	/** 打开对话的请求码 */
	public static final int REQUEST_OPEN_CHAT = 2;
	
	/** xmpp登录token */
	public static final String XMPP_TOKEN = "token";
	
	/** xmpp应用ID */
	public static final String XMPP_APP = "app";
	
	/** 新的聊天消息接收广播 */
	public static final String NEW_MESSAGE_ACTION = "chat.newmessage";
	
	/** 发送消息广播 */
	public static final String SEND_MESSAGE_ACTION = "chat.sendmessage";
	
	/** 收到群消息广播 */
	public static final String GROUP_MESSAGE_ACTION = "group.newmessage";
	
	/** 收到系统消息广播 */
	public static final String SYS_MESSAGE_ACTION = "system.newmessage";

	/** 本应用广播的权限：只有与本应用同签名的应用可以持有，接收者只收持有者发的广播 */
	public static final String MESSAGE_PERMISSION = "com.quarinia.dingding.permission.MESSAGE";
	
	/**
	 * The four message type codes are consecutive ints from 0 to 3. As compile-time constants they
	 * can serve as case labels in a switch. Their values must stay distinct, since Java rejects a
	 * switch with two equal case labels. An int field that is never assigned defaults to 0, which
	 * reads as plain text under this scheme.
	 */
	public static final int kWCMessageTypePlain=0;   //文字
    public static final int kWCMessageTypeImage=1;   //图片
    public static final int kWCMessageTypeVoice=2;   //语音
    /**
     * Location is the highest type code, 3. A new type needs an int not yet taken, such as 4;
     * reusing 3 would make it indistinguishable from a location in any comparison by value.
     */
    public static final int kWCMessageTypeLocation=3; //地图
    
    /**
     * Status codes start at 1, so 0 belongs to no status. An int field left at its Java default of
     * 0 matches neither kWCMessageStatusWait nor kWCMessageStatusSending, which keeps an unset
     * status apart from both.
     */
    public static final int kWCMessageStatusWait=1; //等待
    /**
     * Statuses and types are both plain ints and their values overlap. For example, 2 is
     * kWCMessageStatusSending and also kWCMessageTypeVoice, and 1 is both kWCMessageStatusWait and
     * kWCMessageTypeImage. The compiler cannot catch a status passed where a type is expected, so
     * the two families must be kept in separate variables.
     */
    public static final int kWCMessageStatusSending=2; //发送中
	
    /**
     * VERSION_NAME is final with a literal value, so javac copies "version_name" into each class
     * that reads it, and changing the string needs those classes recompiled as well. VERSION just
     * below lacks final, so it is read at run time, and any assignment elsewhere replaces
     * "version" for every later reader.
     */
    public static final String VERSION_NAME="version_name";  //当前版本号
 	/** 版本标识 */
 	public static String VERSION="version";
 	/** 手机标识 */
 	public static String MOBILE="mobile";
 	/** 邮件标识 */
 	public static String EMAIL="email";
 	/** 用户名 */
 	public static String USER_NAME="user_name";
 	/** 真实名称 */
 	public static String TRUE_NAME="true_name";
 	/**昵称**/
 	public static String NICK_NAME="nick_name";
 	/**生日 */
 	public static String BIRTHDAY="birthday";
 	/**性别**/
 	public static String GENDER="gender";
 	/**是否重设密码**/
 	public static String IS_RESET="is_reset";
 	/**个人简介**/
 	public static String INTRO="intro";
 	/** 用户登录的sessionID */
	public static String SESSION_ID="session_id";
	/** 用户user_id */
	public static String USER_ID="user_id";
	/** 验证码 */
	public static String CODE="code";
	/** 用户信息SharedPreferences键值 */
	public static String USER_INFO_SHAREDPREFERENCES="login_info_sharedPreferences";
	/** 自动登录 */
	public static String AUTO_LOGIN="auto_login";
	/** 密码 */
	public static String PASSWORD = "password";
	/** 确认密码 */
	public static String SURE_PASSWORD = "sure_password";
	/** 用户头像url */
	public static String USER_IMAGE_URL="user_image_url";
	/** 用户编号 */
	public static String USER_NO = "user_no";
	/** 用户等级 */
	public static String USER_LEVEL = "level";
	
	/** captcha */
	public static final String CAPTCHA = "captcha";
	
	/** user_skey */
	public static final String USER_SKEY = "user_skey";
	
	/** apiKey */
	public static final String APIKEY = "apiKey";
	
	/** access_token */
	public static final String ACCESS_TOKEN = "access_token";
	
	/** User-Agent */
	public static final String USER_AGENT = "User-Agent";
	
	/** address */
	public static final String ADDRESS = "address";
	
	/** age */
	public static final String AGE = "age";
	
	/** city_id */
	public static final String CITY_ID = "city_id";
	/** city_code */
	public static final String CITY_CODE = "city_code";
	/** city_name */
	public static final String CITY_NAME = "city_name";
	/** province_name */
	public static final String PROVINCE_NAME = "province_name";
	
	/** city_store_id */
	public static final String CITY_STORE_ID = "city_store_id";
	
	/** city_store_name */
	public static final String CITY_STORE_NAME = "city_store_name";
	
	/** city_show */
	public static final String CITY_SHOW = "city_show";
	
	/** CITY */
	public static final String CITY = "city";
	
	/** default_select */
	public static final int DEFAULT_SELECT = 0;
	
	/** distance */
	public static final int DISTANCE = 100000;
	
	/** page */
	public static final int PAGE = 1;
	
	/** page size */
	public static final int PAGE_SIZE = 20;
	
	/** dev_uuid */
	public static final String DEV_UUID = "dev_uuid";
	
	/** location_sharedPreferences */
	public static final String LOCATION_SHAREDPREFERENCES = "location_sharedPreferences";
	
	/** help_key_sharedPreferences */
	public static final String HELP_KEY_SHAREDPREFERENCES = "help_key_sharedPreferences";
	
	/** info_sharedPreferences */
	public static final String INFO_SHAREDPREFERENCES = "info_sharedPreferences";
	
	/** app_config_sharedPreferences */
	public static final String APP_CONFIG_SHAREDPREFERENCES = "app_config_sharedPreferences";
	
	/** new_status_sharedPreferences */
	public static final String NEW_STATUS_SHAREDPREFERENCES = "new_status_sharedPreferences";
	
	/** other_sharedPreferences */
	public static final String OTHER_SHAREDPREFERENCES = "other_sharedPreferences";
	
	/** theme_sharedPreferences */
	public static final String THEME_SHAREDPREFERENCES = "theme_sharedPreferences";
	
	/** theme_flag */
	public static final String THEME_FLAG = "theme_flag";
	
	/** reconnect_state */
	public static final String RECONNECT_STATE = "reconnect_state";
	
	/** action_reconnect_state */
	public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";
	
	/** 重连失败 */
	public static final boolean RECONNECT_STATE_FAIL = false;
	
	/** 重连成功 */
	public static final boolean RECONNECT_STATE_SUCCESS = true;
	
	/** condition */
	public static final String STATUS_UPDATE_PARAMETER_CONDITION = "condition";
	/** 数据 */
	public static final String DATA = "data";
	/** 日期 */
	public static final String DATE = "date";
	/** page */
	public static final String STATUS_UPDATE_PARAMETER_PAGE = "page";
	/** usergroup */
	public static final String STATUS_UPDATE_PARAMETER_USERGROUP = "usergroup";
	/** pagesize */
	public static final String STATUS_UPDATE_PARAMETER_PAGESIZE = "pagesize";
	/** tagtype */
	public static final String STATUS_UPDATE_PARAMETER_TAGTYPE = "tagtype";
	/** longitude */
	public static final String STATUS_UPDATE_PARAMETER_LONGITUDE = "longitude";
	/** latitude */
	public static final String STATUS_UPDATE_PARAMETER_LATITUDE = "latitude";
	
	/** sendtimes */
	public static final String MATCH_LIST_PARAMETER_SENDTIMES = "sendtimes";
	/** usergroup */
	public static final String MATCH_LIST_PARAMETER_USERGROUP = "usergroup";
	/** MATCH_LIST_PARAMETER_PAGESIZE */
	public static final String MATCH_LIST_PARAMETER_PAGESIZE = "pagesize";
	/** longitude */
	public static final String MATCH_LIST_PARAMETER_LONGITUDE = "longitude";
	/** latitude */
	public static final String MATCH_LIST_PARAMETER_LATITUDE = "latitude";
	
	/** APPLY_APPROVAL_PARAMETER_APPLY_ID */
	public static final String APPLY_APPROVAL_PARAMETER_APPLY_ID = "applyid";
	
	/** APPLY_APPROVAL_PARAMETER_TYPE */
	public static final String APPLY_APPROVAL_PARAMETER_TYPE = "type";
	
	/** content */
	public static final String STATUS_UPDATE_PARAMETER_CONTENT = "content";
	
	/** new_status_content */
	public static String NEW_STATUS_CONTENT = "new_status_content";
	
	/** new_status_type */
	public static String NEW_STATUS_TYPE = "new_status_type";
	
	/** id */
	public static final String USER_REPLY_COMMENT_PARAMETER_ID = "id";
	
	/** replycontent */
	public static final String USER_REPLY_COMMENT_PARAMETER_REPLYCONTENT = "replycontent";
	
	/** list */
	public static final String LIST = "list";
	
	/** mark */
	public static final String MARK = "mark";
	
	/** origin */
	public static final String ORIGIN = "origin";
	
	/** targettype */
	public static final String TARGET_TYPE = "targettype";
	
	/** touserid */
	public static final String USER_SEND_COMMENT_PARAMETER_TOUSERID = "touserid";
	
	/** commentcontent */
	public static final String USER_SEND_COMMENT_PARAMETER_COMMENTCONTENT = "commentcontent";
	
	/** userid */
	public static final String GET_FRIEND_DETAIL_PARAMETER_USERID = "userid";
	
	/** reason */
	public static final String FRIEND_APPLY_PARAMETER_REASON = "reason";
	
	/** touserid */
	public static final String FRIEND_APPLY_PARAMETER_TOUSERID = "touserid";
	
	
	/** userid */
	public static final String APPROVE_GROUP_USERID = "userid";
	
	/** reason */
	public static final String GROUP_JOIN_APPLY_PARAMETER_REASON = "reason";
	
	
	/** groupid */
	public static final String APPROVE_GROUP_GROUPID = "groupid";
	
	/** groupid */
	public static final String GROUP_JOIN_APPLY_PARAMETER_GROUP_ID = "groupid";
	
	/** groupid */
	public static final String EXIT_GROUP_PARAMETER_GROUP_ID = "groupid";
	
	/** groupid */
	public static final String GROUP_DETAILS_PARAMETER_GROUP_ID = "groupid";
	
	/** groupname */
	public static final String CREAT_GROUP_PARAMETER_GROUPNAME = "groupname";
	
	/** description */
	public static final String CREAT_GROUP_PARAMETER_DESCRIPTION = "description";
	
	
	/** groupavatar */
	public static final String CREAT_GROUP_PARAMETER_GROUPAVATAR = "groupavatar";
	
	/** touserid */
	public static final String FRIEND_BLOCK_PARAMETER_TOUSERID = "touserid";
	
	/** touserid */
	public static final String FRIEND_APPROVE_PARAMETER_TOUSERID = "touserid";
	
	/** touserid */
	public static final String FRIEND_DELETE_PARAMETER_TOUSERID = "touserid";
	
	/** act */
	public static final String ACT = "act";
	
	/** login_name */
	public static final String LOGIN_PARAMETER_LOGIN_NAME = "username";
	
	/** login_pwd */
	public static final String LOGIN_PARAMETER_LOGIN_PWD = "password";
	
	/** username */
	public static final String REGISTER_PARAMETER_USER_NAME = "username";
	
	/** password */
	public static final String REGISTER_PARAMETER_PASS_1 = "password";
	
	/** loginpwd1 */
	public static final String REGISTER_PARAMETER_PASS_2 = "loginpwd1";
	
	/** autologin */
	public static final String REGISTER_AUTO_LOGIN = "autologin";
	
	/** oldpassword */
	public static final String CHANGE_PW_PARAMETER_OLD_PASSWORD = "oldpassword";
	
	/** password */
	public static final String CHANGE_PW_PARAMETER_NEW_PASSWORD = "password";
	
	/** mobile */
	public static final String FORGET_PW_PARAMETER_MOBILE = "mobile";
	
	/** requesttype */
	public static final String FORGET_PW_PARAMETER_REQUEST_TYPE = "requesttype";
	
	/** mobile */
	public static final String CHECK_VERIFICATION_PARAMETER_MOBILE = "mobile";
	
	/** verifycode */
	public static final String CHECK_VERIFICATION_PARAMETER_VERIFYCODE = "verifycode";
	
	/** requesttype */
	public static final String CHECK_VERIFICATION_PARAMETER_REQUEST_TYPE = "requesttype";
	
	/** REQUEST_TYPE_REGISTER */
	public static String DEF_TYPE_REGISTER="register";
	
	/** REQUEST_TYPE_RETRIEVE */
	public static String DEF_TYPE_RETRIEVE="retrieve";
	
	/** password */
	public static final String SET_PW_PARAMETER_NEW_PW = "password";
	
	/** mobile */
	public static final String SET_PW_PARAMETER__MOBILE = "mobile";
	
	/** verification */
	public static final String SET_PW_PARAMETER_VERIFY_CODE = "verification";
	
	/** gender */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_GENDER = "gender";
	
	/** nickname */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_NICK_NAME = "nickname";
	
	/** age */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_AGE = "age";
	
	
	/** avatar */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_AVATAR = "avatar";
	
	/** signature */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_SIGN = "signature";
	
	/** region */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_REGION = "region";
	
	/** mobile */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_MOBILE = "mobile";
	
	/** keywords */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_KEYWORDS = "keywords";
	
	/** homepage */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_HOME_PAGE = "homepage";
	
	/** type */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_OFFICE_TYPE = "type";
	
	/** key */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_DATA_KEY = "key";
	
	/** type */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_DATA_TYPE = "type";
	
	/** file */
	public static final String FILE = "file";
	
	/** filename */
	public static final String IMPROVE_PERSON_INFO_PARAMETER_DATA_FILE_NAME = "filename";
	
	/** filename */
	public static final String APPLY_CERTIFICATION_PARAMETER_FILENAME = "filename";
	
	/** key */
	public static final String APPLY_CERTIFICATION_PARAMETER_KEY = "key";
	
	/** type */
	public static final String APPLY_CERTIFICATION_PARAMETER_TYPE = "type";
	
	/** SET_KEYWORDS_PARAMETER_OTHER */
	public static final String SET_KEYWORDS_PARAMETER_OTHER = "other";
	
	/** SET_KEYWORDS_PARAMETER_SALE */
	public static final String SET_KEYWORDS_PARAMETER_SALE = "sale";
	
	/** SET_KEYWORDS_PARAMETER_BUY */
	public static final String SET_KEYWORDS_PARAMETER_BUY = "buy";
	
	/** SET_HELP_CONF_PARAMETER_ITEM */
	public static final String SET_HELP_CONF_PARAMETER_ITEM = "item";
	
	/** SET_HELP_CONF_PARAMETER_VALUE */
	public static final String SET_HELP_CONF_PARAMETER_VALUE = "value";
	
	/** SET_HELP_CONF_PARAMETER_ISPUBLIC */
	public static final String SET_HELP_CONF_PARAMETER_ISPUBLIC = "ispublic";
	
	/** SET_HELP_CONF_PARAMETER_ITEMS */
	public static final String SET_HELP_CONF_PARAMETER_ITEMS = "items";
	
	/** SET_HELP_CONF_PARAMETER_MOBILE */
	public static final String SET_HELP_CONF_PARAMETER_MOBILE = "mobile";
	
	/** SET_HELP_CONF_PARAMETER_LINKMAN1 */
	public static final String SET_HELP_CONF_PARAMETER_LINKMAN1 = "linkman1";
	
	/** SET_HELP_CONF_PARAMETER_LINKMAN2 */
	public static final String SET_HELP_CONF_PARAMETER_LINKMAN2 = "linkman2";
	
	/** SET_HELP_CONF_PARAMETER_VERIFICATION */
	public static final String SET_HELP_CONF_PARAMETER_VERIFICATION = "verification";
	
	/** os */
	public static final String CHECK_VERSION_PARAMETER_OS = "os";
	
	/** uuid */
	public static final String UUID = "uuid";
	
	/** versioncode */
	public static final String CHECK_VERSION_PARAMETER_VERSION_CODE = "versioncode";
	
	/** version */
	public static final String CHECK_VERSION_PARAMETER_VERSION = "version";
	
	/** longitude */
	public static final String GET_NEARBY_USERS_LOCATION_PARAMETER_LONGITUDE = "longitude";
	
	/** latitude */
	public static final String GET_NEARBY_USERS_LOCATION_PARAMETER_LATITUDE = "latitude";
	
	/** range */
	public static final String GET_NEARBY_USERS_LOCATION_PARAMETER_RANGE = "range";
	
	/** page */
	public static final String GET_NEARBY_USERS_LOCATION_PARAMETER_PAGE = "page";
	
	/** pagesize */
	public static final String GET_NEARBY_USERS_PARAMETER_PAGESIZE = "pagesize";
	
	/** page */
	public static final String INFOMATION_LIST_PARAMETER_PAGE = "page";
	
	/** pagesize */
	public static final String INFOMATION_LIST_PARAMETER_PAGE_SIZE = "pagesize";
	
	/** type */
	public static final String INFOMATION_LIST_PARAMETER_TYPE = "type";
	
	
	/** timestamp */
	public static final String LOCATION_PARAMETER_TIMESTAMP = "timestamp";
	
	/** regioncode */
	public static final String LOCATION_PARAMETER_REGIONCODE = "regioncode";
	
	/** type */
	public static final String LOCATION_PARAMETER_TYPE = "type";
	
	/** keyword */
	public static final String FIND_GROUP_PARAMETER_KEYWORD = "keyword";
	
	/** page */
	public static final String FIND_GROUP_PARAMETER_PAGE = "page";
	
	/** pagesize */
	public static final String FIND_GROUP_PARAMETER_PAGESIZE = "pagesize";
	
	/** page */
	public static final String JOIN_GROUP_LIST_PARAMETER_PAGE = "page";
	
	/** pagesize */
	public static final String JOIN_GROUP_LIST_PARAMETER_PAGESIZE = "pagesize";
	
	
	/** 营业执照图片文件名 */
	public static final String BUSINESS_LICENSE_IMAGE = "businesslicense.jpg";
	
	/** 身份证图片文件名 */
	public static final String IDCARD_IMAGE = "Idcard.jpg";
	
	/** 用户头像文件名 */
	public static final String HEAD_IMAGE = "userhead.jpg";
	
	/** image */
	public static final String IMAGE = "image";
	
	/** userid */
	public static final String GET_USER_IMG_USERID = "userid";
	
	/** company */
	public static final String APPLY_AUTH_COMPANY_PARAMETER_COMPANY = "company";
	
	/** address */
	public static final String APPLY_AUTH_COMPANY_PARAMETER_ADDRESS = "address";
	
	/** linkman */
	public static final String APPLY_AUTH_COMPANY_PARAMETER_LINKMAN = "linkman";
	
	/** mobile */
	public static final String APPLY_AUTH_COMPANY_PARAMETER_MOBILE = "mobile";
	
	/** idcard */
	public static final String APPLY_AUTH_COMPANY_PARAMETER_IDCARD = "idcard";
	
	/** license */
	public static final String APPLY_AUTH_COMPANY_PARAMETER_LICENSE = "license";
	
	/** 群头像文件名 */
	public static final String GROUP_HEAD_IMAGE = "grouphead.jpg";
	
	
	/** 图片类型 */
	public static final String BUSINESS_LICENSE_IMAGE_TYPE = "image/jpeg";
	
	/** 图片类型 */
	public static final String IDCARD_IMAGE_TYPE = "image/jpeg";
	
	/** 图片类型 */
	public static final String GROUP_HEAD_IMAGE_TYPE = "image/jpeg";
	
	/** 图片类型 */
	public static final String HEAD_IMAGE_TYPE = "image/jpeg";
	
	/** icon */
	public static final String DEF_FILE_NAME_ICON = "icon.png";
	
	/** name */
	public static final String NAME = "name";
	
	/** name */
	public static final String APPLY_AUTH_PERSONAL_PARAMETER_NAME = "name";
	
	/** gender */
	public static final String APPLY_AUTH_PERSONAL_PARAMETER_GENDER = "gender";
	
	/** idcard */
	public static final String APPLY_AUTH_PERSONAL_PARAMETER_IDCARD = "idcard";
	
	/** mobile */
	public static final String APPLY_AUTH_PERSONAL_PARAMETER_MOBILE = "mobile";
	
	/** company */
	public static final String APPLY_AUTH_PERSONAL_PARAMETER_COMPANY = "company";
	
	/** job */
	public static final String APPLY_AUTH_PERSONAL_PARAMETER_JOB = "job";
	
	/** STATUS_0 */
	public static final String STATUS_STRING_0 = "0";
	
	/** STATUS_1 */
	public static final String STATUS_STRING_1 = "1";
	
	/** STATUS_2 */
	public static final String STATUS_STRING_2 = "2";
	
	/** STATUS_3 */
	public static final String STATUS_STRING_3 = "3";
	
	/** STATUS_4 */
	public static final String STATUS_STRING_4 = "4";
	
	/** STATUS_5 */
	public static final String STATUS_STRING_5 = "5";
	
	/** 状态 */
	public static final int STATUS_0 = 0;
	/** 状态 */
	public static final int STATUS_1 = 1;
	/** 状态 */
	public static final int STATUS_2 = 2;
	/** 状态 */
	public static final int STATUS_3 = 3;
	/** 状态 */
	public static final int STATUS_4 = 4;
	
	/** OFFICE_TYPE */
	public static final String OFFICE_TYPE="office_type";
	
	/** PLATFORM_ANDROID */
	public static final String PLATFORM_ANDROID="android";
	
	/** age */
	public static final String PERSON_SETTING_AGE="age";
	
	/** gender */
	public static final String PERSON_SETTING_GENDER="gender";
	
	/** address */
	public static final String PERSON_SETTING_ADDRESS="address";
	
	/** level */
	public static final String PERSON_SETTING_LEVEL="level";
	
	/** type */
	public static final String PERSON_SETTING_TYPE="type";
	
	/** mobile */
	public static final String PERSON_SETTING_MOBILE="mobile";
	
	/** keysword */
	public static final String PERSON_SETTING_KEYSWORD="keysword";
	
	/** personHomepage */
	public static final String PERSON_SETTING_PERSON_HOMEPAGE="personHomepage";
	
	/** type */
	public static final String TYPE="type";
	
	
	/** type */
	public static final String APPLY_CERTIFICATION_TYPE="type";
	
	/** 是否编辑*/
	public static final String IS_EDIT="is_edit";
	
	/** 上传图片失败*/
	public static final String UPLOAD_IMAGE_FAILED_MESSAGE="上传失败！";
	
	/** 上传图片成功*/
	public static final String UPLOAD_IMAGE_SUCCESS_MESSAGE="上传成功！";
	
	/** 解散群成功*/
	public static final String DISBAND_GROUP_RETURN_SUCCESS_MESSAGE="解散群成功！";
	
	
	/** userId */
	public static final String USERID="userId";
	
	/** android */
	public static String ANDROID_AGENT="2";
	
	/** sina */
	public static String DEF_VALUE_SINA="sina";
	
	/** qq */
	public static String DEF_VALUE_QQ="qq";
	
	/** qqweibo */
	public static String DEF_VALUE_QQWEIBO="qqweibo";
	
	/** renren */
	public static String DEF_VALUE_RENREN="renren";
	
	/** douban */
	public static String DEF_VALUE_DOUBAN="douban";
	
	/** 淘宝 */
	public static String DEF_VALUE_TAOBAO="taobao";
	
	/** 注册说明 */
	public static final String REGISTER_USER_AGENT="register_user_agent";
	
	/** 登录 */
	public static final String LOGIN_SET="login_set";
	
	/** distance */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_DISTANCE = "distance";
	
	/** longitude */
	public static final String USER_DETAIL_PARAMETER_LONGTITUDE = "longitude";
	
	/** presence */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_PRESENCE = "presence";
	
	/** gender */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_GENDER = "gender";

	/** agestart */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_AGESTART = "agestart";
	
	/** ageend */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_AGEEND = "ageend";
	
	/** enablekeyword */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_ENABLEKEYWORD = "enablekeyword";
	
	/** blockradius */
	public static final String SET_MATCH_CONDITIONS_PARAMETER_BLOCKRADIUS = "blockradius";
	
	/** name */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_NAME = "name";
	
	/** adword */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_ADWORD = "adword";
	
	/** gender */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_GENDER = "gender";
	
	/** agestart */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_AGESTART = "agestart";
	
	/** ageend */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_AGEEND = "ageend";
	
	/** longitude */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_LONGITUDE = "longitude";
	
	/** latitude */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_LATITUDE = "latitude";
	
	/** range */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_RANGE = "range";
	
	/** matchtype */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_MATCHTYPE = "matchtype";
	
	/** address */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_ADDRESS = "address";
	
	/** linkman */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_LINKMAN = "linkman";
	
	/** mobile */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_MOBILE = "mobile";
	
	/** company */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_COMPANY = "company";
	
	/** business */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_BUSINESS = "business";
	
	/** idcard */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_IDCARD = "idcard";
	
	/** license */
	public static final String APPLY_ADVERTISEMENT_PARAMETER_LICENSE = "license";
	
	/** LOGINSUCCESS */
	public static final String LOGIN_RETURN_SUCCESS_MESSAGE = "登录成功！";
	
	/** LOGINERROR */
	public static final String LOGIN_RETURN_FAILED_MESSAGE = "登录失败！";
	
	/** LOGIN_SUCCESS_CODE */
	public static final String LOGIN_RETURN_SUCCESS_CODE = "1001";
	
	/** LOGIN_FAILED_CODE */
	public static final String LOGIN_RETURN_FAILED_CODE = "1002";
	
	/** STATUS_1001 */
	public static final int STATUS_1001 = 1001;
	
	/** STATUS_1002 */
	public static final int STATUS_1002 = 1002;
	
	/** STATUS_1003 */
	public static final int STATUS_1003 = 1003;
	
	/** STATUS_1004 */
	public static final int STATUS_1004 = 1004;
	
	/** REGISTER_SUCCESS_MESSAGE */
	public static final String REGISTER_RETURN_SUCCESS_MESSAGE = "注册成功！";
	
	/** REGISTER_FAILED_MESSAGE */
	public static final String REGISTER_RETURN_FAILED_MESSAGE = "注册失败！";
	
	/** REGISTER_SUCCESS_CODE */
	public static final String REGISTER_RETURN_SUCCESS_CODE = "1001";
	
	/** REGISTER_FAILED_CODE */
	public static final String REGISTER_RETURN_FAILED_CODE = "1002";
	
	/** CHANGE_PW_SUCCESS_MESSAGE */
	public static final String CHANGE_PW_RETURN_SUCCESS_MESSAGE = "修改密码成功！";
	
	/** CHANGE_PW_FAILED_MESSAGE */
	public static final String CHANGE_PW_RETURN_FAILED_MESSAGE = "修改密码失败！";
	
	/** CHANGE_PW_SUCCESS_CODE */
	public static final String CHANGE_PW_RETURN_SUCCESS_CODE = "1001";
	
	/** CHANGE_PW_FAILED_CODE */
	public static final String CHANGE_PW_RETURN_FAILED_CODE = "1002";
	
	/** FORGET_PW_SUCCESS_MESSAGE */
	public static final String FORGET_PW_RETURN_SUCCESS_MESSAGE = "获取验证码成功！";
	
	/** FORGET_PW_FAILED_MESSAGE */
	public static final String FORGET_PW_RETURN_FAILED_MESSAGE = "获取验证码失败！";
	
	/** FORGET_PW_SUCCESS_CODE */
	public static final String FORGET_PW_RETURN_SUCCESS_CODE = "1001";
	
	/** FORGET_PW_FAILED_CODE */
	public static final String FORGET_PW_RETURN_FAILED_CODE = "1002";
	
	/** FORGET_PW_VERIFY_CODE */
	public static final String FORGET_PW_RETURN_VERIFY_CODE = "verification";
	
	/** CHECK_VERIFICATION_SUCCESS_MESSAGE */
	public static final String CHECK_VERIFICATION_RETURN_SUCCESS_MESSAGE = "校验验证码成功！";
	
	/** CHECK_VERIFICATION_FAILED_MESSAGE */
	public static final String CHECK_VERIFICATION_RETURN_FAILED_MESSAGE = "校验验证码失败！";
	
	/** CHECK_VERIFICATION_SUCCESS_CODE */
	public static final String CHECK_VERIFICATION_RETURN_SUCCESS_CODE = "1001";
	
	/** CHECK_VERIFICATION_FAILED_CODE */
	public static final String CHECK_VERIFICATION_RETURN_FAILED_CODE = "1002";
	
	/** SET_PW_SUCCESS_MESSAGE */
	public static final String SET_PW_RETURN_SUCCESS_MESSAGE = "设置密码成功！";
	
	/** SET_PW_FAILED_MESSAGE */
	public static final String SET_PW_RETURN_FAILED_MESSAGE = "设置密码失败！";
	
	/** SET_PW_SUCCESS_CODE */
	public static final String SET_PW_RETURN_SUCCESS_CODE = "1001";
	
	/** SET_PW_FAILED_CODE */
	public static final String SET_PW_RETURN_FAILED_CODE ="1002";
	
	/** IMPROVE_PERSON_INFO_SUCCESS_MESSAGE */
	public static final String IMPROVE_PERSON_INFO_RETURN_SUCCESS_MESSAGE = "完善个人信息成功！";
	
	/** IMPROVE_PERSON_INFO_FAILED_MESSAGE */
	public static final String IMPROVE_PERSON_INFO_RETURN_FAILED_MESSAGE = "完善个人信息失败！";
	
	/** IMPROVE_PERSON_INFO_SUCCESS_CODE */
	public static final String IMPROVE_PERSON_INFO_RETURN_SUCCESS_CODE = "1001";
	
	/** IMPROVE_PERSON_INFO_FAILED_CODE */
	public static final String IMPROVE_PERSON_INFO_RETURN_FAILED_CODE ="1002";
	
	/** SET_KEYWORDS_SUCCESS_MESSAGE */
	public static final String SET_KEYWORDS_RETURN_SUCCESS_MESSAGE = "设置成功！";
	
	/** SET_KEYWORDS_FAILED_MESSAGE */
	public static final String SET_KEYWORDS_RETURN_FAILED_MESSAGE = "设置失败！";
	
	/** SET_KEYWORDS_SUCCESS_CODE */
	public static final String SET_KEYWORDS_RETURN_SUCCESS_CODE = "1001";
	
	/** SET_KEYWORDS_FAILED_CODE */
	public static final String SET_KEYWORDS_RETURN_FAILED_CODE ="1002";
	
	/** SET_HELP_CONF_SUCCESS_MESSAGE */
	public static final String SET_HELP_CONF_RETURN_SUCCESS_MESSAGE = "设置救命键成功！";
	
	/** SET_HELP_CONF_FAILED_MESSAGE */
	public static final String SET_HELP_CONF_RETURN_FAILED_MESSAGE = "设置救命键失败！";
	
	/** SET_HELP_CONF_SUCCESS_CODE */
	public static final String SET_HELP_CONF_RETURN_SUCCESS_CODE = "1001";
	
	/** SET_HELP_CONF_FAILED_CODE */
	public static final String SET_HELP_CONF_RETURN_FAILED_CODE ="1002";
	
	/** SET_MATCH_CONDITIONS_SUCCESS_MESSAGE */
	public static final String SET_MATCH_CONDITIONS_RETURN_SUCCESS_MESSAGE = "设置成功！";
	
	/** SET_MATCH_CONDITIONS_FAILED_MESSAGE */
	public static final String SET_MATCH_CONDITIONS_RETURN_FAILED_MESSAGE = "设置失败！";
	
	/** SET_MATCH_CONDITIONS_SUCCESS_CODE */
	public static final String SET_MATCH_CONDITIONS_RETURN_SUCCESS_CODE = "1001";
	
	/** SET_MATCH_CONDITIONS_FAILED_CODE */
	public static final String SET_MATCH_CONDITIONS_RETURN_FAILED_CODE ="1002";
	
	/** PERSON_SETTING_SUCCESS_MESSAGE */
	public static final String PERSON_SETTING_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** PERSON_SETTING_FAILED_MESSAGE */
	public static final String PERSON_SETTING_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** PERSON_SETTING_SUCCESS_CODE */
	public static final String PERSON_SETTING_RETURN_SUCCESS_CODE = "1001";
	
	/** PERSON_SETTING_FAILED_CODE */
	public static final String PERSON_SETTING_RETURN_FAILED_CODE ="1002";
	
	/** CHECK_VERSION_SUCCESS_MESSAGE */
	public static final String CHECK_VERSION_SUCCESS_MESSAGE = "获取成功！";
	
	/** CHECK_VERSION_FAILED_MESSAGE */
	public static final String CHECK_VERSION_FAILED_MESSAGE = "获取失败！";
	
	/** CHECK_VERSION_SUCCESS_CODE */
	public static final String CHECK_VERSION_SUCCESS_CODE = "1001";
	
	/** CHECK_VERSION_FAILED_CODE */
	public static final String CHECK_VERSION_FAILED_CODE = "1002";
	
	/** OUT_LOGIN_SUCCESS_MESSAGE */
	public static final String OUT_LOGIN_RETURN_SUCCESS_MESSAGE = "申请成功！";
	
	/** OUT_LOGIN_FAILED_MESSAGE */
	public static final String OUT_LOGIN_RETURN_FAILED_MESSAGE = "申请失败！";
	
	/** OUT_LOGIN_SUCCESS_CODE */
	public static final String OUT_LOGIN_RETURN_SUCCESS_CODE = "1001";
	
	/** OUT_LOGIN_FAILED_CODE */
	public static final String OUT_LOGIN_RETURN_FAILED_CODE = "1002";
	
	/** 信息列表获取 */
	public static final String INFOMATION_LIST_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** INFOMATION_LIST_FAILED_MESSAGE */
	public static final String INFOMATION_LIST_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** INFOMATION_LIST_SUCCESS_CODE */
	public static final String INFOMATION_LIST_RETURN_SUCCESS_CODE = "1001";
	
	/** INFOMATION_LIST_FAILED_CODE */
	public static final String INFOMATION_LIST_RETURN_FAILED_CODE = "1002";
	
	/** title */
	public static final String INFOMATION_LIST_RETURN_TITLE = "title";
	
	/** content */
	public static final String INFOMATION_LIST_RETURN_CONTENT = "content";
	
	/** time */
	public static final String INFOMATION_LIST_RETURN_TIME = "time";
	
	/** imagePath */
	public static final String INFOMATION_LIST_RETURN_IMAGE_PATH = "imagePath";
	
	/** SYSTEM_MESSAGE_SUCCESS_MESSAGE */
	public static final String SYSTEM_MESSAGE_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** SYSTEM_MESSAGE_FAILED_MESSAGE */
	public static final String SYSTEM_MESSAGE_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** SYSTEM_MESSAGE_SUCCESS_CODE */
	public static final String SYSTEM_MESSAGE_RETURN_SUCCESS_CODE = "1001";
	
	/** SYSTEM_MESSAGE_FAILED_CODE */
	public static final String SYSTEM_MESSAGE_RETURN_FAILED_CODE = "1002";
	
	/** GET_FRIEND_DETAIL_SUCCESS_MESSAGE */
	public static final String GET_FRIEND_DETAIL_SUCCESS_MESSAGE = "获取成功！";
	
	/** GET_FRIEND_DETAIL_FAILED_MESSAGE */
	public static final String GET_FRIEND_DETAIL_FAILED_MESSAGE = "获取失败！";
	
	/** GET_FRIEND_DETAIL_SUCCESS_CODE */
	public static final String GET_FRIEND_DETAIL_SUCCESS_CODE = "1001";
	
	/** GET_FRIEND_DETAIL_FAILED_CODE */
	public static final String GET_FRIEND_DETAIL_FAILED_CODE = "1002";
	
	/** USER_REPLY_COMMENT_SUCCESS_MESSAGE */
	public static final String USER_REPLY_COMMENT_SUCCESS_MESSAGE = "回复成功！";
	
	/** USER_REPLY_COMMENT_FAILED_MESSAGE */
	public static final String USER_REPLY_COMMENT_FAILED_MESSAGE = "回复失败！";
	
	/** USER_REPLY_COMMENT_SUCCESS_CODE */
	public static final String USER_REPLY_COMMENT_SUCCESS_CODE = "1001";
	
	/** USER_REPLY_COMMENT_FAILED_CODE */
	public static final String USER_REPLY_COMMENT_FAILED_CODE = "1002";
	
	/** USER_SEND_COMMENT_SUCCESS_MESSAGE */
	public static final String USER_SEND_COMMENT_SUCCESS_MESSAGE = "评论成功！";
	
	/** USER_SEND_COMMENT_FAILED_MESSAGE */
	public static final String USER_SEND_COMMENT_FAILED_MESSAGE = "评论失败！";
	
	/** USER_SEND_COMMENT_SUCCESS_CODE */
	public static final String USER_SEND_COMMENT_SUCCESS_CODE = "1001";
	
	/** USER_SEND_COMMENT_FAILED_CODE */
	public static final String USER_SEND_COMMENT_FAILED_CODE = "1002";
	
	/** FRIEND_BLOCK_SUCCESS_MESSAGE */
	public static final String FRIEND_BLOCK_SUCCESS_MESSAGE = "屏蔽成功！";
	
	/** FRIEND_BLOCK_FAILED_MESSAGE */
	public static final String FRIEND_BLOCK_FAILED_MESSAGE = "屏蔽失败！";
	
	/** FRIEND_BLOCK_SUCCESS_CODE */
	public static final String FRIEND_BLOCK_SUCCESS_CODE = "1001";
	
	/** FRIEND_BLOCK_FAILED_CODE */
	public static final String FRIEND_BLOCK_FAILED_CODE = "1002";
	
	/** FRIEND_DELETE_SUCCESS_MESSAGE */
	public static final String FRIEND_DELETE__SUCCESS_MESSAGE = "删除成功！";
	
	/** FRIEND_DELETE_FAILED_MESSAGE */
	public static final String FRIEND_DELETE__FAILED_MESSAGE = "删除失败！";
	
	/** FRIEND_DELETE_SUCCESS_CODE */
	public static final String FRIEND_DELETE_SUCCESS_CODE = "1001";
	
	/** FRIEND_DELETE_FAILED_CODE */
	public static final String FRIEND_DELETE__FAILED_CODE = "1002";
	
	/** FRIEND_APPROVE_SUCCESS_MESSAGE */
	public static final String FRIEND_APPROVE_SUCCESS_MESSAGE = "添加成功！";
	
	/** FRIEND_APPROVE_FAILED_MESSAGE */
	public static final String FRIEND_APPROVE_FAILED_MESSAGE = "添加失败！";
	
	/** FRIEND_APPROVE_SUCCESS_CODE */
	public static final String FRIEND_APPROVE_SUCCESS_CODE = "1001";
	
	/** FRIEND_APPROVE_FAILED_CODE */
	public static final String FRIEND_APPROVE_FAILED_CODE = "1002";
	
	/** FRIEND_APPLY_SUCCESS_MESSAGE */
	public static final String FRIEND_APPLY_SUCCESS_MESSAGE = "申请成功！";
	
	/** FRIEND_APPLY_FAILED_MESSAGE */
	public static final String FRIEND_APPLY_FAILED_MESSAGE = "申请失败！";
	
	/** FRIEND_APPLY_SUCCESS_CODE */
	public static final String FRIEND_APPLY_SUCCESS_CODE = "1001";
	
	/** FRIEND_APPLY_FAILED_CODE */
	public static final String FRIEND_APPLY_FAILED_CODE = "1002";
	
	/** APPROVE_GROUP_SUCCESS_MESSAGE */
	public static final String APPROVE_GROUP_RETURN_SUCCESS_MESSAGE = "以发送进群消息！";
	
	/** APPROVE_GROUP_FAILED_MESSAGE */
	public static final String APPROVE_GROUP_RETURN_FAILED_MESSAGE = "失败！";
	
	/** APPROVE_GROUP_SUCCESS_CODE */
	public static final String APPROVE_GROUP_RETURN_SUCCESS_CODE = "1001";
	
	/** APPROVE_GROUP_FAILED_CODE */
	public static final String APPROVE_GROUP_RETURN_FAILED_CODE = "1002";
	
	/** GROUP_JOIN_APPLY_SUCCESS_MESSAGE */
	public static final String GROUP_JOIN_APPLY_RETURN_SUCCESS_MESSAGE = "申请入群成功！";
	
	/** GROUP_JOIN_APPLY_FAILED_MESSAGE  */
	public static final String GROUP_JOIN_APPLY_RETURN_FAILED_MESSAGE = "申请入群失败！";
	
	/** GROUP_JOIN_APPLY_SUCCESS_CODE */
	public static final String GROUP_JOIN_APPLY_RETURN_SUCCESS_CODE = "1001";
	
	/** GROUP_JOIN_APPLY_FAILED_CODE */
	public static final String GROUP_JOIN_APPLY_RETURN_FAILED_CODE = "1002";
	
	/** EXIT_GROUP_SUCCESS_MESSAGE */
	public static final String EXIT_GROUP_RETURN_SUCCESS_MESSAGE = "退群成功！";
	
	/** EXIT_GROUP_FAILED_MESSAGE */
	public static final String EXIT_GROUP_RETURN_FAILED_MESSAGE = "退群失败！";
	
	/** EXIT_GROUP_SUCCESS_CODE */
	public static final String EXIT_GROUP_RETURN_SUCCESS_CODE = "1001";
	
	/** EXIT_GROUP_FAILED_CODE */
	public static final String EXIT_GROUP_RETURN_FAILED_CODE = "1002";
	
	/** APPLY_APPROVAL_SUCCESS_MESSAGE */
	public static final String APPLY_APPROVAL_RETURN_SUCCESS_MESSAGE = "申请成功！";
	
	/** APPLY_APPROVAL_FAILED_MESSAGE */
	public static final String APPLY_APPROVAL_RETURN_FAILED_MESSAGE = "申请失败！";
	
	/** APPLY_APPROVAL_SUCCESS_CODE */
	public static final String APPLY_APPROVAL_RETURN_SUCCESS_CODE = "1001";
	
	/** APPLY_APPROVAL_FAILED_CODE */
	public static final String APPLY_APPROVAL_RETURN_FAILED_CODE = "1002";
	
	/** APPLY_advertisement_SUCCESS_MESSAGE */
	public static final String APPLY_advertisement_RETURN_SUCCESS_MESSAGE = "广告申请成功！";
	
	/** APPLY_advertisement_FAILED_MESSAGE */
	public static final String APPLY_advertisement_RETURN_FAILED_MESSAGE = "广告申请失败！";
	
	/** APPLY_advertisement_SUCCESS_CODE */
	public static final String APPLY_advertisement_RETURN_SUCCESS_CODE = "1001";
	
	/** APPLY_advertisement_FAILED_CODE */
	public static final String APPLY_advertisement_RETURN_FAILED_CODE = "1002";
	
	/** APPLY_AUTH_COMPANY_SUCCESS_MESSAGE */
	public static final String APPLY_AUTH_COMPANY_RETURN_SUCCESS_MESSAGE = "企业认证成功！";
	
	/** APPLY_AUTH_COMPANY_FAILED_MESSAGE */
	public static final String APPLY_AUTH_COMPANY_RETURN_FAILED_MESSAGE = "企业认证失败！";
	
	/** APPLY_AUTH_COMPANY_SUCCESS_CODE */
	public static final String APPLY_AUTH_COMPANY_RETURN_SUCCESS_CODE = "1001";
	
	/** APPLY_AUTH_COMPANY_FAILED_CODE */
	public static final String APPLY_AUTH_COMPANY_RETURN_FAILED_CODE = "1002";
	
	/** APPLY_AUTH_PERSONAL_RETURN_SUCCESS_MESSAGE */
	public static final String APPLY_AUTH_PERSONAL_RETURN_SUCCESS_MESSAGE = "个人认证成功！";
	
	/** APPLY_AUTH_PERSONAL_RETURN_FAILED_MESSAGE */
	public static final String APPLY_AUTH_PERSONAL_RETURN_FAILED_MESSAGE = "个人认证失败！";
	
	/** APPLY_AUTH_PERSONAL_RETURN_SUCCESS_CODE */
	public static final String APPLY_AUTH_PERSONAL_RETURN_SUCCESS_CODE = "1001";
	
	/** APPLY_AUTH_PERSONAL_RETURN_FAILED_CODE */
	public static final String APPLY_AUTH_PERSONAL_RETURN_FAILED_CODE = "1002";
	
	/** APPLY_CERTIFICATION_RETURN_SUCCESS_MESSAGE */
	public static final String APPLY_CERTIFICATION_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** APPLY_CERTIFICATION_RETURN_FAILED_MESSAGE */
	public static final String APPLY_CERTIFICATION_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** APPLY_CERTIFICATION_RETURN_SUCCESS_CODE */
	public static final String APPLY_CERTIFICATION_RETURN_SUCCESS_CODE = "1001";
	
	/** APPLY_CERTIFICATION_RETURN_FAILED_CODE */
	public static final String APPLY_CERTIFICATION_RETURN_FAILED_CODE = "1002";
	
	/** age */
	public static final String APPLY_CERTIFICATION_AGE = "age";
	
	/** name */
	public static final String APPLY_CERTIFICATION_NAME = "name";
	
	/** mobile */
	public static final String APPLY_CERTIFICATION_MOBILE = "mobile";
	
	/** institutions */
	public static final String APPLY_CERTIFICATION_INSTITUTIONS = "institutions";
	
	/** name */
	public static final String APPLY_CERTIFICATION_ENTER_PRISE_NAME = "enter_prise_name";
	
	/** prise_address */
	public static final String APPLY_CERTIFICATION_PRISE_ADDRESS = "enter_prise_address";
	
	/** professional */
	public static final String APPLY_CERTIFICATION_PROFESSIONAL = "professional";
	
	/** SYSTEM_MESSAGE_RETURN_APPLY_GROUP_NAME */
	public static final String SYSTEM_MESSAGE_RETURN_APPLY_GROUP_NAME = "applygroupname";
	
	/** SYSTEM_MESSAGE_RETURN_APPLY_NAME */
	public static final String SYSTEM_MESSAGE_RETURN_APPLY_NAME = "applyname";
	
	/** SYSTEM_MESSAGE_RETURN_SYSTEM_TIME */
	public static final String SYSTEM_MESSAGE_RETURN_SYSTEM_TIME = "systemtime";
	
	/** SYSTEM_MESSAGE_RETURN_APPLY_TYPE */
	public static final String SYSTEM_MESSAGE_RETURN_APPLY_TYPE = "applyType";
	
	/** SYSTEM_MESSAGE_RETURN_SYSTEM_TITLE */
	public static final String SYSTEM_MESSAGE_RETURN_SYSTEM_TITLE = "systemtitle";
	
	/** CREAT_GROUP_SUCCESS_MESSAGE */
	public static final String CREAT_GROUP_RETURN_SUCCESS_MESSAGE = "建群成功！";
	
	/** CREAT_GROUP_FAILED_MESSAGE */
	public static final String CREAT_GROUP_RETURN_FAILED_MESSAGE = "建群失败！";
	
	/** CREAT_GROUP_SUCCESS_CODE */
	public static final String CREAT_GROUP_RETURN_SUCCESS_CODE = "1001";
	
	/** CREAT_GROUP_FAILED_CODE */
	public static final String CREAT_GROUP_RETURN_FAILED_CODE = "1002";
	
	/** JOIN_GROUP_LIST_SUCCESS_MESSAGE */
	public static final String JOIN_GROUP_LIST_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** JOIN_GROUP_LIST_FAILED_MESSAGE */
	public static final String JOIN_GROUP_LIST_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** JOIN_GROUP_LIST_SUCCESS_CODE */
	public static final String JOIN_GROUP_LIST_RETURN_SUCCESS_CODE = "1001";
	
	/** JOIN_GROUP_LIST_FAILED_CODE */
	public static final String JOIN_GROUP_LIST_RETURN_FAILED_CODE = "1002";
	
	/** GROUP_DETAILS_SUCCESS_MESSAGE */
	public static final String GROUP_DETAILS_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** GROUP_DETAILS_FAILED_MESSAGE */
	public static final String GROUP_DETAILS_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** GROUP_DETAILS_SUCCESS_CODE */
	public static final String GROUP_DETAILS_RETURN_SUCCESS_CODE = "1001";
	
	/** GROUP_DETAILS_FAILED_CODE */
	public static final String GROUP_DETAILS_RETURN_FAILED_CODE = "1002";
	
	/** SUCCESS */
	public static final String FOUND_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** FAILED */
	public static final String FOUND_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** FOUND_RETURN_SUCCESS_CODE */
	public static final String FOUND_RETURN_SUCCESS_CODE = "1001";
	
	/** FOUND_RETURN_FAILED_CODE */
	public static final String FOUND_RETURN_FAILED_CODE = "1002";
	
	/** level */
	public static final String FOUND_RETURN_LEVEL = "level";
	
	/** newstate */
	public static final String FOUND_RETURN_NEW_STATE = "newstate";
	
	/** certificationstatus */
	public static final String FOUND_RETURN_CERTIFICATIONSTATUS = "Certificationstatus";
	
	/** nickname */
	public static final String FOUND_RETURN_NICK_NAME = "nickname";
	
	/** userimagepath */
	public static final String FOUND_RETURN_USER_IMAGE_PATH = "userimagepath";
	
	/** FIND_GROUP_SUCCESS_MESSAGE */
	public static final String FIND_GROUP_RETURN_SUCCESS_MESSAGE = "查找成功！";
	
	/** FIND_GROUP_FAILED_MESSAGE */
	public static final String FIND_GROUP_RETURN_FAILED_MESSAGE = "查找失败！";
	
	/** FIND_GROUP_SUCCESS_CODE */
	public static final String FIND_GROUP_RETURN_SUCCESS_CODE = "1001";
	
	/** FIND_GROUP_FAILED_CODE */
	public static final String FIND_GROUP_RETURN_FAILED_CODE = "1002";
	
	/** GROUP_LIST */
	public static final String GROUP_LIST = "grouplist";
	
	/** SUCCESS */
	public static final String LOCATION_SUCCESS_MESSAGE = "获取成功！";
	
	/** FAILED */
	public static final String LOCATION_FAILED_MESSAGE = "获取失败！";
	
	/** LOCATION_SUCCESS_CODE */
	public static final String LOCATION_SUCCESS_CODE = "1001";
	
	/** LOCATION_FAILED_CODE */
	public static final String LOCATION_FAILED_CODE = "1002";
	
	/** user_detail SUCCESS */
	public static final String USER_DETAIL_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** user_detail FAILED */
	public static final String USER_DETAIL_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** user_detail SUCCESS */
	public static final String USER_DETAIL_RETURN_SUCCESS_CODE = "1001";
	
	/** user_detail FAILED */
	public static final String USER_DETAIL_RETURN_FAILED_CODE = "1002";
	
	/** groupid */
	public static final String USER_DETAIL_RETURN_GROUP_ID = "groupid";
	
	/** groupImagePath */
	public static final String USER_DETAIL_RETURN_GROUP_IMAGE_PATH = "groupImagePath";
	
	/** keysword */
	public static final String USER_DETAIL_RETURN_KEYSWORD = "keysword";
	
	/** nickname */
	public static final String USER_DETAIL_RETURN_NICK_NAME = "nickname";
	
	/** gender */
	public static final String USER_DETAIL_RETURN_GENDER = "gender";
	
	/** level */
	public static final String USER_DETAIL_RETURN_LEVEL = "level";
	
	/** age */
	public static final String USER_DETAIL_RETURN_AGE = "age";
	
	/** address */
	public static final String USER_DETAIL_RETURN_ADDRESS = "address";
	
	/** personHomePage */
	public static final String USER_DETAIL_RETURN_PERSON_HOMEPAGE = "personHomePage";
	
	/** relation */
	public static final String USER_DETAIL_RETURN_RELATION = "relation";
	
	/** allgroup */
	public static final String USER_DETAIL_RETURN_ALL_GROUP_LIST = "allgroup";
	
	/** groupName */
	public static final String USER_DETAIL_RETURN_GROUP_NAME = "groupName";
	
	/** userimagePath */
	public static final String USER_DETAIL_RETURN_USER_IMAGE_PATH = "userimagePath";
	
	/** certificationState */
	public static final String USER_DETAIL_RETURN_CERTIFICATIONS_STATE = "certificationState";
	
	/** lastdevelopment */
	public static final String USER_DETAIL_RETURN_LAST_DEVELOPMENT = "lastdevelopment";
	
	/** type */
	public static final String USER_DETAIL_RETURN_TYPE = "type";
	
	/** SUCCESS */
	public static final String GET_NEARBY_USERS__SUCCESS_MESSAGE = "获取成功！";
	
	/** FAILED */
	public static final String GET_NEARBY_USERS__FAILED_MESSAGE = "获取失败！";
	
	/** GET_NEARBY_USERS__SUCCESS_CODE */
	public static final String GET_NEARBY_USERS__SUCCESS_CODE = "1001";
	
	/** GET_NEARBY_USERS__FAILED_CODE */
	public static final String GET_NEARBY_USERS__FAILED_CODE = "1002";
	
	/** SUCCESS */
	public static final String STATUS_UPDATE_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** FAILED */
	public static final String STATUS_UPDATE_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** STATUS_UPDATE_RETURN_SUCCESS_CODE */
	public static final String STATUS_UPDATE_RETURN_SUCCESS_CODE = "1001";
	
	/** STATUS_UPDATE_RETURN_FAILED_CODE */
	public static final String STATUS_UPDATE_RETURN_FAILED_CODE = "1002";
	
	/** MATCH_LIST_SUCCESS_MESSAGE */
	public static final String MATCH_LIST_RETURN_SUCCESS_MESSAGE = "获取成功！";
	
	/** MATCH_LIST_FAILED_MESSAGE */
	public static final String MATCH_LIST_RETURN_FAILED_MESSAGE = "获取失败！";
	
	/** MATCH_LIST_SUCCESS_CODE */
	public static final String MATCH_LIST_RETURN_SUCCESS_CODE = "1001";
	
	/** MATCH_LIST_FAILED_CODE */
	public static final String MATCH_LIST_RETURN_FAILED_CODE = "1002";
	
	/** level */
	public static final String ORDER_CREATE_LEVEL = "level";
	
	/** paychannel */
	public static final String ORDER_CREATE_PAYCHANNEL = "paychannel";
	
	/** sign */
	public static final String ORDER_CREATE_SIGN = "sign";
	
	/** totalfee */
	public static final String ORDER_CREATE_TOTALFEE = "totalfee";
	
	/** usertype */
	public static final String ORDER_CREATE_USERTYPE = "usertype";
	
	/** ORDER_CREATE_SUCCESS_MESSAGE */
	public static final String ORDER_CREATE_RETURN_SUCCESS_MESSAGE = "操作成功！";
	
	/** ORDER_CREATE_FAILED_MESSAGE */
	public static final String ORDER_CREATE_RETURN_FAILED_MESSAGE = "操作失败！";
	
	/** ORDER_CREATE_SUCCESS_CODE */
	public static final String ORDER_CREATE_RETURN_SUCCESS_CODE = "1001";
	
	/** ORDER_CREATE_FAILED_CODE */
	public static final String ORDER_CREATE_RETURN_FAILED_CODE = "1002";
	
	/** APP LINK FILE SERVERS */
	public static String APP_CONFIG_FILESERVER ="fileserver";
	
	/** APP LINK XMPP SERVERS */
	public static String APP_CONFIG_XMPPSERVER ="xmppserver";
	
	/** APP LINK XMPP SERVERS SID*/
	public static String APP_CONFIG_XMPPSERVERSID ="xmppserversid";
	
	/** APP LINK GROUP CHATS SID*/
	public static String APP_CONFIG_GROUPCHATSID ="groupchatsid";
	
	/** SUCCESS */
	public static final String APP_CONFIG_SUCCESS_MESSAGE = "获取成功！";
	
	/** FAILED */
	public static final String APP_CONFIG_FAILED_MESSAGE = "获取失败！";
	
	/** APP_CONFIG_SUCCESS_CODE */
	public static final String APP_CONFIG_SUCCESS_CODE = "1001";
	
	/** APP_CONFIG_FAILED_CODE */
	public static final String APP_CONFIG_FAILED_CODE = "1002";
	
	/** consumer */
	public static final String APP_CONSUMER = "consumer";
}
