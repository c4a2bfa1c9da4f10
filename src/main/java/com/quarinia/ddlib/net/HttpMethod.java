/*
 * Lists the request kinds a task can be constructed with.
 */
package com.quarinia.ddlib.net;

/**
 * http访问类型
 */
public enum HttpMethod {
	HttpGet, HttpPost, HttpDelete,HttpUpload
}
