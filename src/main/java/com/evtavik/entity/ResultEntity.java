package com.evtavik.entity;

import java.io.Serializable;

/**
 * A named-service answer: status "1" is success; msg explains a refusal. Some services put their
 * payload in data, others in result.
 */
public class ResultEntity<T> implements Serializable {

	private String status;
	private String msg;
	private T data;
	private T result;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public T getResult() {
		return result;
	}

	public boolean Success() {
		return "1".equals(status);
	}
}
