package com.evtavik.entity;

/**
 * Success receives one value of type T, despite its parameter name. Exception receives a message
 * string.
 */
public interface IRequestCallBack<T> {
	//返回成功
	void Success(T list);
	void Exception(String string);
}
