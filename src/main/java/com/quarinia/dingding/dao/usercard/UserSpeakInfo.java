/*
 * Three read-only strings of one status: tag type, keyword and description text. The tag codes are
 * the same as in SendMatchItem.
 */
package com.quarinia.dingding.dao.usercard;

import com.quarinia.dingding.dao.BaseModel;

/**
 * A user's latest status.
 */
public class UserSpeakInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String tagtype;//1 供应 2 求购 3 约会 4 问答
	private String keyword;
	private String description;

	public String getTagtype() {
		return tagtype;
	}
	public String getKeyword() {
		return keyword;
	}
	public String getDescription() {
		return description;
	}
}
