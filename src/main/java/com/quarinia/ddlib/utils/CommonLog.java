/*
 * Static logging switch: all four methods drop their messages until turnOn sets the flag, and
 * nothing clears it again. v and e use the fixed tag, and a null message is logged as "null".
 */
package com.quarinia.ddlib.utils;

import android.util.Log;

/**
 * 日志开关：turnOn 之后才输出
 */
public class CommonLog {

	private static final String TAG = "CommonLog";
	private static boolean sOn = false;

	public static void turnOn() {
		sOn = true;
	}

	public static void v(String msg) {
		if (sOn)
			Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (sOn)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (sOn)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (sOn)
			Log.e(TAG, String.valueOf(msg));
	}
}
