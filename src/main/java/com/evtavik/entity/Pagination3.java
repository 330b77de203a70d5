/*
 * Serializable page of results of type T, with status, message, total and request code strings;
 * Success reports whether status equals "0".
 */
package com.evtavik.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pagination3<T> implements Serializable{
	
	private String status;
	private String message;
	private String total;

	private String requestcode;//请求类型
	/**
	 * Starts empty, so getResult is non-null unless setResult is given null.
	 */
	private List<T> result = new ArrayList<T>();
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String msg) {
		this.message = msg;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String totalpage) {
		this.total = totalpage;
	}
	public List<T> getResult() {
		return result;
	}
	public void setResult(List<T> data) {
		this.result = data;
	}
	public String getRequestcode() {
		return requestcode;
	}
	public void setRequestcode(String requestcode) {
		this.requestcode = requestcode;
	}

	/**
	 * Throws NullPointerException if status was never set.
	 */
	public boolean Success() {
		return status.equals("0");
	}
}
