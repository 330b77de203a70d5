/*
 * A splash screen: it shows layout_welcome, then after a fixed delay opens IndexActivity or
 * LoginActivity, depending on LoginManager.isLogin. Page time is reported by hand in onResume and
 * onPause, because automatic activity tracking is turned off in onCreate. onDestroy empties the
 * handler's queue, so the delayed navigation does not run after the activity is gone.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evtavik.R;
import com.evtavik.manager.LoginManager;
import com.evtavik.sys.ComponentEngine;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

	private final String mPageName = "WelcomeActivity";
	private Context mContext;
	private LoginManager loginManager;
	/**
	 * Created while the activity is being built on the main thread, so the posted Runnable also
	 * runs on the main thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);
		mContext = this;

		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);

		// Assigned before the Runnable is posted; it is read only inside run().
		loginManager = ComponentEngine.getInstance().getComponent(LoginManager.class);

		// After 2000 ms, a logged-in user goes to the index with isAutoLogin true, others to
		// login. Finishing keeps Back from returning to this screen; leaving earlier cancels it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(loginManager.isLogin()){
					Intent intent = new Intent(WelcomeActivity.this, IndexActivity.class);
					intent.putExtra("isAutoLogin", true);
					startActivity(intent);
				}else{
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, 2000);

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

	@Override
	protected void onDestroy() {
		// A null token removes every pending Runnable and message of this handler. This happens
		// before super.onDestroy().
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
