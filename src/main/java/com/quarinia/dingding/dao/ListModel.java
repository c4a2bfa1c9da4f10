package com.quarinia.dingding.dao;

/**
 * Holds a reply whose data is a JSON array.
 */
public class ListModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String message;
	private Object[] list;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setList(Object[] list) {
		this.list = list;
	}
}
