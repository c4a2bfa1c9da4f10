/*
 * Holds three keyword strings of a user, one each for supply, purchase and other posts; UserDetail
 * holds one of these.
 */
package com.quarinia.dingding.dao.newfound;

import com.quarinia.dingding.dao.BaseModel;

public class KeyWords extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String sale;//供应
	private String buy;//求购
	private String other;//其他

	public String getSale() {
		return sale;
	}
	public String getBuy() {
		return buy;
	}
	public String getOther() {
		return other;
	}
}
