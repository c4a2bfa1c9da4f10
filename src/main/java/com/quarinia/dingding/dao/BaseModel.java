package com.quarinia.dingding.dao;

import java.io.Serializable;

/**
 * Base of the models read from the server; Serializable so they can travel in a Bundle.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
