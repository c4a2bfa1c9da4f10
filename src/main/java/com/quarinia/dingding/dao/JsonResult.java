package com.quarinia.dingding.dao;

import com.google.gson.Gson;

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
		return new Gson().toJson(this);
	}
}
