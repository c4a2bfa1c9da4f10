/*
 * Page of nearby users. totalsize is a separate count, not derived from list, and list starts as
 * an empty ArrayList until setList swaps it.
 */
package com.quarinia.dingding.dao.nearby;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class NearByInfo extends BaseModel{

	private static final long serialVersionUID = 1358902441698836265L;

	private int totalsize;

	private List<NearByUsersInfo> list = new ArrayList<NearByUsersInfo>();

	public int getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}

	public List<NearByUsersInfo> getList() {
		return list;
	}

	public void setList(List<NearByUsersInfo> list) {
		this.list = list;
	}
	
}
