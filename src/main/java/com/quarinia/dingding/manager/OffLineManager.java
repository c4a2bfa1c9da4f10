/*
 * Stores a single offline timestamp for the logged-in user in the offline_mark table of the
 * per-user database and reads it back as a long. Both methods address the row with _id 1. The
 * static instance and DBManager follow the same lazy getInstance and destroy pattern as the other
 * managers.
 */
package com.quarinia.dingding.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarinia.dingding.dao.offlineST.OffLineST;
import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.db.SQLiteTemplate;
import com.quarinia.dingding.util.LoginUtils;

public class OffLineManager {

	private static OffLineManager offLineManager = null;
	private static DBManager manager = null;

	private OffLineManager(Context context) {
		String databaseName = LoginUtils.getUserId(context);
		manager = DBManager.getInstance(context, databaseName);
	}

	public static OffLineManager getInstance(Context context) {
		if (offLineManager == null) {
			offLineManager = new OffLineManager(context);
		}
		return offLineManager;
	}

	public static void destroy() {
		offLineManager = null;
		manager = null;
	}

	// 保存或更新离线时间戳
	public void saveOfflineST(String timestamp) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// 更新的数据封装成一个ContentValues
		ContentValues cv = new ContentValues();
		cv.put("timestamp", timestamp);
		// Only row _id 1 is updated. When that changes nothing, a row is inserted without an
		// explicit _id, so the getter finds it only if the table assigns it id 1.
		int s = st.update("offline_mark", cv, "_id=?", new String[] { "1" });
		if (s == 0) {
			st.insert("offline_mark", cv);
		}
	}

	// 查询离线时间戳
	public long getOfflineSt() {
		// Stays 0 when the query returns no object.
		long timestamp = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		OffLineST offline_st = st.queryForObject(new SQLiteTemplate.RowMapper<OffLineST>() {

			@Override
			public OffLineST mapRow(Cursor cursor, int index) {
				OffLineST offlineST = new OffLineST();
				offlineST.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
				return offlineST;
			}
		}, "select timestamp from offline_mark where _Id=?", new String[] { "1" });
		if (offline_st != null){
			// Long.valueOf parses the stored string. A null or non-numeric value throws
			// NumberFormatException instead of returning 0.
			timestamp = Long.valueOf(offline_st.getTimestamp());
		}
		return timestamp;
	}

}
