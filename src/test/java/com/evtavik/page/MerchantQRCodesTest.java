package com.evtavik.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: the merchant's sign-up QR code and its share button. */
@RunWith(RobolectricTestRunner.class)
public class MerchantQRCodesTest {

	static final String LINK = "http://wx.merchant.example/UserCenter/Reg.aspx?uid=SH10001";

	@Test
	public void showsMerchantQrAndSharesLink() throws Exception {
		TestSupport.server();
		TestSupport.signIn("SH10001");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.iv_qrcode).performClick();
		MerchantQRCodesActivity a = Robolectric
				.buildActivity(MerchantQRCodesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("组织编号:SH10001", IndexTest.text(a, R.id.user_id));
		assertEquals("组织名称:星河便利店", IndexTest.text(a, R.id.user_name));
		assertEquals("商户二维码", IndexTest.text(a, R.id.tv_title));

		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcodes)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals(LINK, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

		View share = a.findViewById(R.id.btn_iv_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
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
		assertEquals("", IndexTest.text(a, R.id.user_id));
	}
}
