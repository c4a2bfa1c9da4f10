package com.quarinia.dingding.util;

public class StringUtils {

	/** null、空串或只有空白时为 true */
	public static boolean isEmpty(String str) {
		// trim strips only characters up to U+0020, so a full-width space counts as text.
		return str == null || str.trim().length() == 0;
	}
}
