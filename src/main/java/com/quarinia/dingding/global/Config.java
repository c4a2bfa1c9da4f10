/*
 * Keeps login, profile and feature flags in three Android SharedPreferences files (the login file,
 * the info file and a file named "config") behind static getters and setters, with every write
 * going through small helpers that commit synchronously. load is meant to run first: it copies the
 * session id into HttpConstants and, when the stored config version is below UPDATE_VERSION_1,
 * moves a plain password from the login file into "config" in encrypted form. The user key is
 * cached in a static field after its first read. Getters dereference the preferences directly, so
 * a null Context throws NullPointerException, while setters then write nothing to disk.
 */
package com.quarinia.dingding.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.quarinia.dingding.util.AESUtils;
import com.quarinia.dingding.util.LoginUtils;

/**
 * 保存用户数据
 *
 */
public class Config {

    /**
     * getNotify returns this as the decimal string "255" when no notify setting has been saved.
     */
    private static final int DEFAULT_NOTIFY_SETTING = 0xFF;

    // 配置版本号
    public static int UPDATE_VERSION_1 = 1;

    /**
     * File names and keys are the on-disk identifiers, so changing any string here leaves earlier
     * saved values unreachable under the new name.
     */
    private static final String INFO_SHAREDPREFERENCES = "info_sharedPreferences";
    private static final String USER_INFO_SHAREDPREFERENCES = "login_info_sharedPreferences";
    private static final String KEY_AUTO_LOGIN = "auto_login_new";
    private static final String KEY_USER_KEY = "user_key";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NOTIFY_SETTING = "notify_setting";
    private static final String KEY_VERSION = "conf_version";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_USER_GENDER = "user_gender";
    private static final String KEY_USER_NAME = "user_name";
    /**
     * The stored key string differs from the constant name; keep the string as it is so values
     * saved earlier still resolve.
     */
    private static final String KEY_ALLOW_CONTACTS = "uploadContactsVerification";
    private static final String KEY_FRIEND_CLICK = "isFristClickFriend";
    private static final String SHORTCUT_FLAG = "isShortcut";
    private static final String KEY_GUIDE_CLICK = "guide";

    /**
     * In-memory copy of the user key, filled by setUserkey or lazily by getUserkey; null or empty
     * counts as not cached, so the file is read again on each call until a non-empty key is found.
     */
    private static String ukey;

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Config() {
    }

    // 加载配置文件到内存
    public static void load(Context context) {
        // The session id goes into a static field, so HTTP code can read it without a Context.
        HttpConstants.SESSION_ID = LoginUtils.getSessionId(context);
        // A missing version reads as 0, so fresh or pre-version installs run the block: 0 < 1
        // writes 1, and on the next load 1 < 1 is false and the block is skipped.
        if(getVersion(context) < UPDATE_VERSION_1){
            // The version is written before the password move, so if a later step fails the move
            // is not retried on the next load.
            setIntData(getOtherPreferences(context), KEY_VERSION, UPDATE_VERSION_1);
            // The password is read from the login file and saved again, encrypted, into the
            // "config" file; the plain copy is then removed. An empty password is not copied.
            String pwd = getUserPreferences(context).getString(KEY_PASSWORD, "");
            if(!TextUtils.isEmpty(pwd)){
                setPassword(context,pwd);
                getUserPreferences(context).edit().remove(KEY_PASSWORD).commit();
            }
        }
    }

    /**
     * Login file holding the user key and the auto-login flag; a null Context yields null, which
     * the write helpers ignore but the getters dereference.
     */
    private static SharedPreferences getUserPreferences(Context mContext) {
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(
                USER_INFO_SHAREDPREFERENCES, Context.MODE_PRIVATE);
    }

