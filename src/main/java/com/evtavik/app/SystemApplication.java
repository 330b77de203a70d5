/*
 * Runs once at app start, giving the SystemInfo singleton this Application as its context and
 * selecting Publish develop mode.
 */
package com.evtavik.app;

import android.app.Application;

import com.evtavik.sys.SystemInfo;

public class SystemApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		//系统信息
		SystemInfo systemInfo = SystemInfo.getInstance();
		systemInfo.setContext(this);
		systemInfo.setCurrentDevelopMode(SystemInfo.DevelopMode.Publish);
	}
}
