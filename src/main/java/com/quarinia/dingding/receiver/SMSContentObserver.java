package com.quarinia.dingding.receiver;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarinia.dingding.util.SoundManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the newest inbox rows on each change and posts at most one code per instance.
 */
public class SMSContentObserver extends ContentObserver {

    private Activity mActivity = null;
    private static final String mPhoneNumber = ""; // 短信地址
    public static final String TAG = "SMSContentObserver";
    private Handler mHandler;

    public static final String SMS_URI_INBOX = "content://sms/inbox";
    private int MSG_OUTBOXCONTENT = 2;
    boolean isFind = false;

    public SMSContentObserver(Activity activity, Handler handler) {
        // Passing the handler makes onChange run on that handler's thread.
        super(handler);
        this.mActivity = activity;
        this.mHandler = handler;
        this.isFind = false;

        SoundManager.getInstance(mActivity);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!selfChange) {
            // 从数据库中读取收件箱最近的5条短信
            Cursor cursor = mActivity.managedQuery(
                    Uri.parse(SMS_URI_INBOX),
                    new String[]{"_id", "address", "body", "read"},
                    "", null, "date desc limit 5");

            // isFind stops all further reports once a code has been posted.
            if (null == cursor || cursor.isClosed() || isFind) {
                return;
            }
            while (cursor.getCount() > 0 && cursor.moveToNext()) {
                ContentValues values = new ContentValues();

                String smsbody = cursor.getString(cursor.getColumnIndex("body"));
                Log.i(TAG, "smsbody received");
                String regEx = "([0-9]{6}).*我的微店";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(smsbody);

                if (m.find()) {
                    String smsContent = m.group(1);

                    // 获取read字段的值
                    Object object = cursor.getString(cursor.getColumnIndex("read"));
                    // 若该短信未被阅读
                    if (null != object && object.toString().equals("0")) {
                        values.put("read", "1"); // 更新已读
                        // 短信已阅读
                        this.mActivity.getContentResolver().update(
                                Uri.parse(SMS_URI_INBOX), values, " _id=?",
                                new String[]{
                                        "" + cursor.getInt(0)
                                });
                    }
                    // Set before posting so a later onChange cannot send a second code.
                    isFind = true;

                    Message message = new Message();
                    message.obj = smsContent;
                    mHandler.sendMessage(message);

                    SoundManager.playSoundByIndex(SoundManager.SOUND_INDEX_SHAKE_MATCH, -1, -1);

                    // Rows are sorted newest first, so this keeps the most recent matching
                    // message.
                    break;
                }
            }

            // From API 14 this managed cursor is left to the activity, because closing it by hand
            // can break the activity's later requery.
            if (Integer.valueOf(android.os.Build.VERSION.SDK) < 14) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
