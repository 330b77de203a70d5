/*
 * Exercises the login screen. Empty fields are refused before any request, wrong credentials show
 * the server's message, right ones open home and are remembered, and two back presses close the
 * screen. open builds a fresh LoginActivity and caches its two fields, so a second call sees what
 * the app kept from an earlier sign-in. signIn fills both fields and taps the login button by its
 * label.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.manager.LoginManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing in from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity activity;
	private EditText id;
	private EditText pwd;

	@Before
	public void setUp() {
		TestSupport.server();
		open();
	}

	private void open() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		id = activity.findViewById(R.id.et_login_id);
		pwd = activity.findViewById(R.id.et_login_pwd);
	}

	private void signIn(String user, String password) {
		id.setText(user);
		pwd.setText(password);
		IndexTest.clickText(activity, "商户登录");
	}

	@Test
	public void emptyFieldsShakeWithoutRequest() {
		signIn("", "123456");
		assertEquals("用户名不能为空", TestSupport.toast());
		// Only the empty field gets an animation, and no dialog is created because no request is
		// sent.
		assertNotNull(id.getAnimation());
		assertNull(pwd.getAnimation());
		signIn("SH10001", "");
		assertEquals("密码不能为空", TestSupport.toast());
		assertNotNull(pwd.getAnimation());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		signIn("SH10001", "654321");
		TestSupport.waitFor(() -> "密码错误，请重新输入".equals(TestSupport.toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A failed sign-in keeps the login flag off, starts no activity and closes the loading
		// dialog.
		assertFalse(ComponentEngine.getInstance().getComponent(LoginManager.class).isLogin());
		signIn("NOBODY", "123456");
		TestSupport.waitFor(() -> "用户名不存在".equals(TestSupport.toast()));
	}

	@Test
	public void rightPasswordGoesHomeAndIsRemembered() {
		signIn("SH10001", "123456");
		TestSupport.waitFor(() -> activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		// oId 100001 is the organization behind SH10001 in the server data, the same id the card
		// tests expect.
		assertEquals("100001", SystemInfo.getInstance().getUserInfo().oId);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, home).setup().get();
		assertEquals("用户名:星河便利店", text(index, R.id.tv_user_name));
		assertEquals("组织编号:SH10001", text(index, R.id.tv_user_id));

		// the next start signs in again with what was kept, and the id is filled in
		LoginManager login = ComponentEngine.getInstance().getComponent(LoginManager.class);
		assertTrue(login.isLogin());
		assertEquals("SH10001|123456", login.getUseridAndUserPWD());
		// Reopening the screen fills in the kept user id and moves focus to the password.
		open();
		assertEquals("SH10001", id.getText().toString());
		assertTrue(pwd.hasFocus());
	}

	@Test
	public void backTwiceQuits() {
		back();
		assertEquals("再按一次退出程序", TestSupport.toast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	private void back() {
		// Sends both down and up so the screen sees a full back press. The first press shows a
		// toast and the second finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
