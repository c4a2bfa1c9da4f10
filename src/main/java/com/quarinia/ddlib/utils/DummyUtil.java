package com.quarinia.ddlib.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 调试开关：打开时请求不走网络，而以为该 URL 保存的接口文本作为返回。应用中关闭。
 */
public class DummyUtil {

	private static final boolean DEBUG = false;

	/** URL 对应的接口文本 */
	private static final Map<String, String> sApiStrings = new HashMap<String, String>();

	public static boolean isDebug() {
		return DEBUG;
	}

	public static String getApiString(String url) {
		return sApiStrings.get(url);
	}
}
