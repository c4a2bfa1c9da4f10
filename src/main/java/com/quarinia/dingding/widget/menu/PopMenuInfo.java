package com.quarinia.dingding.widget.menu;

public class PopMenuInfo {
	/**
	 * content will show in the button' title key will be the menu key;
	 *
	 */

	private String mstrContent;
	private int mkey;
	private int mRes;

	/**
	 * key is passed to OnMenuClickListener on click; resourceid becomes the button background.
	 */
	public PopMenuInfo(String content, int key, int resourceid) {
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
