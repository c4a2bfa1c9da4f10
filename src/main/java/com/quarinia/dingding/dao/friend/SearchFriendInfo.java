/*
 * Search results as a list of FriendInfo that starts empty; getList returns the list itself, not a
 * copy.
 */
package com.quarinia.dingding.dao.friend;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private List<FriendInfo> list = new ArrayList<FriendInfo>();

	public List<FriendInfo> getList() {
		return list;
	}
}
