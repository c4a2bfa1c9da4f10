/*
 * Friend record for a letter-indexed list. It extends UserBase, and getLetter hands LetterAdapter
 * whatever string setPinyi last stored. The ATTR_ constants are string keys. FriendDBHelper uses
 * the uid, type, nick name, remark and image id keys as column names in its friends table.
 */
package com.quarinia.dingding.dao.friend;

import com.quarinia.dingding.dao.UserBase;
import com.quarinia.dingding.ui.userinfo.adapter.LetterAdapter;

public class Friend extends UserBase implements LetterAdapter.ILetterAble {
	public static final String ATTR_IMAGE_ID = "image_id";
	public static final String ATTR_EMPLOYEE_ID = "employee_id";
	public static final String ATTR_TRUE_NAME = "true_name";
	public static final String ATTR_STORE_NAME = "store_name";
	public static final String ATTR_STORE_ID = "store_id";
	public static final String ATTR_SHOPPING_WALL_IMAGE_ID = "shopping_wall_image_id";
	public static final String ATTR_STORE_LOGO_ID = "store_logo_id";
	public static final String ATTR_MESSAGE = "message";
	public static final String ATTR_UID = "user_id";
	public static final String ATTR_NICK_NAME = "nick_name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_REMARK = "remark";
	public static final String ATTR_CATALOG = "catalog";
	
	public static final String ATTR_LAST_CHAT_MSG = "last_chat_msg";
	public static final String ATTR_LAST_CHAT_TIME = "last_chat_time";
	public static final String ATTR_DELAYED_MSG_COUNT = "delayed_msg_count";
	public static final String ATTR_INTRO = "intro";

	/**
	 * Fixed values paired with the catalog key above, one for friend entries and one for seller
	 * entries.
	 */
	public static final String CATALOG_TOFRIEND = "toFriend";
	public static final String CATALOG_TOSALER = "toEmployer";

	/**
	 * Possible type values; FriendDBHelper keys rows on user_id plus type, so one user_id can hold
	 * one row per type.
	 */
	public static final String TYPE_USER = "user";
	public static final String TYPE_EMPLOYEE = "employee";
	private static final long serialVersionUID = -2073220050400511603L;

	@Override
	public String getLetter() {
		// Null until setPinyi is called; nothing here reduces the stored string to a single
		// letter.
		return mDisplayKey;
	}

	public void setPinyi(String py) {
		this.mDisplayKey = py;
	}
	
	public String getTrue_name() {
		return true_name;
	}
	
	private String mDisplayKey;
	/**
	 * No setter here, so getTrue_name returns null unless the field is filled some other way.
	 */
	private String true_name;
}
