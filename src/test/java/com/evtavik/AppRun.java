/*
 * Runs the app under Robolectric without assertions. It resets state via TestSupport.server and
 * launches the package's launcher activity. It then loops: it prints the visible text of the
 * current screen, advances the main looper three seconds, and builds whatever activity that screen
 * started. The loop ends at the first screen that starts nothing. Printing walks the view tree
 * depth-first.
 */
package com.evtavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity with the
 * stand-in backend running, follows the screens it opens by itself, and prints the screen it
 * reaches. Not part of the test suite; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// Resets the backend and app singletons before any activity reads them.
		TestSupport.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher match; with no match, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		while (true) {
			print(activity);
			// Three seconds of looper time lets delayed posts within that window run before
			// checking for a started activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Only the newest activity's started intent is checked, and screens that keep starting
			// each other keep the loop going with no bound.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				return;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// A hint is printed, in brackets, only when the text is empty.
			if (text.length() > 0) {
				System.out.println("   " + text);
			} else if (hint != null) {
				System.out.println("   [" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
