/*
 * Tests the scanning screen without a real camera. Robolectric's camera shadow is handed NV21
 * preview frames, built by drawing a QR code from EncodingHandler into the luminance plane.
 * surfaceReady fires the preview surface callbacks and pulls the opened camera out of the
 * activity's private field. Only after that can frames be pushed, and the activity then decodes
 * them, sets its result and finishes. Results are fed back to the payment and card activation
 * screens to check how each fills its field.
 */
package com.evtavik.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.page.MerchantCardActivateActivity;
import com.evtavik.page.PaymentActivity;
import com.evtavik.utils.EncodingHandler;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Scanning: the camera shadow stands in for the device and is handed NV21 preview frames. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final int W = 640, H = 480;// ShadowCamera's default preview size

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.signIn("SH10001");
	}

	@Test
	public void qrFrameFillsPaymentMemberIdAndActivationCardNumber() throws Exception {
		Activity payment = Robolectric.buildActivity(PaymentActivity.class,
				new Intent().putExtra("money", "12.00")).setup().get();
		// Payment keeps the part after the "HY:" prefix, while activation takes the plain card
		// number whole.
		assertEquals("10086001", scanFrom(payment, R.id.iv_scan, "HY:10086001", R.id.et_member_id));

		Activity activate = Robolectric.buildActivity(MerchantCardActivateActivity.class).setup().get();
		assertEquals("6100000000000001", scanFrom(activate, R.id.iv_scan, "6100000000000001", R.id.et_member_card));
	}

	@Test
	public void frameWithoutCodeIsPassedOverAndBackCancels() throws Exception {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capture = controller.get();
		ShadowCamera camera = shadowOf(surfaceReady(capture));
		assertTrue(camera.isPreviewing());
		// An all-white frame of 640 × 480 × 3 / 2 = 460800 bytes holds no code and must not end
		// the scan; the next frame with a code does.
		byte[] blank = new byte[W * H * 3 / 2];
		Arrays.fill(blank, (byte) 0xff);
		camera.invokePreviewCallback(blank);
		camera.invokePreviewCallback(frame("QJ:880012345678"));
		TestSupport.waitFor(capture::isFinishing);
		// The decoded text comes back whole, prefix included, under the result extra; what to keep
		// is left to the calling screen.
		assertEquals("QJ:880012345678", shadowOf(capture).getResultIntent().getStringExtra("result"));

		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		camera = shadowOf(surfaceReady(controller.get()));
		// Back cancels with RESULT_CANCELED, and destroying the activity must release the camera.
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		controller.pause().stop().destroy();
		assertTrue(camera.isReleased());
	}

	/** Taps the screen's scan button, shows the QR code to the camera, hands the answer back. */
	private static String scanFrom(Activity screen, int button, String text, int field) throws Exception {
		screen.findViewById(button).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
		shadowOf(surfaceReady(capture)).invokePreviewCallback(frame(text));
		TestSupport.waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(screen).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	/** The preview surface comes up; returns the camera the screen opened. */
	private static Camera surfaceReady(CaptureActivity capture) throws Exception {
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// Callbacks are copied to an array before being called, so a callback that changes the
		// holder's list does not disturb the loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		// The camera is only reachable through the private field named camera, so renaming that
		// field breaks this helper.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(capture);
	}

	/** An NV21 preview frame whose Y plane holds the QR code that EncodingHandler drew. */
	private static byte[] frame(String text) throws Exception {
		Bitmap qr = EncodingHandler.createQRCode(text, 300);
		int[] pixels = new int[300 * 300];
		qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		// Every luma byte starts white, and every interleaved chroma byte after the first W × H is
		// set to 128, the neutral value.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Copies the low byte of each ARGB pixel, its blue channel, which for a black and
				// white code is its brightness. The offsets centre 300 × 300 in 640 × 480: (640 -
				// 300) / 2 = 170 and (480 - 300) / 2 = 90.
				nv21[(y + 90) * W + x + 170] = (byte) (pixels[y * 300 + x] & 0xff);
			}
		}
		return nv21;
	}
}
