/*
 * Checks whether the device runs API level 11 (Honeycomb) or later.
 */
package com.quarinia.ddlib.utils;

import android.os.Build;

public class SDKUtils {

	/** 系统版本是否为 3.0 (Honeycomb) 及以上 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
