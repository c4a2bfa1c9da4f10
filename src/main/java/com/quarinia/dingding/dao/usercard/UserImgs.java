/*
 * Wraps a user's picture list; getList returns the same list, which starts empty rather than null.
 */
package com.quarinia.dingding.dao.usercard;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class UserImgs extends BaseModel {

	private static final long serialVersionUID = 1L;
	private List<UserImg> list = new ArrayList<UserImg>();

	public List<UserImg> getList() {
		return list;
	}
}
