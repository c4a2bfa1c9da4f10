/*
 * Serializable batch of chat history holding a total count, the items and a timestamp. Unlike the
 * paged result beans here, list starts null, so check it before iterating.
 */
package com.quarinia.dingding.dao.im;

import java.io.Serializable;
import java.util.List;

public class HistoryMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	private int totalsize;
	private List<HistoryMessageItem> list;
	private long timestamp;
	public int getTotalsize() {
		return totalsize;
	}
	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}
	public List<HistoryMessageItem> getList() {
		return list;
	}
	public void setList(List<HistoryMessageItem> list) {
		this.list = list;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