    // 得到配置文件
    private static SharedPreferences getOtherPreferences(Context mContext) {
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(
                INFO_SHAREDPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * "config" file holding profile fields, the encrypted password and the feature flags.
     */
    private static SharedPreferences getConfPreferences(Context mContext) {
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
    }

    // 获取版本号
    public static int getVersion(Context mContext) {
        SharedPreferences other = getOtherPreferences(mContext);
        return other.getInt(KEY_VERSION, 0);
    }

    public static void setVersion(Context mContext,int version) {
        SharedPreferences other = getOtherPreferences(mContext);
        setIntData(other, KEY_VERSION, version);
    }

    public static boolean getShortcut(Context mContext){
        return getOtherPreferences(mContext).getBoolean(SHORTCUT_FLAG, false);
    }

    public static void setShortcut(Context mContext, boolean isShortcut){
        setBooleanData(getOtherPreferences(mContext), SHORTCUT_FLAG, isShortcut);
    }

    /**
     * 保存通知设置
     */
    public static void setNotify(Context mContext, String setting) {
        SharedPreferences otherPreferences = getOtherPreferences(mContext);
        setStringData(otherPreferences, KEY_NOTIFY_SETTING, setting);
    }

    /**
     * 获取通知设置，默认开启所有
     */
    public static String getNotify(Context mContext) {
        SharedPreferences otherPreferences = getOtherPreferences(mContext);
        // Only the saved string is returned; its format is whatever setNotify was given.
        return otherPreferences.getString(KEY_NOTIFY_SETTING, String.valueOf(DEFAULT_NOTIFY_SETTING));
    }

    /**
     * 保存用户的key
     */
    public static void setUserkey(Context mContext, String key) {
        // The cache is set even for a null key, but setStringData then skips the write, so the
        // next getUserkey call reads the previously stored key back from the file.
        ukey = key;
        SharedPreferences loginPreferences = getUserPreferences(mContext);
        setStringData(loginPreferences, KEY_USER_KEY, key);
    }

    /**
     * 获取用户的key
     */
    public static String getUserkey(Context mContext) {
        // TextUtils.isEmpty treats null and "" alike, so both trigger the file read.
        if (TextUtils.isEmpty(ukey)) {
            SharedPreferences loginPreferences = getUserPreferences(mContext);
            ukey = loginPreferences.getString(KEY_USER_KEY, "");
        }
        return ukey;
    }

    /**
     * 保存用户头像
     */
    public static void setUserAvatar(Context mContext, String avatar) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setStringData(loginPreferences, KEY_USER_AVATAR, avatar);
    }

    /**
     * 获取用户头像
     */
    public static String getUserAvatar(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        return loginPreferences.getString(KEY_USER_AVATAR, "");
    }

    /**
     * 保存用户性别
     */
    public static void setUserGender(Context mContext, String gender) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setStringData(loginPreferences, KEY_USER_GENDER, gender);
    }

    /**
     * 获取用户性别
     */
    public static String getUserGender(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        return loginPreferences.getString(KEY_USER_GENDER, "");
    }

