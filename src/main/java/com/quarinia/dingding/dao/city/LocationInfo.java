/*
 * A timestamp plus a list of cities. The list starts empty, and getList returns the list itself,
 * so a caller's changes alter this object.
 */
package com.quarinia.dingding.dao.city;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class LocationInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private long timestamp;
	private List<CityInfo> list = new ArrayList<CityInfo>();

	public long getTimestamp() {
		return timestamp;
	}
	public List<CityInfo> getList() {
		return list;
	}
}
