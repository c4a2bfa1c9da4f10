/*
 * Stores past search words in a one-table SQLite database and exposes them as a content provider.
 * The system-created provider handles insert, query and delete on the "search" table and announces
 * changes with notifyChange. Separate helpers read, add and clear words by going back through the
 * content resolver. Those helpers use mContext, which only the Context constructor sets, so they
 * need an instance built that way rather than the system-created one.
 */
package com.quarinia.dingding.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MarkProvider extends ContentProvider {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "search.db";
    public static final String AUTHORITY = "com.efuture.consumer.util.SearchSuggestionConsumerProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String SEARCH_PARAMETER = "search_parameter";

    public static final String TABLE_NAME = "search";

    private static final int SEARCH = 1;
    /**
     * These are the matcher codes for the table path and for a numeric row path under it.
     */
    private static final int SEARCH_ID = SEARCH + 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, TABLE_NAME, SEARCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", SEARCH_ID);
    }
    private SQLiteDatabase mSQLiteDatabase;
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each row holds an auto-incremented _id and the search word as text.
            db.execSQL("Create table " + TABLE_NAME
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SEARCH_PARAMETER + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so all saved words are
            // lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    private DatabaseHelper mDatabaseHelper;
    private Context mContext;

    public MarkProvider() {
    }

    public MarkProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        // A null selection removes every row. The returned count is the number of rows deleted,
        // and observers of the given uri are notified.
        int count = mSQLiteDatabase.delete(TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        // 执行插入操作
        long rowId = mSQLiteDatabase.insert(TABLE_NAME, "", contentValues);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success. Otherwise SQLException is thrown.
        if (rowId > 0) {// 判断是否插入成功
            Uri rowUri = ContentUris.appendId(
                    CONTENT_URI.buildUpon(), rowId).build();// 得到插入之后的路径，追加到Content_URI后面
            // 通知监听器，数据已经改变
            getContext().getContentResolver()
                    .notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // The database file opens lazily on the first getWritableDatabase or getReadableDatabase
        // call. The null check is always true after the constructor.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return (mDatabaseHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // 创建查询构造器，用来执行查询操作
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // 获得可读的数据库接口
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // Projection, selection, arguments and sort order pass to SQLite unchanged. The uri only
        // becomes the cursor's notification uri.
        qb.setTables(TABLE_NAME);
        // 执行查询操作
        Cursor c = qb
                .query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // 设定观察者，当数据发生变化时，通知对方（ContentObserver）进行update操作
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        // No update is applied, and callers always get 0 rows.
        return 0;
    }
    public void addRecord(String searchWord) {
        List<String> searchList = getQueryResult(searchWord);
        // The LIKE lookup returns substring matches, so contains tests for an exact one. Adding
        // "ab" when only "abc" is stored inserts it, but a second "ab" is skipped.
        if (!searchList.contains(searchWord)) {
            ContentValues values = new ContentValues();
            values.put(MarkProvider.SEARCH_PARAMETER, searchWord);
            mContext.getContentResolver().insert(MarkProvider.CONTENT_URI,
                    values);
        }
    }

    /**
     * 根据关键词查询数据库,关键字作为查询参数传入
     * @param searchWord 关键词
     * @return 联想词列表List<String>
     */
    public List<String> getQueryResult(String searchWord) {
        List<String> searchList = new ArrayList<String>();
        final String[] columns = {MarkProvider.SEARCH_PARAMETER};
        // Wrapping the word in % matches any stored word that contains it. A % or _ inside the
        // word also acts as a wildcard.
        final String[] args = {"%" + searchWord + "%"};
        Cursor cursor = mContext.getContentResolver().query(MarkProvider.CONTENT_URI, columns, MarkProvider.SEARCH_PARAMETER + " like ?", args, null);
        // Rows are copied from first to last and the cursor is closed here. No rows, or a null
        // cursor, gives an empty list.
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                do {
                    String searchParameter = cursor.getString(cursor.getColumnIndex(MarkProvider.SEARCH_PARAMETER));
                    searchList.add(searchParameter);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return searchList;
    }
    public void clearContentProvider() {
        // A null selection deletes every stored word.
        mContext.getContentResolver().delete(CONTENT_URI, null,null);
    }

}