    /**
     * 保存定位状态
     */
    public static void setPostionStatus(Context mContext, boolean status) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setBooleanData(loginPreferences, "postion", status);
    }

    /**
     * 获取定位状态
     */
    public static boolean getPostionStatus(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        // Defaults to true when unset, unlike the other boolean flags here, which default to
        // false.
        boolean status = loginPreferences.getBoolean("postion", true);
        return status;
    }

    /**
     * 保存用户信息
     */
    public static void setUsername(Context mContext, String name) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setStringData(loginPreferences, KEY_USER_NAME, name);
    }

    /**
     * 获取用户信息
     */
    public static String getUsername(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        return loginPreferences.getString(KEY_USER_NAME, "");
    }

    /**
     * 保存密码
     */
    public static void setPassword(Context mContext, String psw) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        // The password is stored only in encrypted form; setPassword and getPassword must use
        // matching AESUtils calls.
        String encrypt = AESUtils.encrypt(psw);
        setStringData(loginPreferences, KEY_PASSWORD, encrypt);
    }

    /**
     * 获取密码
     */
    public static String getPassword(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        // With no saved password this reads null and passes it straight to decrypt.
        String encrypts = loginPreferences.getString(KEY_PASSWORD, null);
        String decrypt = AESUtils.decrypt(encrypts);
        return decrypt;
    }

    /**
     * 保存自动登录
     */
    public static void setAutoLogin(boolean auto, Context context) {
        // Auto-login is kept in the login file rather than in "config".
        SharedPreferences loginPreferences = getUserPreferences(context);
        setBooleanData(loginPreferences, KEY_AUTO_LOGIN, auto);
    }

    /**
     * 获取自动登录
     */
    public static boolean isAutoLogin(Context mContext) {
        SharedPreferences loginPreferences = getUserPreferences(mContext);
        boolean isAuto = loginPreferences.getBoolean(KEY_AUTO_LOGIN, false);
        return isAuto;
    }

    // 保存是否允许上传通讯录配置
    public static void setAllowContacts(Context mContext, String iscontacts) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setStringData(loginPreferences, KEY_ALLOW_CONTACTS, iscontacts);
    }

    public static boolean isGuideShow(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        return loginPreferences.getBoolean(KEY_GUIDE_CLICK, false);
    }

    public static void setGuideShow(Context mContext, boolean hasShow) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setBooleanData(loginPreferences, KEY_GUIDE_CLICK, hasShow);
    }

    public static String isFriendFirstClick(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        // The flag is stored as a string, with "0" returned when nothing was saved.
        return loginPreferences.getString(KEY_FRIEND_CLICK, "0");
    }

    public static void setFriendFirstClick(Context mContext, String iscontacts) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        setStringData(loginPreferences, KEY_FRIEND_CLICK, iscontacts);
    }

    // 获取是否允许上传通讯录配置
    public static String getAllowContacts(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        // A null default lets callers tell whether a value was ever saved.
        return loginPreferences.getString(KEY_ALLOW_CONTACTS, null);
    }

    /**
     * A null file, key or value writes nothing and leaves any earlier value in place; commit
     * writes synchronously and its boolean result is ignored.
     */
    private static void setStringData(SharedPreferences sp, String strKey,
                                      String strValue) {
        if ((sp == null) || (strKey == null) || (strValue == null)) {
            return;
        }
        Editor spEdit = sp.edit();
        spEdit.putString(strKey, strValue);
        spEdit.commit();
    }

    private static void setBooleanData(SharedPreferences sp, String strKey,
                                       boolean bValue) {
        if ((sp == null) || (strKey == null)) {
            return;
        }
        Editor spEdit = sp.edit();
        spEdit.putBoolean(strKey, bValue);
        spEdit.commit();
    }

    private static void setIntData(SharedPreferences sp, String strKey,
                                   int nValue) {
        if ((sp == null) || (strKey == null)) {
            return;
        }
        Editor spEdit = sp.edit();
        spEdit.putInt(strKey, nValue);
        spEdit.commit();
    }

    private static void setLongData(SharedPreferences sp, String strKey,
                                    long nValue) {
        if ((sp == null) || (strKey == null)) {
            return;
        }
        Editor spEdit = sp.edit();
        spEdit.putLong(strKey, nValue);
        spEdit.commit();
    }

    public static void setFriendApply(Context context, boolean hasApply) {
        SharedPreferences loginPreferences = getConfPreferences(context);
        // The key is an inline literal; hasFriendApply must read the same "friendApply" string.
        setBooleanData(loginPreferences, "friendApply", hasApply);
    }

    public static boolean hasFriendApply(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        return loginPreferences.getBoolean("friendApply", false);
    }

    /**
     * "set_help_key" records whether the help key was configured, while "help_key_status" records
     * whether it is on; both default to false.
     */
    public static void setHelpKey(Context context, boolean hasSet){
        SharedPreferences loginPreferences = getConfPreferences(context);
        setBooleanData(loginPreferences,"set_help_key" , hasSet);
    }


    public static boolean isSetHelpKey(Context mContext) {
        SharedPreferences loginPreferences = getConfPreferences(mContext);
        return loginPreferences.getBoolean("set_help_key", false);
    }

    public static void setHelpKeyStatus(Context context, boolean status){
        SharedPreferences loginPreferences = getConfPreferences(context);
        setBooleanData(loginPreferences,"help_key_status" , status);
    }

    public static boolean isOpenHelpKey(Context context) {
        SharedPreferences loginPreferences = getConfPreferences(context);
        return loginPreferences.getBoolean("help_key_status", false);
    }
}
