package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which no registry serves: it takes the calls the screens make
 * and only logs them (in debug mode); nothing is collected or sent.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void openActivityDurationTrack(boolean track) {
		log("openActivityDurationTrack " + track);
	}

	public static void onPageStart(String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd " + page);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent " + eventId + " " + label);
	}

	private static void log(String message) {
		if (debugMode) {
			Log.d(TAG, message);
		}
	}
}
