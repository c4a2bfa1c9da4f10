/*
 * Help key settings made of a mobile number, two contact fields and a list of HelpKeyConfigItem
 * entries. The list starts empty rather than null, and getItems returns that same list object, so
 * changes made through it stay in this object.
 */
package com.quarinia.dingding.dao.newfound;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class HelpKeyConfig extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String mobile;
	private String linkman1;
	private String linkman2;
	private List<HelpKeyConfigItem> items = new ArrayList<HelpKeyConfigItem>();

	public String getMobile() {
		return mobile;
	}
	public String getLinkman1() {
		return linkman1;
	}
	public String getLinkman2() {
		return linkman2;
	}
	public List<HelpKeyConfigItem> getItems() {
		return items;
	}
}
