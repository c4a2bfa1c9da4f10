/*
 * Constant debug switch: isDebug always returns false and getApiString always returns null.
 */
package com.quarinia.ddlib.utils;

/**
 * 调试开关：打开时请求不走网络，而以为该 URL 保存的接口文本作为返回。应用中关闭。
 */
public class DummyUtil {

	private static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}

	/** URL 对应的接口文本：应用中没有保存任何文本 */
	public static String getApiString(String url) {
		return null;
	}
}
