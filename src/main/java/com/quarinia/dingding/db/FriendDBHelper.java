/*
 * Local SQLite cache of friend rows keyed on user_id plus type. syncFriends clears the table and
 * refills it through insertFriends. queryFriend reads rows flagged is_friend=1 back as Friend
 * objects via ORM. delete and update act on one row matched by that key pair.
 */
package com.quarinia.dingding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quarinia.dingding.dao.UserBase;
import com.quarinia.dingding.dao.friend.Friend;
import com.quarinia.dingding.util.ORM;

import java.util.ArrayList;

public class FriendDBHelper extends SQLiteOpenHelper {


	public static final String TABLE_NAME = "friends";
	/**
	 * Index order matters: insertFriends, update and queryFriend address columns as mColums[0] to
	 * [5], with is_friend at index 5.
	 */
	private static String[] mColums = new String[] { Friend.ATTR_UID,Friend.ATTR_TYPE, Friend.ATTR_NICK_NAME,Friend.ATTR_REMARK, Friend.ATTR_IMAGE_ID, "is_friend"};
	private SQLiteDatabase mDb;
	public FriendDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		// Opens the database at construction time, so on first use onCreate runs here, on the
		// constructing thread.
		mDb = getWritableDatabase(); 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTalbesql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ Friend.ATTR_UID + " text NOT NULL,"
				+ Friend.ATTR_NICK_NAME + " text,"
				+ Friend.ATTR_REMARK + " text,"
				+ Friend.ATTR_IMAGE_ID + " text,"
				+ Friend.ATTR_TYPE + " text,"
				+ "is_friend boolean DEFAULT 0,"
				+ "PRIMARY KEY ("+Friend.ATTR_UID+","+Friend.ATTR_TYPE+"))";
		db.execSQL(createTalbesql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<Friend> queryFriend(String type,String uid){
		// Selection always starts non-empty, so each filter is joined with " and ". Example: uid
		// empty and type "user" gives "is_friend=1 and type=?" with args ["user"].
		String selection = mColums[5]+"=1";
		// values are bound as arguments instead of being concatenated into the SQL
		ArrayList<String> args = new ArrayList<String>();
		if(!TextUtils.isEmpty(uid)){
			if(!TextUtils.isEmpty(selection)){
				selection += " and ";
			}
			selection += (Friend.ATTR_UID+"=?");
			args.add(uid);
		}
		if(!TextUtils.isEmpty(type)){
			if(!TextUtils.isEmpty(selection)){
				selection += " and ";
			}
			selection += (Friend.ATTR_TYPE+"=?");
			args.add(type);
		}
		Cursor cursor = mDb.query(TABLE_NAME, null, selection, args.toArray(new String[args.size()]), null, null, null);
		// The cursor is closed only after ORM has built the list.
		ArrayList<Friend> datas = ORM.cursorToBeans(cursor, Friend.class);
		cursor.close();
		return datas;
	}
	
	public void syncFriends(ArrayList<? extends UserBase> datas){
		// Removes every row, including ones stored with is_friend 0, before inserting datas all
		// flagged as friends.
		mDb.delete(TABLE_NAME, null, null);
		insertFriends(datas, true);
	}
	
	public void insertFriends(ArrayList<? extends UserBase> datas,boolean isFriend){
		// All rows commit together; marking success before endTransaction is what commits them.
		mDb.beginTransaction();
		for(UserBase user:datas){
			ContentValues cv = new ContentValues();
			cv.put(mColums[0], user.getUser_id());
			cv.put(mColums[1], user.getType());
			cv.put(mColums[2], user.getNick_name());
			cv.put(mColums[3], user.getRemark());
			cv.put(mColums[4], user.getImage_id());
			cv.put(mColums[5], isFriend?1:0);
			// A row with the same user_id and type is replaced whole, which also overwrites its
			// is_friend flag.
			mDb.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	public int delete(UserBase friend){
		// Returns rows removed, 0 or 1 given the composite primary key.
		return mDb.delete(TABLE_NAME, Friend.ATTR_UID+"=? and "+Friend.ATTR_TYPE+"=?",
				new String[]{ friend.getUser_id(),friend.getType()});
	}
	
	public void update(UserBase data){
		ContentValues cv = new ContentValues();
		cv.put(mColums[0], data.getUser_id());
		cv.put(mColums[1], data.getType());
		cv.put(mColums[2], data.getNick_name());
		cv.put(mColums[3], data.getRemark());
		cv.put(mColums[4], data.getImage_id());
		// Update always marks the row as a friend. It only changes an existing row and inserts
		// nothing when user_id and type match none.
		cv.put(mColums[5], 1);
		mDb.update(TABLE_NAME, cv, Friend.ATTR_UID+"=? and "+Friend.ATTR_TYPE+"=?",
				new String[]{data.getUser_id(),data.getType()});
	}
	

}
