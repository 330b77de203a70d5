/*
 * Reads and writes one private preferences file named evtavik. Each write uses commit, so the
 * value is on disk when the call returns.
 */
package com.evtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "evtavik";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key reads as false.
		return preferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit blocks the calling thread until the write finishes, and its boolean result is not
		// returned.
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// A missing key reads as null here.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}
}
