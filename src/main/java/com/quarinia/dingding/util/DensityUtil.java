/*
 * Reads the screen height in pixels from the context's current display metrics on each call.
 */
package com.quarinia.dingding.util;

import android.content.Context;

public class DensityUtil {

	private Context mContext;

	public DensityUtil(Context context) {
		mContext = context;
	}

	/** 屏幕高度（像素） */
	public int getScreenHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}
}
