/*
 * A process-wide singleton that other classes, such as the http client and DeviceManager, read for
 * the context. Nothing is filled until callers use the setters, so getContext and getUserInfo
 * return null before then.
 */
package com.evtavik.sys;

import android.app.Activity;
import android.content.Context;

import com.evtavik.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * System information: one shared instance holding the application context, the develop mode, the signed-in
 * merchant and the activities of one flow.
 */
public class SystemInfo {

	public enum DevelopMode {
		Develop, Publish
	}

	private static final SystemInfo instance = new SystemInfo();

	private Context context;
	private DevelopMode currentDevelopMode = DevelopMode.Develop;
	private UserInfo userInfo;
	/**
	 * The list keeps strong references until clearActivity, which finishes each registered
	 * activity and then empties the list. An activity that closes some other way stays listed
	 * until that call.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private SystemInfo() {
	}

	public static SystemInfo getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCurrentDevelopMode(DevelopMode developMode) {
		this.currentDevelopMode = developMode;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭已登记的Activity
	 */
	public void clearActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
