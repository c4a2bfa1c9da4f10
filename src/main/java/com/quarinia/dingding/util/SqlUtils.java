package com.quarinia.dingding.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinia.dingding.db.LocationDingDingProvider;

/**
 * 打开地区数据库。地区由 LocationDingDingProvider 存在 location.db 的 location 表中，
 * 查询按 regions 这个名字读，所以这里给该表建一个同名视图。
 */
public class SqlUtils {

	public SQLiteDatabase openDatabase(Context context) {
		// 经 provider 查询一次，确保库和表已由它创建
		Cursor cursor = context.getContentResolver().query(LocationDingDingProvider.CONTENT_URI,
				new String[] { LocationDingDingProvider.LOCATION_REGIONCODE }, "0", null, null);
		if (cursor != null) {
			cursor.close();
		}
		SQLiteDatabase database = context.openOrCreateDatabase(LocationDingDingProvider.DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		database.execSQL("CREATE VIEW IF NOT EXISTS regions AS SELECT * FROM "
				+ LocationDingDingProvider.TABLE_NAME);
		return database;
	}
}
