package com.quarinia.dingding.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Provider over the single-column "search" table in search.db. The helper methods need mContext,
 * which only the Context constructor sets.
 */
public class SearchSuggestionDingDingProvider extends ContentProvider {
	
	public static final String AUTHORITY = "com.quarinia.dingding.db.SearchSuggestionDingDingProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "search";
	public static final String DATABASE_NAME = "search.db";
	public static final String SEARCH_PARAMETER = "search_parameter";
	
	private static final int SEARCH = 1;
	private static final int SEARCH_ID = 2;
	
	private DatabaseHelper mDatabaseHelper; 
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);  
	static {  
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME, SEARCH);  
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", SEARCH_ID);  
	} 
	
	/**
	 * @param context
	 */
	public SearchSuggestionDingDingProvider(Context context){
		this.mContext = context;
	}
	
	public SearchSuggestionDingDingProvider(){
	}
	
	/**
	 * Create a database operation package
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{

		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// search_parameter has no unique constraint, so duplicates are kept out only by
			// addRecord.
			db.execSQL("Create table " + TABLE_NAME + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, search_parameter TEXT);");  
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);/** Drop old tables if exists */   
			onCreate(db);/** Create Tables Again */  
		}  
	}  

	private SQLiteDatabase mSQLiteDatabase;
	private Context mContext;

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		/** Perform deletion operations by using SQLiteOpenHelper get writeable database*/
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		/** Delete operation*/
		int DeleteCount = mSQLiteDatabase.delete(TABLE_NAME, selection,selectionArgs);
		/** Notification to the observer */
		getContext().getContentResolver().notifyChange(uri, null);
		// The URI is not matched. A null selection removes every keyword.
		return DeleteCount;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		 /** Perform insert operations by using SQLiteOpenHelper get writeable database*/
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		 /** Perform database insert method, returns the id number RowID row operation*/
		long rowID = mSQLiteDatabase.insert(TABLE_NAME, "", contentvalues);
		/** Judge rowID properly executed*/
		if(rowID > 0){
			Uri myUri = ContentUris.appendId(CONTENT_URI.buildUpon(), rowID).build();
			getContext().getContentResolver().notifyChange(myUri, null);
			return myUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		return (mDatabaseHelper == null) ? false : true;  
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		/** The Create SQL query constructor*/  
		SQLiteQueryBuilder mSQLiteQueryBuilder = new SQLiteQueryBuilder();  
		/** Open a database with a read-only database*/  
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();  
		/** Setting query table to the query builder*/  
		mSQLiteQueryBuilder.setTables(TABLE_NAME); 
		/** Execute query statement query cursor object*/  
		Cursor mCursor = mSQLiteQueryBuilder.query(mSQLiteDatabase, projection, selection,selectionArgs,null,null,sortOrder);
		/** Notification to the observer */
		mCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return mCursor;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs) {
		/** Updating is not supported*/
		int count = 0;
		// No row is ever changed, and the result is always 0.
		return count;
	}
	
	/**
	 * 往数据库中添加查询的关键字
	 * @param string
	 */
	public void addRecord(String string){
	// getQueryResult returns keywords containing the text, and List.contains then requires an
	// exact match. With "apple pie" stored, "apple" is still inserted. Because LIKE ignores ASCII
	// case but contains does not, "Apple" and "apple" can both be stored.
	if (!(getQueryResult(string).contains(string))) {
	ContentValues contentValues = new ContentValues();  
	contentValues.put(SEARCH_PARAMETER, string);     
	mContext.getContentResolver().insert(SearchSuggestionDingDingProvider.CONTENT_URI, contentValues);  
	}
	}
	
	/**
	 * Returns the stored search keywords that contain the given text
	 * @param queryString
	 * @return 
	 */
	public List<String> getQueryResult(String queryString){
		 
		List<String> myArrayList = new ArrayList<String>();
		String[] projection = new String[] {SEARCH_PARAMETER}; 
		String selection = SEARCH_PARAMETER + " like ?";
		// % and _ in queryString act as wildcards. A null argument searches for "%null%".
		String[] selectionArgs = new String[] {"%" + queryString + "%"};
		ContentResolver resolver = mContext.getContentResolver();    
		Cursor cursor = resolver.query(CONTENT_URI,projection,selection,selectionArgs,null);
		String search = null;
		if(null != cursor && !cursor.isClosed()){
			
			if(cursor.moveToFirst()){
				do{
					int index = cursor.getColumnIndex(SEARCH_PARAMETER);
					search = cursor.getString(index);
					myArrayList.add(search);
						
				}while(cursor.moveToNext());
			}
			if (!cursor.isClosed()){
				cursor.close();
			}
		}
		return myArrayList;
	}
	
	/**
	 * A null selection deletes every stored keyword.
	 */
	public void clearContentProvider() {
		mContext.getContentResolver().delete(CONTENT_URI, null, null);
	}
	
}
