/*
 * Stores and reads chat history for the logged-in user in a per-user SQLite database, with
 * one-to-one rows in im_msg_his and group rows in im_msg_grp_his. A lazily created singleton opens
 * the database named by the user's id through DBManager. Every method then wraps that shared
 * DBManager in an SQLiteTemplate to insert, page, count or delete rows. Reads map cursor rows into
 * IMMessage objects for chat views, or into HistoryChatBean summaries that hold one sender's or
 * group's newest row plus an unread count from the im_notice table. getInstance must run before
 * any other call, and after destroy a fresh getInstance opens the database for whatever user id is
 * current.
 */
package com.quarinia.dingding.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.db.SQLiteTemplate;
import com.quarinia.dingding.db.SQLiteTemplate.RowMapper;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {
	/**
	 * Single shared instance, created on the first getInstance call and cleared only by destroy.
	 */
	private static MessageManager messageManager = null;

	/**
	 * Static rather than per instance, so every method reads the same database handle; it is set
	 * by the constructor and nulled by destroy.
	 */
	private static DBManager manager = null;

	/**
	 * The database name is the current user id, so each account gets its own history database and
	 * the choice is fixed until destroy runs.
	 */
	private MessageManager(Context context) {
		String databaseName = LoginUtils.getUserId(context);
		manager = DBManager.getInstance(context, databaseName);
	}

	/**
	 * Later calls return the first instance and ignore their context argument, so a change of user
	 * only takes effect after destroy.
	 */
	public static MessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}

		return messageManager;
	}

	/**
	 * Clears both statics together; any instance still held by a caller must not be used
	 * afterwards, because its methods read the now-null manager.
	 */
	public static void destroy() {
		messageManager = null;
		manager = null;
	}

	/**
	 * Saves one one-to-one message and returns the value of SQLiteTemplate.insert; the message
	 * type must be non-null, since equals is called on it.
	 */
	public long saveIMMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		ContentValues contentValues = new ContentValues();
		// For these four request and confirmation types, earlier rows with the same sender and
		// type are removed first, so each sender keeps only its latest such row; e.g. a second
		// "addfriend" from the same sender replaces the first.
		if (msg
			.getmType().equals("joingroup")||msg
			.getmType().equals("addfriend")||msg
			.getmType().equals("groupok")||msg
			.getmType().equals("friendok")) {
			st.deleteByCondition("im_msg_his", "msg_from=? and msg_type=?", new String[]{msg.getFromSubJid(),msg
					.getmType()});
		}
		// Content and sender are only put when non-empty, so an empty value leaves the column out
		// of the insert and the table's default is used instead.
		if (!StringUtils.isEmpty(msg.getContent())) {
			contentValues.put("msg_content", msg.getContent());
		}
		if (!StringUtils.isEmpty(msg.getFromSubJid())) {
			contentValues.put("msg_from", msg.getFromSubJid());
		}
		// The remaining fields are stored as given, including null or zero values.
		contentValues.put("msg_to", msg.getFromTo());
		contentValues.put("msg_sendresult", msg.getSendResult());
		contentValues.put("msg_time", msg.getTime());
		contentValues.put("msg_lat", msg.getLat());
		contentValues.put("msg_lng", msg.getLng());
		contentValues.put("msg_isreceived", msg.getIsReceived());
		contentValues.put("msg_type", msg.getmType());
		contentValues.put("msg_cate", msg.getmCate());
		contentValues.put("msg_source", msg.getSource());
		contentValues.put("msg_avatar", msg.getAvatar());
		contentValues.put("msg_nickname", msg.getNickname());
		contentValues.put("msg_isfriend", msg.getIsfriend());
		contentValues.put("msg_gender", msg.getGender());

		return st.insert("im_msg_his", contentValues);
	}

	/**
	 * Saves one group message into the group table; unlike saveIMMessage it never deletes earlier
	 * rows, and it also stores the sending user's id, the group id, the group name as msg_title
	 * and the group avatar.
	 */
	public long saveGroupIMMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		ContentValues contentValues = new ContentValues();
		if (!StringUtils.isEmpty(msg.getContent())) {
			contentValues.put("msg_content", msg.getContent());
		}
		if (!StringUtils.isEmpty(msg.getFromSubJid())) {
			contentValues.put("msg_from", msg.getFromSubJid());
		}
		contentValues.put("msg_to", msg.getFromTo());
		contentValues.put("msg_from_userid", msg.getFromUserId());
		contentValues.put("msg_group_id", msg.getGroupId());
		contentValues.put("msg_sendresult", msg.getSendResult());
		contentValues.put("msg_time", msg.getTime());
		contentValues.put("msg_lat", msg.getLat());
		contentValues.put("msg_lng", msg.getLng());
		contentValues.put("msg_isreceived", msg.getIsReceived());
		contentValues.put("msg_type", msg.getmType());
		contentValues.put("msg_cate", msg.getmCate());
		contentValues.put("msg_title", msg.getGroupName());
		contentValues.put("msg_avatar", msg.getAvatar());
		contentValues.put("msg_group_avatar", msg.getGroup_avatar());
		contentValues.put("msg_gender", msg.getGender());
		contentValues.put("msg_nickname", msg.getNickname());

		return st.insert("im_msg_grp_his", contentValues);
	}

	/**
	 * Returns one page of category 5 one-to-one messages exchanged with fromUser in either
	 * direction, newest first, and returns null rather than an empty list when fromUser is empty.
	 */
	public List<IMMessage> getMessageListByFrom(String fromUser, int pageNum,
			int pageSize) {
		List<IMMessage> list = null;

		if (StringUtils.isEmpty(fromUser)) {

			return null;
		}

		// pageNum counts from 1: with pageNum 3 and pageSize 20 the offset is (3-1)*20 = 40, so
		// rows 41 to 60 of the newest-first order come back.
		int fromIndex = (pageNum - 1) * pageSize;

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		// Rows with msg_source 2 are left out here; getHelpMsg reads exactly those rows.
		list = st
				.queryForList(
						new RowMapper<IMMessage>() {

							@Override
							public IMMessage mapRow(Cursor cursor, int index) {
								IMMessage msg = new IMMessage();

								msg.setContent(cursor.getString(cursor
										.getColumnIndex("msg_content")));
								msg.setFromSubJid(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								msg.setSendResult(cursor.getInt(cursor
										.getColumnIndex("msg_sendresult")));
								msg.setTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								msg.setLat(cursor.getDouble(cursor
										.getColumnIndex("msg_lat")));
								msg.setLng(cursor.getDouble(cursor
										.getColumnIndex("msg_lng")));
								msg.setIsReceived(cursor.getInt(cursor
										.getColumnIndex("msg_isreceived")));
								msg.setmType(cursor.getString(cursor
										.getColumnIndex("msg_type")));
								msg.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));
								msg.setNickname(cursor.getString(cursor
										.getColumnIndex("msg_nickname")));
								msg.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								msg.setGender(cursor.getInt(cursor
										.getColumnIndex("msg_gender")));

								return msg;
							}
						},
						"select msg_content,msg_from, msg_type,msg_time,msg_sendresult,msg_lat,msg_lng,msg_isreceived,msg_cate,msg_avatar,msg_gender,msg_nickname from im_msg_his where msg_source<>2 and msg_cate=5 and (msg_from=? or msg_to=?) order by msg_time desc limit ? , ? ",
						new String[] { "" + fromUser, "" + fromUser,
								"" + (fromIndex), "" + pageSize });

		return list;
	}

	/**
	 * Returns one page of group-table messages newest first, using the same 1-based page
	 * arithmetic as getMessageListByFrom; an empty id yields null.
	 */
	public List<IMMessage> getGroupMessageListByFrom(String groupId,
			int pageNum, int pageSize) {
		List<IMMessage> list = null;

		if (StringUtils.isEmpty(groupId)) {

			return null;
		}

		int fromIndex = (pageNum - 1) * pageSize;

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		// The id is matched against msg_from, not msg_group_id, so callers must pass the value
		// that was stored as msg_from when the row was saved.
		list = st
				.queryForList(
						new RowMapper<IMMessage>() {

							@Override
							public IMMessage mapRow(Cursor cursor, int index) {
								IMMessage msg = new IMMessage();

								msg.setContent(cursor.getString(cursor
										.getColumnIndex("msg_content")));
								msg.setFromSubJid(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								msg.setSendResult(cursor.getInt(cursor
										.getColumnIndex("msg_sendresult")));
								msg.setTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								msg.setFromUserId(cursor.getString(cursor
										.getColumnIndex("msg_from_userid")));
								msg.setLat(cursor.getDouble(cursor
										.getColumnIndex("msg_lat")));
								msg.setLng(cursor.getDouble(cursor
										.getColumnIndex("msg_lng")));
								msg.setIsReceived(cursor.getInt(cursor
										.getColumnIndex("msg_isreceived")));
								msg.setmType(cursor.getString(cursor
										.getColumnIndex("msg_type")));
								msg.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));

								msg.setGroupName(cursor.getString(cursor
										.getColumnIndex("msg_title")));
								msg.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));
								msg.setNickname(cursor.getString(cursor
										.getColumnIndex("msg_nickname")));
								msg.setGroup_avatar(cursor.getString(cursor
										.getColumnIndex("msg_group_avatar")));
								msg.setGender(cursor.getInt(cursor
										.getColumnIndex("msg_gender")));

								return msg;
							}
						},
						"select msg_content,msg_from,msg_title, msg_group_id, msg_type,msg_time,msg_sendresult,msg_lat,msg_lng,msg_isreceived,msg_cate,msg_avatar,msg_group_avatar,msg_from_userid,msg_gender,msg_nickname from im_msg_grp_his where msg_from=? order by msg_time desc limit ? , ? ",
						new String[] { "" + groupId, "" + (fromIndex),
								"" + pageSize });

		return list;
	}

	/**
	 * Returns every one-to-one row of the given category in ascending msg_time order, with no
	 * paging and no avatar, nickname or gender fields filled.
	 */
	public List<IMMessage> getMessageListByType(int mCate) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		List<IMMessage> list = null;

		list = st
				.queryForList(
						new RowMapper<IMMessage>() {

							@Override
							public IMMessage mapRow(Cursor cursor, int index) {
								IMMessage msg = new IMMessage();

								msg.setContent(cursor.getString(cursor
										.getColumnIndex("msg_content")));
								msg.setFromSubJid(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								msg.setSendResult(cursor.getInt(cursor
										.getColumnIndex("msg_sendresult")));
								msg.setTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								msg.setLat(cursor.getDouble(cursor
										.getColumnIndex("msg_lat")));
								msg.setLng(cursor.getDouble(cursor
										.getColumnIndex("msg_lng")));
								msg.setIsReceived(cursor.getInt(cursor
										.getColumnIndex("msg_isreceived")));
								msg.setmType(cursor.getString(cursor
										.getColumnIndex("msg_type")));
								msg.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));

								return msg;
							}
						},
						"select msg_content,msg_from,msg_type,msg_time,msg_sendresult,msg_lat,msg_lng,msg_isreceived,msg_cate from im_msg_his where msg_cate=? order by msg_time",
						new String[] { "" + mCate });

		return list;
	}

	/**
	 * Counts rows sent by fromUser only; messages addressed to fromUser are not included. Returns
	 * 0 for an empty name without touching the database.
	 */
	public int getChatCountWithSb(String fromUser) {
		SQLiteTemplate st = null;
		int count = 0;

		if (StringUtils.isEmpty(fromUser)) {

			return count;
		}

		st = SQLiteTemplate.getInstance(manager, false);

		count = st
				.getCount(
						"select _id,msg_content,msg_from,msg_type  from im_msg_his where msg_from=?",
						new String[] { "" + fromUser });

		return count;
	}

	/**
	 * Deletes the one-to-one rows sent by fromUser and returns the count from deleteByCondition;
	 * rows addressed to that user stay, unlike deleteMsgByFromTo.
	 */
	public int delChatHisWithSb(String fromUser) {
		SQLiteTemplate st = null;
		int count = 0;

		if (StringUtils.isEmpty(fromUser)) {

			return count;
		}

		st = SQLiteTemplate.getInstance(manager, false);

		count = st.deleteByCondition("im_msg_his", "msg_from=?",
				new String[] { "" + fromUser });

		return count;
	}

	/**
	 * Same as the one-argument form but against the caller's chosen table, for example
	 * "im_msg_grp_his"; that table needs a msg_from column. The table name is placed into the SQL,
	 * not bound as a parameter.
	 */
	public int delChatHisWithSb(String table, String fromUser) {
		SQLiteTemplate st = null;
		int count = 0;

		if (StringUtils.isEmpty(fromUser)) {

			return count;
		}

		st = SQLiteTemplate.getInstance(manager, false);

		count = st.deleteByCondition(table, "msg_from=?",
				new String[] { "" + fromUser });

		return count;
	}

	/**
	 * 最近联系人
	 */
	public List<HistoryChatBean> getRecentContactsWithLastMsg() {
		 // Collects at most two summaries: the newest row from categories 2, 3 or 4 first, then
		 // the newest category 1 row.
		 List<HistoryChatBean> allChats = new ArrayList<HistoryChatBean>();
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// limit 0,1 keeps only the single newest row, so this adds one entry or none.
		List<HistoryChatBean> newsList=st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from] from im_msg_his m where m.msg_cate in ('2','3','4') order by msg_time desc limit 0,1 ",
						null);
		// A null or empty result leaves allChats unchanged.
		if (null != newsList&&newsList.size()>0) {
			allChats.addAll(newsList);
		}
		// The newest category 1 row is added after the category 2 to 4 row, so the list order does
		// not follow msg_time.
		List<HistoryChatBean> systemList=st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from] from im_msg_his m where m.msg_cate = '1' order by msg_time desc limit 0,1 ",
						null);
		if (null != systemList&&systemList.size()>0) {
			allChats.addAll(systemList);
		}
		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));
								notice.setNickname(cursor.getString(cursor
										.getColumnIndex("msg_nickname")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from],m.[msg_avatar],m.[msg_nickname] from im_msg_his m join " +
								"(select msg_from,max(msg_time) as time from im_msg_his where msg_isreceived = '0' and msg_cate = '5' group by msg_from) as tem " +
								" on " +
								" tem.time=m.msg_time and tem.msg_from=m.msg_from group by tem.msg_from order by msg_time",
						null);
		if(list!=null){
			list.size();
		}
		// Each collected summary gets the number of im_notice rows with status 1, type 3 and the
		// same sender as its noticeSum; getNewsMsg and getNewsSystemMsg use type 2 for rows of the
		// same categories.
		for (HistoryChatBean b : allChats) {
			int count = st
					.getCount(
							"select _id from im_notice where status=? and type=? and notice_from=?",
							new String[] { "" + 1, "" + 3, b.getFrom() });
			b.setNoticeSum(count);
		}
		return allChats;
	}

	/**
	 * Returns every category 5 row with msg_source 2, including location and gender; the query has
	 * no order by, so row order is whatever SQLite returns. An empty result gives an empty list,
	 * not null.
	 */
	public List<HistoryChatBean> getHelpMsg() {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<HistoryChatBean> helpMsgs = new ArrayList<HistoryChatBean>();

		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));
								notice.setNickname(cursor.getString(cursor
										.getColumnIndex("msg_nickname")));
								notice.setLat(cursor.getDouble(cursor
										.getColumnIndex("msg_lat")));
								notice.setLng(cursor.getDouble(cursor
										.getColumnIndex("msg_lng")));
								notice.setGender(cursor.getInt(cursor
										.getColumnIndex("msg_gender")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from],m.[msg_avatar],m.[msg_nickname],m.[msg_lat],m.[msg_lng],m.[msg_gender] from im_msg_his m " +
								" where msg_cate = '5' and msg_source = '2' ",
						null);
		if (list != null && list.size() > 0) {
			helpMsgs.addAll(list);
		}

		return helpMsgs;
	}

	/**
	 * Returns each sender's newest category 5 message where msg_source is not 2 and msg_isfriend
	 * is 0, in ascending time order, each with its type 3 unread count.
	 */
	public List<HistoryChatBean> getFriendLastMsg() {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<HistoryChatBean> friendMsgs = new ArrayList<HistoryChatBean>();

		// The inner query finds each sender's latest msg_time and the join picks the row holding
		// it; e.g. sender A at times 10 and 20 and sender B at 15 give A's row at 20 and B's row
		// at 15, returned B then A. The outer group by keeps one row per sender when two rows
		// share the same latest time.
		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setTo(cursor.getString(cursor
										.getColumnIndex("msg_to")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setGender(cursor.getInt(cursor
										.getColumnIndex("msg_gender")));
								notice.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));
								notice.setNickname(cursor.getString(cursor
										.getColumnIndex("msg_nickname")));


								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from],m.[msg_to],m.[msg_avatar],m.[msg_nickname],m.[msg_gender] from im_msg_his m join " +
								"(select msg_from,max(msg_time) as time from im_msg_his where msg_cate = '5' and msg_source <> '2' and msg_isfriend = '0' group by msg_from) as tem " +
								" on " +
								" tem.time=m.msg_time and tem.msg_from=m.msg_from group by tem.msg_from order by msg_time",
						null);
		// The unread count is looked up by the summary's sender, with one im_notice count query
		// per summary.
		for (HistoryChatBean b : list) {
			int count = st
					.getCount(
							"select _id from im_notice where status=? and type=? and notice_from=?",
							new String[] { "" + 1, "" + 3,
									b.getFrom() });
			b.setNoticeSum(count);
			friendMsgs.add(b);
		}

		return friendMsgs;
	}

	/**
	 * Returns each group's newest row from the group table, grouped by msg_group_id, in ascending
	 * time order, using the same latest-row join as getFriendLastMsg.
	 */
	public List<HistoryChatBean> getRecentContactsGroupWithLastMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		List<HistoryChatBean> groupMsgs = new ArrayList<HistoryChatBean>();

		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setGroupId(cursor.getString(cursor
										.getColumnIndex("msg_group_id")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setGroupName(cursor.getString(cursor
										.getColumnIndex("msg_title")));
								notice.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));

								return notice;

							}
						},
						"select m.[_id],m.[msg_content],m.[msg_title],m.msg_group_id,m.[msg_time],m.[msg_from],m.[msg_cate],m.[msg_avatar] from im_msg_grp_his m join " +
								"(select msg_group_id,max(msg_time) as time from im_msg_grp_his group by msg_group_id ) as tem " +
								" on " +
								" tem.time=m.msg_time and tem.msg_group_id=m.msg_group_id group by tem.msg_group_id order by msg_time",
						null);
		// Group summaries count im_notice rows of type 4, matched on msg_from rather than on the
		// group id.
		for (HistoryChatBean b : list) {

			int count = st
					.getCount(
							"select _id from im_notice where status=? and type=? and notice_from=?",
							new String[] { "" + 1, "" + 4,
									b.getFrom() });
			b.setNoticeSum(count);

			groupMsgs.add(b);
		}

		return groupMsgs;

	}

	/**
	 * Returns all category 1 rows newest first, including msg_type, with no unread count attached.
	 */
	public List<HistoryChatBean> getRecentSystemMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		List<HistoryChatBean> systemList = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setmType(cursor.getString(cursor
										.getColumnIndex("msg_type")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from],m.[msg_type] from im_msg_his m where m.msg_cate = '1' " +
								" order by msg_time desc",
						null);

		return systemList;

	}
	
	/**
	 * Same as getRecentSystemMsg but limited to the single newest row, so the list holds one entry
	 * or none.
	 */
	public List<HistoryChatBean> getSingleSystemMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		List<HistoryChatBean> systemList = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setmType(cursor.getString(cursor
										.getColumnIndex("msg_type")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from],m.[msg_type] from im_msg_his m where m.msg_cate = '1' " +
								" order by msg_time desc limit 0,1",
						null);

		return systemList;

	}

	/**
	 * Returns the newest category 1 row, if any, with its noticeSum set from im_notice rows of
	 * status 1 and type 2 from the same sender.
	 */
	public List<HistoryChatBean> getNewsSystemMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<HistoryChatBean> systemList = new ArrayList<HistoryChatBean>();

		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from] from im_msg_his m where m.msg_cate='1' order by msg_time desc limit 0,1 ",
						null);
		for (HistoryChatBean b : list) {
			int count = st
					.getCount(
							"select _id from im_notice where status=? and type=? and notice_from=?",
							new String[] { "" + 1, "" + 2, b.getFrom() });
			b.setNoticeSum(count);
			systemList.add(b);
		}

		return systemList;
	}

	/**
	 * Returns the newest row from categories 2, 3 or 4, if any, with a status 1, type 2 im_notice
	 * count for its sender.
	 */
	public List<HistoryChatBean> getNewsMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<HistoryChatBean> systemList = new ArrayList<HistoryChatBean>();

		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from] from im_msg_his m where m.msg_cate in('2','3','4') order by msg_time desc limit 0,1 ",
						null);
		for (HistoryChatBean b : list) {
			int count = st
					.getCount(
							"select _id from im_notice where status=? and type=? and notice_from=?",
							new String[] { "" + 1, "" + 2, b.getFrom() });
			b.setNoticeSum(count);
			systemList.add(b);
		}

		return systemList;
	}

	/**
	 * Returns each sender's newest category 5 message with msg_source 0, msg_isfriend 1 and
	 * msg_isreceived 0, newest first, unlike getFriendLastMsg, which sorts ascending and filters
	 * on msg_isfriend 0.
	 */
	public List<HistoryChatBean> getUnFriendLastMsg() {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<HistoryChatBean> friendMsgs = new ArrayList<HistoryChatBean>();

		// Location and gender are mapped here as well, matching the columns getHelpMsg reads.
		List<HistoryChatBean> list = st
				.queryForList(
						new RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor,
									int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor
										.getString(cursor
												.getColumnIndex("msg_content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getString(cursor
										.getColumnIndex("msg_time")));
								notice.setmCate(cursor.getInt(cursor
										.getColumnIndex("msg_cate")));
								notice.setAvatar(cursor.getString(cursor
										.getColumnIndex("msg_avatar")));
								notice.setNickname(cursor.getString(cursor
										.getColumnIndex("msg_nickname")));

								notice.setLat(cursor.getDouble(cursor
										.getColumnIndex("msg_lat")));
								notice.setLng(cursor.getDouble(cursor
										.getColumnIndex("msg_lng")));
								notice.setGender(cursor.getInt(cursor
										.getColumnIndex("msg_gender")));

								return notice;
							}
						},
						"select m.[_id],m.[msg_content],m.[msg_cate],m.[msg_time],m.[msg_from],m.[msg_avatar],m.[msg_nickname],m.[msg_lat],m.[msg_lng],m.[msg_gender] from im_msg_his m join " +
								"(select msg_from,max(msg_time) as time from im_msg_his where msg_cate = '5' and msg_source = '0' and msg_isfriend = '1' and msg_isreceived = '0' group by msg_from) as tem " +
								" on " +
								" tem.time=m.msg_time and tem.msg_from=m.msg_from group by tem.msg_from order by msg_time desc",
						null);
		// Each summary gets its sender's type 3 unread count before it is added to the result.
		for (HistoryChatBean b : list) {
			int count = st
					.getCount(
							"select _id from im_notice where status=? and type=? and notice_from=?",
							new String[] { "" + 1, "" + 3,
									b.getFrom() });
			b.setNoticeSum(count);
			friendMsgs.add(b);
		}

		return friendMsgs;
	}

	/**
	 * Removes one-to-one rows through deleteByField on msg_time with the given value, so the time
	 * string serves as the row key here; rows sharing that time are all matched.
	 */
	public int deleteMsgByTime(String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByField("im_msg_his", "msg_time", time);
	}

	/**
	 * Removes one-to-one rows through deleteByField on msg_type, across all senders.
	 */
	public int deleteMsgByType(String type) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByField("im_msg_his", "msg_type", type);
	}

	/**
	 * Deletes every one-to-one row sent to or from the given user in any category, a wider match
	 * than getMessageListByFrom, which reads only category 5.
	 */
	public int deleteMsgByFromTo(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition("im_msg_his", "msg_from=? or msg_to=?",
				new String[] { from, from });
	}

	/**
	 * Deletes category 5 one-to-one rows whose msg_time is below the given value; the value is
	 * bound as a string, so the comparison follows SQLite's rules for the column's stored type.
	 */
	public int delMsgItem(String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition("im_msg_his",
				"msg_time < ? and msg_cate = 5", new String[] { time });
	}

	/**
	 * Deletes every group-table row with msg_time below the given value, with no category or group
	 * filter.
	 */
	public int delGrpMsgItem(String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition("im_msg_grp_his", "msg_time < ? ",
				new String[] { time });
	}
}
