/*
 * Adds the server's operation codes to RequestStatus; USER_LOGOUT triggers CustomerHttpRequest's
 * auto-login retry.
 */
package com.quarinia.dingding.net;

import com.quarinia.ddlib.net.RequestStatus;

/**
 * 服务器标准返回码
 */
public class HTTP_CODE extends RequestStatus {
	// 操作码
	public static final int ERROR_RETURN = 0;

	public static final int SUCCESS_RETURN = 1;

	public final static int USER_LOGOUT = 10000; // 用户未登录或登录已过期

}
