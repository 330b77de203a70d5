/*
 * Checks the start-up path. The manifest's launch intent must name the welcome screen, which after
 * two seconds finishes and starts login, or home with an auto-login flag when a login is stored.
 * The tests advance the paused main looper by hand to place that handover in time. One test leaves
 * the splash early to show nothing is started afterwards.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.app.SystemApplication;
import com.evtavik.manager.LoginManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.view.DialogView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher opens the welcome screen, which hands over to login or, signed in, to home after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Launches the manifest's launcher activity and returns the screen it opens 2 s later. */
	private Intent launch() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SystemApplication);
		// Resolved from the manifest, so this also checks which activity is declared as the
		// launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evtavik");
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// At 1.8 s nothing has started; another 0.2 s reaches the 2 s mark, when welcome finishes
		// and hands over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void notSignedInGoesToLogin() {
		Intent next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Leaving with back and destroying the activity before the delay ends must cancel the
		// handover, so nothing is started even after the full 2 s.
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	@Test
	public void signedInGoesHomeAndSignsInAgain() {
		LoginManager login = ComponentEngine.getInstance().getComponent(LoginManager.class);
		// Stores the signed-in flag and the id and password joined by "|"; with these, launch goes
		// home instead of to login.
		login.setIsLogin(true);
		login.saveUseridAndUserPWD("SH10001|123456");
		Intent next = launch();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// The flag defaults to false here, so a missing extra fails.
		assertTrue(next.getBooleanExtra("isAutoLogin", false));
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogView); // the update check has answered
		// The user name is filled by signing in again with the stored id, SH10001.
		assertEquals("用户名:星河便利店", text(home, R.id.tv_user_name));
	}
}
