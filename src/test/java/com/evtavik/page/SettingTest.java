package com.evtavik.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.manager.LoginManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: settings shows the version; log out leaves home for the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void logOutClosesHomeAndOpensLogin() {
		TestSupport.server();
		TestSupport.signIn("SH10001");
		LoginManager login = ComponentEngine.getInstance().getComponent(LoginManager.class);
		login.setIsLogin(true);
		login.saveUseridAndUserPWD("SH10001|123456");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.ll_setting).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertEquals("V1.0", IndexTest.text(settings, R.id.tv_version));
		assertEquals("设置", IndexTest.text(settings, R.id.tv_title));

		IndexTest.clickText(settings, "注销登录");
		assertTrue(settings.isFinishing());
		assertEquals(1, shadowOf(settings).getResultCode());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isLogin());
		assertEquals("", login.getUseridAndUserPWD());
		assertNull(SystemInfo.getInstance().getUserInfo());
		shadowOf(home).receiveResult(open, shadowOf(settings).getResultCode(), null);
		assertTrue(home.isFinishing());
	}
}
