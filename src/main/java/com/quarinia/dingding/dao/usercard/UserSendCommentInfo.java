package com.quarinia.dingding.dao.usercard;

import com.quarinia.dingding.dao.BaseModel;

/**
 * The reply to a sent comment; the card only needs it to arrive.
 */
public class UserSendCommentInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

}
