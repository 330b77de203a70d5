/*
 * Drives the merchant QR screen the way a user reaches it. A stub server is started and a merchant
 * signed in, then the home screen's QR icon is tapped, and the activity is built from the intent
 * home started. On that screen it checks the organisation fields, the content encoded in the QR
 * image and the chooser intent the share button sends. A second case builds the screen with nobody
 * signed in and expects no image and a blank id.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evtavik.R;
import com.evtavik.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The merchant's sign-up QR code and its share button. */
@RunWith(RobolectricTestRunner.class)
public class MerchantQRCodesTest {

	/**
	 * Expected both inside the QR image and in the shared text; it ends with the signed-in
	 * organisation number SH10001.
	 */
	static final String LINK = "http://wx.merchant.example/UserCenter/Reg.aspx?uid=SH10001";

	@Test
	public void showsMerchantQrAndSharesLink() throws Exception {
		TestSupport.server();
		TestSupport.signIn("SH10001");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.iv_qrcode).performClick();
		// Built from the intent home actually started, so whatever extras home put on it reach the
		// screen under test.
		MerchantQRCodesActivity a = Robolectric
				.buildActivity(MerchantQRCodesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("组织编号:SH10001", text(a, R.id.user_id));
		assertEquals("组织名称:星河便利店", text(a, R.id.user_name));
		assertEquals("商户二维码", text(a, R.id.tv_title));

		// qrText reads the bitmap back, so this checks the encoded link itself, not merely that
		// some image was set.
		assertEquals(LINK, TestSupport.qrText((ImageView) a.findViewById(R.id.iv_qrcodes)));

		View share = a.findViewById(R.id.btn_iv_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// Sharing goes through a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT, which is unwrapped below.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
	}

	@Test
	public void signedOutShowsNoCode() {
		TestSupport.server();
		MerchantQRCodesActivity a = Robolectric.buildActivity(MerchantQRCodesActivity.class).setup().get();
		assertNull(((ImageView) a.findViewById(R.id.iv_qrcodes)).getDrawable());
		assertEquals("", text(a, R.id.user_id));
	}
}
