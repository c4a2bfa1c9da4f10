/*
 * Saves, updates, deletes and counts rows of im_notice for the user currently logged in. Each call
 * builds a fresh template from DBManager.getInstance with LoginUtils.getUserId, so once the user
 * id changes, the next call already works on the new user's database.
 */
package com.quarinia.dingding.manager;

import android.content.ContentValues;
import android.content.Context;

import com.quarinia.dingding.dao.im.Notice;
import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.db.SQLiteTemplate;
import com.quarinia.dingding.util.LoginUtils;

/**
 * 未读通知（im_notice）：status 1 未读，0 已读。库随当前登录的用户。
 */
public class NoticeManager {
	private static NoticeManager noticeManager = null;

	private Context mContext;

	private NoticeManager(Context context) {
		// Only the application context is kept, because the singleton outlives whichever Activity
		// first asked for it.
		mContext = context.getApplicationContext();
	}

	public static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}

	private SQLiteTemplate template() {
		return SQLiteTemplate.getInstance(DBManager.getInstance(mContext, LoginUtils.getUserId(mContext)), false);
	}

	/**
	 * 保存一条通知，返回行id，失败时为-1
	 */
	public long saveNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("type", notice.getNoticeType());
		values.put("title", notice.getTitle());
		values.put("content", notice.getContent());
		values.put("notice_from", notice.getFrom());
		values.put("notice_time", notice.getNoticeTime());
		values.put("status", notice.getStatus());
		values.put("isfriend", notice.getIsfriend());
		return template().insert("im_notice", values);
	}

	/**
	 * 把来自from的通知都置为status（0为已读）
	 */
	public int updateStatusByFrom(String from, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		return template().update("im_notice", values, "notice_from=?", new String[] { from });
	}

	/**
	 * 删除和某人的全部通知
	 */
	public int delNoticeHisWithSb(String from) {
		return template().deleteByField("im_notice", "notice_from", from);
	}

	/**
	 * 删除早于time的通知，time与notice_time同为毫秒数的字符串
	 */
	public int delNoticeItem(String time) {
		// The test compares text, so it follows time order only when both strings have the same
		// number of digits; for example, "900" sorts after "1000".
		return template().deleteByCondition("im_notice", "notice_time < ?", new String[] { time });
	}

	/**
	 * 未读通知数；isfriend 0为好友、群和系统消息，1为陌生人
	 */
	public int getUnReadNoticeCount(int isfriend) {
		// The count comes from the cursor's row count; isfriend is turned into a string so it can
		// be bound as an argument.
		return template().getCount("select _id from im_notice where status=? and isfriend=?",
				new String[] { "1", "" + isfriend });
	}
}
