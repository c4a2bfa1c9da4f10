package com.quarinia.dingding.dao.newfound;

import com.quarinia.dingding.dao.BaseModel;

/**
 * One entry of the help key config: item is "name", "gender", "age" or "address".
 */
public class HelpKeyConfigItem extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String item;
	private String value;
	private int ispublic;//1 公开

	public String getItem() {
		return item;
	}
	public String getValue() {
		return value;
	}
	public int getIspublic() {
		return ispublic;
	}
}
