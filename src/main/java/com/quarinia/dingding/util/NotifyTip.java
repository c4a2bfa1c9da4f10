/*
 * Tracks two unread counts, instant messages and other notifications, in one lazily created shared
 * instance. Each setter and adjuster stores its count and then calls notifyLaucher, which
 * broadcasts the sum of both counts to the launcher for the app's badge.
 */
package com.quarinia.dingding.util;

import android.content.Intent;
import android.util.Log;

import com.quarinia.dingding.ui.CustomerApp;

public class NotifyTip {

    private static NotifyTip mTip;
    private int mCount = 0;
    private int mNotifyCount = 0;

    public static NotifyTip getInstance() {
        if (mTip == null) {
            mTip = new NotifyTip();
        }
        return mTip;
    }
    //外部通知数量
    public void setNotifyCount(int count) {
        mNotifyCount = count;
        notifyLaucher();
    }
    /**
     * @param count IM消息数量
     */
    //IM 通知数量
    public void setImTipCount(int count) {
        mCount = count;
        notifyLaucher();
    }

    /**
     * 通知launcher更新图标上的未读数字(IM消息 + 通知)
     */
    public void notifyLaucher() {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        intent.putExtra("android.intent.extra.update_application_component_name",
                "com.efuture.consumer/.ui.activity.regist.WelcomeActivity");
        Log.d("notify","im "+mCount);
        Log.d("notify","notify "+mNotifyCount);
        String count = null;
        // A zero sum sends a null text extra rather than "0". For example, 2 messages and 3
        // notifications send "5".
        if ((mCount + mNotifyCount) > 0)
            count = String.valueOf(mCount + mNotifyCount);
        intent.putExtra("android.intent.extra.update_application_message_text", count);
        // Any exception from sending is swallowed, so a failed update keeps the counts and raises
        // nothing.
        try {
            CustomerApp.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


    public void addOne() {
        mNotifyCount++;
        setNotifyCount(mNotifyCount);
    }

    public void remove() {
        mNotifyCount--;
        // Clamps at zero, so removing from an empty count leaves 0.
        mNotifyCount = Math.max(0, mNotifyCount);
        setNotifyCount(mNotifyCount);
    }
    public void clearNotify() {
        // Skips the broadcast when the count is already zero.
        if(mNotifyCount != 0){
            mNotifyCount = 0;
            setNotifyCount(mNotifyCount);
        }
    }

    public void removeIm(int count) {
        // Does nothing unless both values are positive. For example, 3 messages minus 5 clamps to
        // 0 rather than -2.
        if (mCount > 0 && count > 0) {
            mCount -= count;
            mCount = Math.max(0, mCount);
            setImTipCount(mCount);
        }
    }

    public int getCount() {
        return mCount;
    }
}
