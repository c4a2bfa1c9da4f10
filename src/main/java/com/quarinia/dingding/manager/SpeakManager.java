/*
 * Records chat messages in the im_speak_his table of the per-user database. It serves a chat
 * screen: one contact's messages in pages with the newest first, that contact's message count,
 * deletion of a contact's history, and the latest message per contact with a count of unread
 * notices from im_notice. Messages are keyed only by speak_from, so every query and delete selects
 * on that column. A static instance and DBManager are created lazily by getInstance, with the
 * database named from LoginUtils, and destroy clears both.
 */
package com.quarinia.dingding.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.db.SQLiteTemplate;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.StringUtils;

import java.util.List;

public class SpeakManager {
	private static SpeakManager speakManager = null;
	private static DBManager manager = null;

	private SpeakManager(Context context) {
		String databaseName = LoginUtils.getUserId(context);
		manager = DBManager.getInstance(context, databaseName);			
	}

	public static SpeakManager getInstance(Context context) {
		if (speakManager == null) {
			speakManager = new SpeakManager(context);
		}
		return speakManager;
	}

	public static void destroy() {
		speakManager = null;
		manager = null;
	}

	/**
	 * 保存发言内容
	 * 
	 * @param msg
	 *            要保存的消息体
	 * @return 插入记录的行id
	 */
	public long saveSpeakMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// 更新的数据封装成一个ContentValues
		ContentValues contentValues = new ContentValues();
		// 将消息中的内容、来源、类型和时间加入以便数据库保存
		if (!StringUtils.isEmpty(msg.getContent())) {
			contentValues.put("content", msg.getContent());
		}
		if (!StringUtils.isEmpty(msg.getFromSubJid())) {
			contentValues.put("speak_from", msg.getFromSubJid());
		}
		// speak_type holds getIsReceived and is read back through setIsReceived as an int.
		contentValues.put("speak_type", msg.getIsReceived());
		contentValues.put("speak_time", msg.getTime());
		// The result of insert is returned unchanged as the method's result.
		long result = st.insert("im_speak_his", contentValues);
		return result;

	}

	/**
	 * 查询与某人聊天记录
	 * 
	 * @param fromuser
	 *            要查询的对象
	 * @param pageNum
	 *            页码index
	 * @param pageSize
	 *            每页显示总数
	 * @return list 其中存储IMMessage
	 */
	public List<IMMessage> getMessageListByFrom(String fromuser, int pageNum, int pageSize) {
		List<IMMessage> listInfo = null;
		// A null or empty fromuser returns null rather than an empty list, so callers must check
		// for null.
		if (StringUtils.isEmpty(fromuser)) {
			listInfo = null;
		} else {
			// Paging is 1-based. For example, pageNum 2 with pageSize 15 gives offset 15, which
			// returns rows 16–30 of this contact's messages, newest first by speak_time.
			int fromIndex = (pageNum - 1) * pageSize;
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			listInfo = st
					.queryForList(
							new SQLiteTemplate.RowMapper<IMMessage>() {
								@Override
								public IMMessage mapRow(Cursor cursor, int index) {
									IMMessage msg = new IMMessage();
									msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
									msg.setFromSubJid(cursor.getString(cursor.getColumnIndex("speak_from")));
									msg.setIsReceived(cursor.getInt(cursor.getColumnIndex("speak_type")));
									msg.setTime(cursor.getString(cursor.getColumnIndex("speak_time")));
									return msg;
								}
							},
							"select content,speak_from, speak_type,speak_time from im_speak_his where speak_from=? order by speak_time desc limit ? , ? ",
							new String[] { fromuser + "", fromIndex + "", pageSize + "" });
		}
		return listInfo;

	}

	/**
	 * 获取与某人聊天记录总条数
	 * 
	 * @param object
	 *            要查询的用户对象
	 * @return i 聊天记录总条数
	 */
	public int getChatCountWithSb(String object) {
		int i = 0;
		if (!StringUtils.isEmpty(object)) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// getCount is given a full select. The chosen columns do not change how many rows
			// match speak_from.
			i = st.getCount("select _id,content,speak_from,speak_type  from im_speak_his where speak_from=?",
					new String[] { object + "" });
		}
		return i;
	}

	/**
	 * 删除与某人聊天记录
	 * 
	 * @param user
	 *            要删除的用户对
	 * @return 影响的总数
	 */
	public int delChatHisWithSb(String user) {
		int result = 0;
		if (!StringUtils.isEmpty(user)) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Deletes every message from this contact. A null or empty name deletes nothing and
			// returns 0.
			result = st.deleteByCondition("im_speak_his", "speak_from=?", new String[] { user + "" });
		}
		return result;
	}
	
	/**
	 * 查询最近联系人及其最后一条消息和未读通知数
	 * 
	 */
	public List<HistoryChatBean> getRecentContactsWithLastMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The subquery finds each speak_from's newest speak_time, and the join keeps messages with
		// exactly that time. The outer group by leaves one row per contact when several messages
		// share that time, and contacts are then sorted newest first. There are no bind arguments,
		// so null is passed.
		List<HistoryChatBean> list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<HistoryChatBean>() {

							@Override
							public HistoryChatBean mapRow(Cursor cursor, int index) {
								HistoryChatBean notice = new HistoryChatBean();
								notice.setId(cursor.getString(cursor.getColumnIndex("_id")));
								notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
								notice.setFrom(cursor.getString(cursor.getColumnIndex("speak_from")));
								notice.setNoticeTime(cursor.getString(cursor.getColumnIndex("speak_time")));
								return notice;
							}

						},
						"select m.[_id],m.[content],m.[speak_time],m.speak_from from im_speak_his  m join (select speak_from,max(speak_time) as time from im_speak_his group by speak_from ) as tem  on  tem.time=m.speak_time and tem.speak_from=m.speak_from group by tem.speak_from order by speak_time desc",
						null);
		// Runs one count query per contact for notices with status "1", type "3" and notice_from
		// equal to that contact, so the number of queries grows with the number of contacts.
		for(HistoryChatBean b : list){
			int count = st.getCount("select _id from im_notice where status=? and type=? and notice_from=?", new String[]{"1","3",b.getFrom()});
			b.setNoticeSum(count);
		}
		return list;
	}
}
