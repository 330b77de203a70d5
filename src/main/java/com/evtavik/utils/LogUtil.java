/*
 * Each level joins its parts with no separator, so callers add their own spacing; "IMEI withheld:
 * " and "denied" log as "IMEI withheld: denied".
 */
package com.evtavik.utils;

import android.util.Log;

/**
 * Logging: the parts of a message are joined.
 */
public class LogUtil {

	public static void d(String tag, Object... msgs) {
		Log.d(tag, join(msgs));
	}

	public static void i(String tag, Object... msgs) {
		Log.i(tag, join(msgs));
	}

	public static void e(String tag, Throwable e, Object... msgs) {
		Log.e(tag, join(msgs), e);
	}

	private static String join(Object... msgs) {
		StringBuilder sb = new StringBuilder();
		for (Object msg : msgs) {
			// A null part is appended as the text null.
			sb.append(msg);
		}
		return sb.toString();
	}
}
