package com.evtavik.entity;

/**
 * Success receives one value of type T. Exception receives a message string.
 */
public interface IRequestCallBack<T> {
	//返回成功
	void Success(T result);
	void Exception(String errorMsg);
}
