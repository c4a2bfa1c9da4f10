/*
 * Value holder pairing button text, an integer key and a background resource id; only the text can
 * change after construction.
 */
package com.quarinia.dingding.widget.menu;

/**
 * Content, key and background resource of a menu button.
 */
public class MenuInfo {
	private String mstrContent;
	private int mkey;
	private int mRes;

	public MenuInfo(String content, int key, int resourceid) {
		this.mstrContent = content;
		this.mkey = key;
		this.mRes = resourceid;
	}

	public String getContent() {
		return mstrContent;
	}

	public void setContent(String st) {
		this.mstrContent = st;
	}

	public int getkey() {
		return mkey;
	}

	public int getBackground() {
		return mRes;
	}
}
