/*
 * Returns a handle to the provider's database file after a query through the provider makes sure
 * the file exists; the caller owns the returned handle and closes it.
 */
package com.quarinia.dingding.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinia.dingding.db.LocationDingDingProvider;

/**
 * 打开地区数据库：地区由 LocationDingDingProvider 存在 location.db 的 regions 表中。
 */
public class SqlUtils {

	public SQLiteDatabase openDatabase(Context context) {
		// 经 provider 查询一次，确保库和表已由它创建
		Cursor cursor = context.getContentResolver().query(LocationDingDingProvider.CONTENT_URI,
				new String[] { LocationDingDingProvider.LOCATION_REGIONCODE }, "0", null, null);
		if (cursor != null) {
			cursor.close();
		}
		return context.openOrCreateDatabase(LocationDingDingProvider.DATABASE_NAME, Context.MODE_PRIVATE, null);
	}
}
