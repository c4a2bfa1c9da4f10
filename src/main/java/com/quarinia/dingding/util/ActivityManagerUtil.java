package com.quarinia.dingding.util;

import android.app.Activity;

import com.quarinia.dingding.ui.CustomerApp;

/**
 * 把 Activity 登记到 CustomerApp 的 Activity 列表
 */
public class ActivityManagerUtil {

	public static void addActivity(Activity activity) {
		CustomerApp.getInstance().addActivity(activity);
	}
}
