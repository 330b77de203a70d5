/*
 * Checks the device authorization behind the home screen's money tile. The device id is set
 * through Settings.Secure before sign-in. Tapping the tile offers to apply, confirming appends an
 * application to the server's authorizations array, and a second tap shows only a pending notice.
 * tapMoney and message are package-visible static helpers.
 */
package com.evtavik.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.stub.StubServer;
import com.evtavik.view.DialogView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The money tile asks the device check; the stand-in never authorizes, it records applications. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

	private static final String IMEI = "867530029999999";

	/** Taps the money tile and waits for the dialog that answers it. */
	static Dialog tapMoney(IndexActivity home) {
		// Keeps the dialog shown before the tap, so the wait ends only on a new DialogView and not
		// on one left over.
		Dialog before = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.iv_money).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DialogView);
		return ShadowDialog.getLatestDialog();
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	private IndexActivity home(String uId) {
		TestSupport.server();
		// This ANDROID_ID value is what the application must send as imei in its request.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
		TestSupport.signIn(uId);
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	@Test
	public void unauthorizedDeviceAppliesThenShowsPendingTips() {
		IndexActivity home = home("SH10001");
		Dialog offer = tapMoney(home);
		assertEquals("该设备尚未授权,是否申请授权?", message(offer));
		offer.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogView && ShadowDialog.getLatestDialog() != offer);
		assertEquals("授权申请已提交,请等待审核!", message(ShadowDialog.getLatestDialog()));
		// Index 1 is read because the new application is expected to follow one entry already in
		// the array.
		JsonObject applied = StubServer.get().data().getAsJsonArray("authorizations").get(1).getAsJsonObject();
		assertEquals("SH10001", applied.get("uId").getAsString());
		assertEquals(IMEI, applied.get("imei").getAsString());

		Dialog tips = tapMoney(home);
		assertEquals("您的设备授权申请已提交,正在审核中,请耐心等待!", message(tips));
		tips.findViewById(R.id.confirm_btn).performClick();
		// Confirming the pending notice starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
