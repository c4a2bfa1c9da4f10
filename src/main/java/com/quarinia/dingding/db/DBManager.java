/*
 * SQLiteOpenHelper that names the database file after the given string and creates seven tables on
 * first open: one-to-one and group message history, notices, speak history, friends, match items
 * and an offline timestamp. getInstance keeps one helper at a time and closes it before switching
 * to another name.
 */
package com.quarinia.dingding.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个用户一个本地库（库名为用户 id），存聊天记录、通知、好友、匹配和离线时间戳。
 * 同一库名共用一个实例，库名变化（换了用户）时换成新库。
 */
public class DBManager extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose between
	 * onCreate and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	private static DBManager sInstance;

	private String mName;

	private DBManager(Context context, String name) {
		// The application context keeps the long-lived static instance from holding on to an
		// Activity.
		super(context.getApplicationContext(), name, null, DATABASE_VERSION);
		mName = name;
	}

	/**
	 * Synchronized so that two threads cannot both build a helper. Example: asking for A and then
	 * for B closes A's helper and opens B; asking for A again closes B and builds a fresh helper
	 * for A.
	 */
	public static synchronized DBManager getInstance(Context context, String name) {
		if (sInstance == null || !sInstance.mName.equals(name)) {
			if (sInstance != null) {
				sInstance.close();
			}
			sInstance = new DBManager(context, name);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 单聊和通知类消息
		db.execSQL("CREATE TABLE im_msg_his (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_content TEXT, msg_from TEXT,"
				+ " msg_to TEXT, msg_sendresult INTEGER, msg_time TEXT, msg_lat REAL, msg_lng REAL,"
				+ " msg_isreceived INTEGER, msg_type TEXT, msg_cate INTEGER, msg_source INTEGER, msg_avatar TEXT,"
				+ " msg_nickname TEXT, msg_isfriend INTEGER, msg_gender INTEGER)");
		// 群聊消息
		db.execSQL("CREATE TABLE im_msg_grp_his (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_content TEXT,"
				+ " msg_from TEXT, msg_to TEXT, msg_from_userid TEXT, msg_group_id TEXT, msg_sendresult INTEGER,"
				+ " msg_time TEXT, msg_lat REAL, msg_lng REAL, msg_isreceived INTEGER, msg_type TEXT,"
				+ " msg_cate INTEGER, msg_title TEXT, msg_avatar TEXT, msg_group_avatar TEXT, msg_gender INTEGER,"
				+ " msg_nickname TEXT)");
		// 通知：type 2 资讯、3 单聊、4 群聊；status 1 未读
		db.execSQL("CREATE TABLE im_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT,"
				+ " content TEXT, notice_from TEXT, notice_time TEXT, status INTEGER, isfriend INTEGER)");
		db.execSQL("CREATE TABLE im_speak_his (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,"
				+ " speak_from TEXT, speak_type INTEGER, speak_time TEXT)");
		db.execSQL("CREATE TABLE im_friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, nickName TEXT,"
				+ " avatar TEXT, description TEXT)");
		db.execSQL("CREATE TABLE match_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, nickname TEXT,"
				+ " gender INTEGER, tagtype TEXT, keyword TEXT, content TEXT, time TEXT, authstatus INTEGER,"
				+ " distance INTEGER, avatar TEXT)");
		db.execSQL("CREATE TABLE offline_mark (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
