/*
 * Thin wrapper over one DBManager that runs inserts, updates, deletes and queries on its writable
 * database and turns cursor rows into objects through RowMapper. Each query method closes its
 * cursor in a finally block, so no cursor outlives the call.
 */
package com.quarinia.dingding.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DBManager 之上的增删改查。所有值都以参数传入。
 */
public class SQLiteTemplate {

	/** 把游标当前行映射成对象 */
	public interface RowMapper<T> {
		/**
		 * index is 0 in queryForObject and the cursor position in queryForList; the mapper reads
		 * only the current row.
		 */
		T mapRow(Cursor cursor, int index);
	}

	private DBManager mDBManager;

	private SQLiteTemplate(DBManager dbManager) {
		mDBManager = dbManager;
	}

	/** isTransaction：调用方都传 false，每个写操作各自提交 */
	public static SQLiteTemplate getInstance(DBManager dbManager, boolean isTransaction) {
		// Each call builds a new wrapper that holds only the manager, so wrappers share nothing
		// but the database.
		return new SQLiteTemplate(dbManager);
	}

	private SQLiteDatabase getDb() {
		return mDBManager.getWritableDatabase();
	}

	/** 返回新行的 id，失败时为 -1 */
	public long insert(String table, ContentValues values) {
		return getDb().insert(table, null, values);
	}

	/** 返回更新的行数 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDb().update(table, values, whereClause, whereArgs);
	}

	/** 删除 field 等于 value 的行，返回删除的行数 */
	public int deleteByField(String table, String field, String value) {
		// field is joined into the SQL text while value is bound as an argument, so field must be
		// a column name written in code.
		return deleteByCondition(table, field + "=?", new String[] { value });
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		return getDb().delete(table, whereClause, whereArgs);
	}

	/** 查询结果的行数 */
	public int getCount(String sql, String[] args) {
		Cursor cursor = getDb().rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** 第一行映射的对象，没有结果时为 null */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		Cursor cursor = getDb().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 所有行映射成的列表，没有结果时为空列表 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDb().rawQuery(sql, args);
		try {
			// A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
