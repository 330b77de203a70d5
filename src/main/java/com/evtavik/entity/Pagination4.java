package com.evtavik.entity;

import java.io.Serializable;

/**
 * Like Pagination3, with one result of type T instead of a list.
 */
public class Pagination4<T> implements Serializable {

	private String status;
	private String message;
	private T result;

	public T getResult() {
		return result;
	}

	/**
	 * True only when status is exactly "0".
	 */
	public boolean Success() {
		return "0".equals(status);
	}
}
