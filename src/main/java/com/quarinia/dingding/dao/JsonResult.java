/*
 * Generic reply envelope read through getters: code, message (returned by getErrorMessage) and
 * data of type T. toString writes the object back as JSON through the shared JSONParser.
 */
package com.quarinia.dingding.dao;

import com.quarinia.ddlib.net.JSONParser;

/**
 * The server's reply: {"code":1001,"message":"...","data":...}.
 */
public class JsonResult<T> {

	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getErrorMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	/**
	 * The reply as JSON text.
	 */
	@Override
	public String toString() {
		return JSONParser.getInstance().toJson(this);
	}
}
