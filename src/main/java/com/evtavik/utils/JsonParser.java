/*
 * Wraps one shared Gson. json2Object casts to the caller's T, so passing a full generic Type keeps
 * payloads such as ResultEntity<T> typed.
 */
package com.evtavik.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转
 */
public class JsonParser {

	private static final Gson gson = new Gson();

	public static String object2Json(Object object) {
		return gson.toJson(object);
	}

	@SuppressWarnings("unchecked")
	public static <T> T json2Object(String json, Type type) {
		return (T) gson.fromJson(json, type);
	}
}
