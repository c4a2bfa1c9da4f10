/*
 * Caches match items in a match_item table of the per-user database, keeping one row per userid.
 * Rows are upserted from a SendMatchItem, read back in pages with the newest time first, and
 * pruned either by time or by user. The class also carries the same friend lookup on im_friend in
 * this database. A static instance and DBManager are created on the first getInstance call, with
 * the database named after the id from LoginUtils, and destroy drops both.
 */
package com.quarinia.dingding.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.db.SQLiteTemplate;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.StringUtils;

import java.util.List;

public class MatchItemManager {

	private static MatchItemManager matchManager = null;
	private static DBManager manager = null;

	private MatchItemManager(Context context) {
		String databaseName = LoginUtils.getUserId(context);
		manager = DBManager.getInstance(context, databaseName);
	}

	/**
	 * Only the first call, or the first call after destroy, uses the context.
	 */
	public static MatchItemManager getInstance(Context context) {
		if (matchManager == null) {
			matchManager = new MatchItemManager(context);
		}
		return matchManager;
	}

	public static void destroy() {
		matchManager = null;
		manager = null;
	}

	// 保存或更新匹配信息
	public long saveOrUpdateMatchItem(SendMatchItem item) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// 更新的数据封装成一个ContentValues
		ContentValues contentValues = new ContentValues();
		contentValues.put("nickname", item.getNickname());
		contentValues.put("gender", item.getGender());
		contentValues.put("tagtype", item.getTagtype());
		contentValues.put("keyword", item.getKeyword());
		contentValues.put("content", item.getContent());
		contentValues.put("time", item.getTime());
		contentValues.put("authstatus", item.getAuthstatus());
		contentValues.put("distance", item.getDistance());
		contentValues.put("avatar", item.getAvatar());
		// userid is bound as a string by appending an empty string, and s first holds the update's
		// result.
		long s = st.update("match_item", contentValues, "userid=?", new String[] { item.getUserid() + "" });
		// When no existing row was updated, userid is added and the row is inserted. s is then
		// replaced by insert's result, so callers get the update's result for a known user and the
		// insert's result for a new one.
		if (s == 0) {
			contentValues.put("userid", item.getUserid() + "");
			s = st.insert("match_item", contentValues);
		}
		return s;

	}

	// 分页查询匹配信息
	public List<SendMatchItem> getMatchListByFrom(int pageNum, int pageSize) {
		// pageNum is 1-based. For example, pageNum 3 with pageSize 20 gives fromIndex 40, so rows
		// 41–60 in time-descending order come back.
		int fromIndex = (pageNum - 1) * pageSize;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The offset and limit are passed as string bind arguments for "limit ?, ?". "order by
		// time desc" sorts on the time column as it was saved by saveOrUpdateMatchItem.
		List<SendMatchItem> list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<SendMatchItem>() {
							@Override
							public SendMatchItem mapRow(Cursor cursor, int index) {
								SendMatchItem item = new SendMatchItem();
								// userid is read as a long although it is written as a string.
								// Columns are looked up by name, so the select list must keep
								// every name used here.
								item.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
								item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
								item.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
								item.setTagtype(cursor.getString(cursor.getColumnIndex("tagtype")));
								item.setContent(cursor.getString(cursor.getColumnIndex("content")));
								item.setTime(cursor.getString(cursor.getColumnIndex("time")));
								item.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
								item.setAuthstatus(cursor.getInt(cursor.getColumnIndex("authstatus")));
								item.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
								item.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
								return item;
							}
						},
						"select userid,nickname,avatar,tagtype,keyword,content,time,distance,authstatus,gender from match_item where 1=1 order by time desc limit ? , ? ",
						new String[] { fromIndex + "", pageSize + "" });
		return list;
	}

	// 获取某一个好友
	public UserInfo getFriend(final String userId) {
		UserInfo friend = null;
		// Same lookup as FriendManager.getFriend, run against this manager's DBManager. A null or
		// empty id returns null without a query.
		if (StringUtils.isEmpty(userId)) {
			friend = null;
		} else {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			friend = st.queryForObject(new SQLiteTemplate.RowMapper<UserInfo>() {
				@Override
				public UserInfo mapRow(Cursor cursor, int index) {
					UserInfo friend = new UserInfo();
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

	public int delMatchItem(String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Deletes the items whose time is less than the given value, using the same column the
		// page query sorts by, and returns the count that deleteByCondition reports.
		int result = st.deleteByCondition("match_item", "time < ?", new String[] { time });
		return result;
	}

	// 删除某个用户的匹配信息
	public int delMatchItemByUserid(String userid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// userid is matched as a string, the same form in which saveOrUpdateMatchItem writes it.
		return st.deleteByCondition("match_item", "userid=?", new String[] { userid });
	}

}
