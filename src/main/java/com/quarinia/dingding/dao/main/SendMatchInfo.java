/*
 * Paged result bean for match items: a total count set separately from the list, and a list that
 * starts empty but can be replaced, even with null.
 */
package com.quarinia.dingding.dao.main;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SendMatchInfo extends BaseModel {

	private static final long serialVersionUID = -5150616232553952113L;
    private int totalsize;
    private List<SendMatchItem> list = new ArrayList<SendMatchItem>();
	public int getTotalsize() {
		return totalsize;
	}
	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}
	public List<SendMatchItem> getList() {
		return list;
	}
	public void setList(List<SendMatchItem> list) {
		this.list = list;
	}
    
}
