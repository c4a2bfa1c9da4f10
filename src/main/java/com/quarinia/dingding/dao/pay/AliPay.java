package com.quarinia.dingding.dao.pay;

import com.quarinia.dingding.dao.BaseModel;

/**
 * The reply of /order/create. Nothing reads it yet.
 */
public class AliPay extends BaseModel {

	private static final long serialVersionUID = 1L;

}
