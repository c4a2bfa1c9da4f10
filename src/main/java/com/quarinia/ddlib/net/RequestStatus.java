/*
 * Adds library status codes 9 to 12 next to Apache's HTTP status constants, all below any real
 * HTTP code.
 */
package com.quarinia.ddlib.net;

import org.apache.http.HttpStatus;

public class RequestStatus implements HttpStatus {

	public static final int SC_USER_CANCEL = 9;

	public static final int SC_NET_ERROR = 10;

	public static final int SC_JSON_ERROR = 11;
	
	public static final int SC_TIMEOUT = 12;
}
