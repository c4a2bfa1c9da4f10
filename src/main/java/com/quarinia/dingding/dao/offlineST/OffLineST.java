package com.quarinia.dingding.dao.offlineST;

/**
 * The offline messages timestamp kept in offline_mark.
 */
public class OffLineST {

	private String timestamp;

	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
