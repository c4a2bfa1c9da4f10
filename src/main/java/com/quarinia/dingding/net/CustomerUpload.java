/*
 * Upload form of CustomerHttpRequest: it always uses HttpUpload and attaches one file stream under
 * filekey, with its filename and type, before the request runs. Response handling is inherited
 * unchanged. The shorter constructor passes no form parameters.
 */
package com.quarinia.dingding.net;

import android.content.Context;

import com.quarinia.ddlib.net.HttpMethod;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class CustomerUpload extends CustomerHttpRequest {

	public CustomerUpload(Context context, TaskMethod taskMethod, IRequestCallback listener, String filekey,
			String filename, InputStream file, Class<?> clazz, JSONObject postData, String type) {
		this(context, taskMethod, listener, null, filekey, filename, file, clazz, postData, type);
	}

	public CustomerUpload(Context context, TaskMethod taskMethod, IRequestCallback listener, Map<String, String> data,
			String filekey, String filename, InputStream file, Class<?> clazz, JSONObject postData, String type) {
		super(HttpMethod.HttpUpload, data, clazz, context, taskMethod, listener, postData);
		this.uploadFile(filekey, filename, file, type);
	}
}
