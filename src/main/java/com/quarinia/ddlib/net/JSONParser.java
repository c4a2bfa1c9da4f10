/*
 * Lazily created singleton around one Gson instance, so all callers share the same parser and
 * serializer. getInstance is synchronized so that two threads cannot create two instances.
 */
package com.quarinia.ddlib.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson 解析 JSON 的单例
 */
public class JSONParser {

	private static JSONParser sInstance;

	private Gson mGson = new Gson();

	private JSONParser() {
	}

	public static synchronized JSONParser getInstance() {
		if (sInstance == null) {
			sInstance = new JSONParser();
		}
		return sInstance;
	}

	/** 把 JSON 文本解析成 type 表示的类型（可带泛型参数） */
	public Object parser(String json, Type type) {
		// Returns Object, so the caller casts. A Type built with Gson's TypeToken can carry
		// generic arguments.
		return mGson.fromJson(json, type);
	}

	public <T> T parser(Class<T> clazz, JsonElement json) {
		return mGson.fromJson(json, clazz);
	}

	public <T> T parser(JsonElement json, Class<T> clazz) {
		return mGson.fromJson(json, clazz);
	}

	public String toJson(Object object) {
		return mGson.toJson(object);
	}
}
