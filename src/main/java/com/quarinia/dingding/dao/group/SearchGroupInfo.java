/*
 * One page of group search results. totalsize is set on its own, so it can differ from
 * list.size(); list starts empty, but setList accepts null.
 */
package com.quarinia.dingding.dao.group;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupInfo extends BaseModel {

	private static final long serialVersionUID = 7382711608537220902L;
	private int totalsize;
	private List<GroupInfo> list = new ArrayList<GroupInfo>();
	public int getTotalsize() {
		return totalsize;
	}
	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}
	public List<GroupInfo> getList() {
		return list;
	}
	public void setList(List<GroupInfo> list) {
		this.list = list;
	}
	
}
