/*
 * Shows the settings screen: the header title, the app version read from DeviceManager, and a
 * log-out action. Logging out clears the session through LoginManager, opens LoginActivity,
 * returns result code 1 and closes this screen. Automatic activity tracking is turned off in
 * onCreate, so page time is reported by hand in onResume and onPause under a fixed page name.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.manager.LoginManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.utils.DeviceManager;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {
	/**
	 * Passed to both onPageStart and onPageEnd; the two calls must use the same name so they pair
	 * up as one page visit.
	 */
	private final String mPageName = "SettingActivity";
	private Context mContext;
	private LoginManager loginManager;

	private HeaderBarView headerBar;

	private LinearLayout ll_record;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		mContext = this;

		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		// Fetched once from the ComponentEngine registry here, because onLogOutClick relies on it.
		loginManager = ComponentEngine.getInstance().getComponent(LoginManager.class);
		initView();

	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that call set.
	 */
	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);

		headerBar.setTitle(getString(R.string.menu_item2_title));
		tv_version = (TextView) findViewById(R.id.tv_version);
		DeviceManager device = ComponentEngine.getInstance().getComponent(DeviceManager.class);
		// The version is shown with a "V" prefix, so version "1.2.0" displays as "V1.2.0".
		tv_version.setText("V" + device.getAppVersion());
	}

	/**
	 * The public (View) signature is the form an android:onClick layout attribute requires.
	 */
	public void onLogOutClick(View view) {
		loginManager.logOut();
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		// Result code 1 with no data lets a caller that used startActivityForResult detect the
		// log-out. finish() removes settings from the back stack.
		setResult(1, null);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
