package com.evtavik.sys;

/**
 * 服务地址
 */
public class Environment {
	/** Base of the named-service calls: the service name is appended as the action. */
	public static final String SERVICE_API_URL = "http://service.example:9091/doPost.ashx?action=";
}
