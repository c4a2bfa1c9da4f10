/*
 * Keeps the im_friend table of a per-user local database in step with friend profiles. Two
 * overloads upsert a row from either profile type by updating on userId and inserting when nothing
 * was updated, one method reads a row back into a UserInfo, and two methods delete rows. A single
 * instance and the DBManager it opens are held in static fields. getInstance builds them on its
 * first call, naming the database after the id LoginUtils returns, and destroy clears both so the
 * next getInstance opens the database for whoever is then logged in.
 */
package com.quarinia.dingding.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.db.SQLiteTemplate;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.StringUtils;

public class FriendManager {

	private static FriendManager friendManager = null;
	/**
	 * Shared by every method and set only in the constructor; after destroy, a reference to the
	 * old instance would pass null to SQLiteTemplate.
	 */
	private static DBManager manager = null;

	private FriendManager(Context context) {
		String databaseName = LoginUtils.getUserId(context);
		manager = DBManager.getInstance(context, databaseName);
	}

	/**
	 * The context is used only when no instance exists; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static FriendManager getInstance(Context context) {
		if (friendManager == null) {
			friendManager = new FriendManager(context);
		}
		return friendManager;
	}

	public static void destroy() {
		friendManager = null;
		manager = null;
	}

	// 保存或更新好友信息
	public void saveOrUpdateFriend(UserInfo user) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// 更新的数据封装成一个ContentValues
		ContentValues contentValues = new ContentValues();
		contentValues.put("nickName", user.getNick_name());
		contentValues.put("avatar", user.getImage_id());
		contentValues.put("description", user.getIntro());
		int s = st.update("im_friend", contentValues, "userId=?",
				new String[] { user.getUser_id() });
		// No row was updated, so the friend is new. userId is added only now because it served as
		// the WHERE key for the update, and the same values are then inserted.
		if (s == 0) {
			contentValues.put("userId", user.getUser_id());
			st.insert("im_friend", contentValues);
		}
	}

	// 保存或更新好友信息
	public void saveOrUpdateFriend(FriendInfo user) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// 更新的数据封装成一个ContentValues
		ContentValues contentValues = new ContentValues();
		contentValues.put("nickName", user.getFriendnickname());
		contentValues.put("avatar", user.getFriendavatar());
		contentValues.put("description", user.getDes());
		int s = st.update("im_friend", contentValues, "userId=?",
				new String[] { user.getFriendid() });
		// Same upsert as the UserInfo overload, with FriendInfo's getters mapped onto the same
		// three columns.
		if (s == 0) {
			contentValues.put("userId", user.getFriendid());
			st.insert("im_friend", contentValues);
		}
	}

	// 获取某一个好友
	public UserInfo getFriend(final String userId) {
		UserInfo friend = null;
		// A null or empty id skips the query and returns null.
		if (StringUtils.isEmpty(userId)) {
			friend = null;
		} else {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			friend = st.queryForObject(new SQLiteTemplate.RowMapper<UserInfo>() {
				@Override
				public UserInfo mapRow(Cursor cursor, int index) {
					UserInfo friend = new UserInfo();
					// userId is not in the select list, so the argument is copied into the result.
					friend.setUser_id(userId);
					friend.setNick_name(cursor.getString(cursor.getColumnIndex("nickName")));
					friend.setImage_id(cursor.getString(cursor.getColumnIndex("avatar")));
					friend.setIntro(cursor.getString(cursor.getColumnIndex("description")));
					return friend;
				}
			}, "select nickName, avatar, description from im_friend where userId=?", new String[] { userId });
		}
		return friend;
	}

	public int delFriend(String userid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int result = st.deleteByField("im_friend", "userId", userid);
		return result;
	}

	public int delFriend() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The condition "1=1" matches every row, so this empties the whole im_friend table and
		// returns the count that deleteByCondition reports.
		int result = st.deleteByCondition("im_friend", "1=1", new String[0]);
		return result;
	}
}
