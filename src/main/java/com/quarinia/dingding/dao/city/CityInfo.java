/*
 * Region code and name that a LetterAdapter can list through ILetterAble. getLetter returns null
 * for every instance, so all cities report the same letter.
 */
package com.quarinia.dingding.dao.city;

import com.quarinia.dingding.dao.BaseModel;
import com.quarinia.dingding.ui.userinfo.adapter.LetterAdapter;

public class CityInfo extends BaseModel implements LetterAdapter.ILetterAble {

	private static final long serialVersionUID = 1L;
	private String regioncode;
	private String regionname;

	public String getRegioncode() {
		return regioncode;
	}
	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}
	public String getRegionname() {
		return regionname;
	}
	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	/**
	 * Regions carry no pinyin, so a city has no letter.
	 */
	@Override
	public String getLetter() {
		return null;
	}
}
