/*
 * Flat chat message payload whose public fields Gson fills by matching JSON names.
 */
package com.quarinia.dingding.dao.im;

import com.google.gson.Gson;

public class JsonMessage {

	public int source;
	public String mtype;
	public String nick;
	public String avatar;
	public float lat;
	public float lng;
	public String gender;
	public long time;
	public String group_avatar;
	public String body;
	public String title;
	public long syn;
	public static JsonMessage parse(String data) {
		JsonMessage info = new JsonMessage();
		Gson gson = new Gson();
		// The instance made above is discarded. Gson returns null for null or empty input and
		// throws on malformed JSON.
		info = gson.fromJson(data, JsonMessage.class);
		return info;
	}
}
