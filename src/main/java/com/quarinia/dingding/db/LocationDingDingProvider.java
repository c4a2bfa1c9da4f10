/*
 * Keeps region code and name pairs in the "regions" table of location.db and serves them through
 * the standard ContentProvider overrides, which always act on that one table whatever the Uri.
 * addRecord, addRecords, getQueryResult and clearContentProvider call back into the provider
 * through the ContentResolver at CONTENT_URI. getQueryLocation, getQueryProvince, getQueryCity and
 * getQueryCountry open a database through SqlUtils and run raw SQL against it. Those raw-SQL
 * lookups treat a region code as six characters: the first two characters name a province and the
 * first four a city, so "110105" belongs to city "110100" and province "110000".
 */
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
import android.text.TextUtils;

import com.quarinia.dingding.dao.city.CityInfo;
import com.quarinia.dingding.util.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider over the "regions" table in location.db, plus helper methods that go through the
 * ContentResolver. The helpers need mContext, which only the Context constructor sets. The
 * provider overrides need mDatabaseHelper, which only onCreate sets.
 */
public class LocationDingDingProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quarinia.dingding.db.LocationDingDingProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "regions";
	public static final String DATABASE_NAME = "location.db";
	/**
	 * The two column names here must stay equal to the columns in the CREATE TABLE statement,
	 * since ContentValues and projections are keyed by them.
	 */
	public static final String LOCATION_REGIONCODE = "regioncode";
	public static final String LOCATION_REGIONNAME = "regionname";

	private static final int LOCATION = 1;
	private static final int LOCATION_ID = 2;

	private DatabaseHelper mDatabaseHelper;

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// "regions" maps to LOCATION and "regions/<number>" maps to LOCATION_ID; any other path
		// yields NO_MATCH.
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME, LOCATION);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", LOCATION_ID);
	}

	/**
	 * Builds an instance for the helper methods, which reach the data through mContext's
	 * ContentResolver rather than through mDatabaseHelper.
	 */
	public LocationDingDingProvider(Context context) {
		this.mContext = context;
	}

	/**
	 * Android creates declared providers through a public no-argument constructor, so such an
	 * instance gets its Context only from getContext().
	 */
	public LocationDingDingProvider() {
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The schema puts no uniqueness constraint on regioncode. addRecords skips codes
			// already stored, but addRecord does not, so duplicate codes can exist.
			db
					.execSQL("Create table "
							+ TABLE_NAME
							+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, regioncode TEXT, regionname TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change throws away every stored row and rebuilds an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);/** Drop old tables if exists */
			onCreate(db);/** Create Tables Again */
		}
	}

	private SQLiteDatabase mSQLiteDatabase;
	private Context mContext;

	/**
	 * The Uri does not narrow the delete, and a null selection removes every row in the table.
	 * Observers of the given Uri are notified even when zero rows were removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		/**
		 * Perform deletion operations by using SQLiteOpenHelper get writeable
		 * database
		 */
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		/** Delete operation */
		int DeleteCount = mSQLiteDatabase.delete(TABLE_NAME, selection,selectionArgs);
		/** Notification to the observer */
		getContext().getContentResolver().notifyChange(uri, null);
		return DeleteCount;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports a null MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		/**
		 * Perform insert operations by using SQLiteOpenHelper get writeable
		 * database
		 */
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		/**
		 * Perform database insert method, returns the id number RowID
		 * row operation
		 */
		long rowID = mSQLiteDatabase.insert(TABLE_NAME, "", contentvalues);
		/** Judge rowID properly executed */
		if (rowID > 0) {
			// SQLiteDatabase.insert returns -1 on failure and autoincrement ids start at 1, so a
			// positive rowID means a real row. The returned Uri is built from CONTENT_URI, not
			// from the caller's Uri.
			Uri myUri = ContentUris.appendId(CONTENT_URI.buildUpon(), rowID)
					.build();
			getContext().getContentResolver().notifyChange(myUri, null);
			return myUri;
		}
		// A failed insert surfaces as an SQLException naming the caller's Uri, which aborts a
		// bulkInsert from addRecords partway through.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; location.db is created on the first
		// getWritableDatabase or getReadableDatabase call. The result is always true because new
		// never yields null.
		mDatabaseHelper = new DatabaseHelper(getContext());
		return (mDatabaseHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		/** The Create SQL query constructor */
		SQLiteQueryBuilder mSQLiteQueryBuilder = new SQLiteQueryBuilder();
		/** Open a database with a read-only database */
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();
		/** Setting query table to the query builder */
		mSQLiteQueryBuilder.setTables(TABLE_NAME);
		/** Execute query statement query cursor object */
		Cursor mCursor = mSQLiteQueryBuilder.query(mSQLiteDatabase,
				projection, selection, selectionArgs, null, null, sortOrder);
		/** Notification to the observer */
		mCursor.setNotificationUri(getContext().getContentResolver(), uri);
		// The cursor is registered on the caller's Uri, so a later notifyChange on that Uri tells
		// holders of this cursor to requery.
		return mCursor;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs) {
		/** Updating is not supported */
		int count = 0;
		// No row is ever changed, and 0 is returned for every call.
		return count;
	}

	/**
	 * Issues one provider query per element to find codes already stored, then inserts only the
	 * rest. For example, three cities with one code present leave two rows to insert and return 2.
	 * An empty list produces a zero-length array and 0.
	 */
	public int addRecords(List<CityInfo> listCity){
		int result;
		List<CityInfo> temp = new ArrayList<CityInfo>();
		for (int i = 0; i < listCity.size(); i++) {
			if (getQueryResult(listCity.get(i).getRegioncode())>0) {
				temp.add(listCity.get(i));
			}
		}

		// This removes entries from the caller's own list, so the caller sees the list shrink;
		// matching follows CityInfo.equals.
		listCity.removeAll(temp);
		ContentValues[] arrayCv = new ContentValues[listCity.size()];
		for(int i =0; i< listCity.size();i++){
			CityInfo cityInfo = listCity.get(i);
			ContentValues contentValues = new ContentValues();
			contentValues.put(LOCATION_REGIONCODE, cityInfo.getRegioncode());
			contentValues.put(LOCATION_REGIONNAME, cityInfo.getRegionname());
			arrayCv[i] = contentValues;
		}
		// The ContentProvider default bulkInsert calls insert once per ContentValues and returns
		// how many succeeded.
		result = mContext.getContentResolver().bulkInsert(CONTENT_URI, arrayCv);
		return result;
	}
	
	public void addRecord(CityInfo cityInfo){
			ContentValues contentValues = new ContentValues();  
			contentValues.put(LOCATION_REGIONCODE, cityInfo.getRegioncode());
			contentValues.put(LOCATION_REGIONNAME, cityInfo.getRegionname());    
			// Inserts unconditionally, with no check for an existing code.
			mContext.getContentResolver().insert(LocationDingDingProvider.CONTENT_URI, contentValues);  
	}
	
	/**
	 * Returns the number of stored rows whose region code matches
	 * @param queryString
	 * @return 
	 */
	public int getQueryResult(String queryString){
		int dateCount = 0;
		String[] projection = new String[] {LOCATION_REGIONCODE, LOCATION_REGIONNAME};
		String selection = LOCATION_REGIONCODE+" like ?";
		// The code goes into LIKE without wildcards, so it matches a whole code ignoring ASCII
		// case; '%' or '_' inside it still act as wildcards. String.valueOf turns a null code into
		// the text "null".
		String[] selectionArgs = new String[] {String.valueOf(queryString)};
		ContentResolver resolver = mContext.getContentResolver();    
		Cursor cursor = resolver.query(CONTENT_URI,projection,selection,selectionArgs,null);
		if (null != cursor) {
			if (!cursor.isClosed()) {
				// getCount yields the number of matches, which is 0 when nothing matches and stays
				// 0 if the resolver returned no cursor.
				dateCount = cursor.getCount();
				cursor.close();
			}
		}
		return dateCount;
	}
	
	public String getQueryLocation(String queryString){
		SqlUtils sqlUtils = new SqlUtils();
		SQLiteDatabase database = sqlUtils.openDatabase(mContext);
		
		String[] columns = new String[] {LOCATION_REGIONCODE,LOCATION_REGIONNAME};
		// Looks up the exact code itself. Its name becomes the last, most specific part of the
		// result.
		String sql = "select regioncode,regionname from regions where regioncode like ?";
		Cursor myCursor = database.rawQuery(sql, new String[] {String.valueOf(queryString)});
		
		List<CityInfo> myArrayList = new ArrayList<CityInfo>();
		String regionName = null;
		
		if (null != myCursor) {
			if (!myCursor.isClosed()) {
				if (myCursor.moveToFirst()) {
					do {
						CityInfo cityInfo = new CityInfo();
						String _id = myCursor.getString(myCursor.getColumnIndex("regioncode"));
						regionName = myCursor.getString(myCursor.getColumnIndex("regionname"));
						cityInfo.setRegioncode(_id);
						cityInfo.setRegionname(regionName);
						myArrayList.add(cityInfo);
					} while (myCursor.moveToNext());
				}
				myCursor.close();
			}
		}
		
		List<CityInfo> listProvince = new ArrayList<CityInfo>();
		sql = "select regioncode,regionname from regions where regioncode = ? AND "+LOCATION_REGIONCODE+" <> ?";
		// Builds the province code from the first two characters plus "0000", so "110105" looks up
		// "110000". Excluding queryString itself means a province code finds no province row, and
		// the province part then stays empty. A code shorter than two characters throws here.
		Cursor provinceCursor = database.rawQuery(sql, new String[] {queryString.substring(0,2)+"0000", queryString});
		String province = null;
		if (null != provinceCursor) {
			if (!provinceCursor.isClosed()) {
				if (provinceCursor.moveToFirst()) {
					do {
						CityInfo cityInfo = new CityInfo();
						String _id = provinceCursor.getString(provinceCursor.getColumnIndex("regioncode"));
						province = provinceCursor.getString(provinceCursor.getColumnIndex("regionname"));
						cityInfo.setRegioncode(_id);
						cityInfo.setRegionname(province);
						listProvince.add(cityInfo);
					} while (provinceCursor.moveToNext());
				}
				provinceCursor.close();

			}
		}
		
		List<CityInfo> listCity = new ArrayList<CityInfo>();
		sql = "select regioncode,regionname from regions where regioncode like ? AND "+LOCATION_REGIONCODE+" <> ?";
		// Builds the city code from the first four characters plus "00", so "110105" becomes
		// "110100". Without wildcards the LIKE behaves as a case-insensitive equality. A code
		// shorter than four characters throws StringIndexOutOfBoundsException.
		Cursor cityCursor = database.rawQuery(sql, new String[] {queryString.substring(0,4)+"00", queryString});
		String cityRegionName = null;
		if (null != cityCursor) {
			if (!cityCursor.isClosed()) {
				if (cityCursor.moveToFirst()) {
					do {
						CityInfo cityInfo = new CityInfo();
						String _id = cityCursor.getString(cityCursor.getColumnIndex("regioncode"));
						cityRegionName = cityCursor.getString(cityCursor.getColumnIndex("regionname"));
						cityInfo.setRegioncode(_id);
						cityInfo.setRegionname(cityRegionName);
						listCity.add(cityInfo);
					} while (cityCursor.moveToNext());
				}
				cityCursor.close();
			}
		}
		// Only the first row of each lookup is used, and an empty lookup contributes "".
		String provinceName = listProvince.size()>0 ? listProvince.get(0).getRegionname() : "";
		String cityName = listCity.size()>0 ? listCity.get(0).getRegionname() :"";
		String countryName = myArrayList.size()>0 ? myArrayList.get(0).getRegionname() : "";
		StringBuffer stringBuffer = new StringBuffer();

		// A space follows the province only when a city name exists. With province P, city C and
		// county D the result is "P C D".
		stringBuffer.append(provinceName+(TextUtils.isEmpty(cityName)?"":" " ));
		// The city is skipped when its name equals the province's. Province A, city A and county D
		// give "A D".
		if (!provinceName.equals(cityName)) {
			stringBuffer.append(cityName+(TextUtils.isEmpty(countryName)?"":" "));
		}
		
		stringBuffer.append(countryName);
		return stringBuffer.toString();
		
	}
	
	/**
	 * 获取某个省下的所有城市
	 * @param queryString
	 * @return
	 */
	public List<CityInfo> getQueryProvince(String queryString){
		
		List<CityInfo> myArrayList = new ArrayList<CityInfo>();
		String[] columns = new String[] {LOCATION_REGIONCODE,LOCATION_REGIONNAME};
		SqlUtils sqlUtils = new SqlUtils();
		SQLiteDatabase database = sqlUtils.openDatabase(mContext);
		String sql = "select regioncode,regionname from regions where regioncode like ?";
		// The leading '%' matches codes that end with queryString, so "0000" returns every code
		// ending in "0000".
		Cursor myCursor = database.rawQuery(sql, new String[] {"%"+queryString});
		
		String regionName = null;
		
		if (null != myCursor) {
			if (!myCursor.isClosed()) {
				if (myCursor.moveToFirst()) {
					do {
						CityInfo cityInfo = new CityInfo();
						String _id = myCursor.getString(myCursor.getColumnIndex("regioncode"));
						regionName = myCursor.getString(myCursor.getColumnIndex("regionname"));
						cityInfo.setRegioncode(_id);
						cityInfo.setRegionname(regionName);
						myArrayList.add(cityInfo);
					} while (myCursor.moveToNext());
				}
				myCursor.close();
			}
		}
		return myArrayList;
	}
	
	/**
	 * 获取某个省的城市下面的县区
	 * @param queryString
	 * @return
	 */
	public List<CityInfo> getQueryCity(String queryString, String queryCityString,String queryCityRegioncode){
		
		List<CityInfo> myArrayList = new ArrayList<CityInfo>();
		String[] columns = new String[] {LOCATION_REGIONCODE,LOCATION_REGIONNAME};
		
		SqlUtils sqlUtils = new SqlUtils();
		SQLiteDatabase database = sqlUtils.openDatabase(mContext);
		String sql = "select regioncode,regionname from regions where "+LOCATION_REGIONCODE+" like ? and "+LOCATION_REGIONCODE+" <> ?";
		// Matches codes that start with queryString and end with queryCityString, leaving out
		// queryCityRegioncode. For example, "11", "00" and "110000" return codes such as "110100"
		// but not "110000".
		Cursor myCursor = database.rawQuery(sql, new String[] {queryString+"%"+queryCityString, String.valueOf(queryCityRegioncode)});
		
		String regionName = null;
		
		if (null != myCursor) {
			if (!myCursor.isClosed()) {
				if (myCursor.moveToFirst()) {
					do {
						CityInfo cityInfo = new CityInfo();
						String _id = myCursor.getString(myCursor.getColumnIndex("regioncode"));
						regionName = myCursor.getString(myCursor.getColumnIndex("regionname"));
						cityInfo.setRegioncode(_id);
						cityInfo.setRegionname(regionName);
						myArrayList.add(cityInfo);
					} while (myCursor.moveToNext());
				}
				myCursor.close();

			}
		}
		return myArrayList;
	}
	
	/**
	 * 获取某个县区的同市下面的县区
	 * @param queryString
	 * @return
	 */
	public List<CityInfo> getQueryCountry(String queryString, String queryCityString){
		
		List<CityInfo> myArrayList = new ArrayList<CityInfo>();
		String[] columns = new String[] {LOCATION_REGIONCODE,LOCATION_REGIONNAME};
		
		SqlUtils sqlUtils = new SqlUtils();
		SQLiteDatabase database = sqlUtils.openDatabase(mContext);
		String sql = "select regioncode,regionname from regions where "+LOCATION_REGIONCODE+" like ? and "+LOCATION_REGIONCODE+" <> ?";
		// Matches every code starting with queryString except queryCityString, so "1101" and
		// "110100" return the other codes under city 1101.
		Cursor myCursor = database.rawQuery(sql, new String[] {queryString+"%", String.valueOf(queryCityString)});
		
		String regionName = null;
		
		if (null != myCursor) {
			if (!myCursor.isClosed()) {
				if (myCursor.moveToFirst()) {
					do {
						CityInfo cityInfo = new CityInfo();
						String _id = myCursor.getString(myCursor.getColumnIndex("regioncode"));
						regionName = myCursor.getString(myCursor.getColumnIndex("regionname"));
						cityInfo.setRegioncode(_id);
						cityInfo.setRegionname(regionName);
						myArrayList.add(cityInfo);
					} while (myCursor.moveToNext());
				}
				myCursor.close();

			}
		}
		return myArrayList;
	}
	
	public void clearContentProvider() {
		// A null selection makes the provider's delete remove all rows and notify CONTENT_URI.
		mContext.getContentResolver().delete(CONTENT_URI, null, null);
	}
}
