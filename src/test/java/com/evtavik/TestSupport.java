package com.evtavik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.entity.UserInfo;
import com.evtavik.http.httpcahe.HttpCaheManager;
import com.evtavik.stub.StubServer;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in backend in-process and gives each test a fresh app state. */
public final class TestSupport {

	/** The running stand-in with its data reloaded; no merchant signed in, no shared components. */
	public static StubServer server() {
		try {
			StubServer server = StubServer.start(Integer.getInteger("http.proxyPort", StubServer.DEFAULT_PORT));
			server.reset();
			SystemInfo.getInstance().setUserInfo(null);
			((Map<?, ?>) field(ComponentEngine.class, "components").get(ComponentEngine.getInstance())).clear();
			field(HttpCaheManager.class, "instance").set(null, null);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (requests run on real background threads). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Signs the stand-in's merchant in, as a successful login leaves it. */
	public static UserInfo signIn(String uId) {
		UserInfo user = new Gson().fromJson(StubServer.get().merchant(uId), UserInfo.class);
		SystemInfo.getInstance().setUserInfo(user);
		return user;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the main looper run a few frames, with time for answers from background threads. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			SystemClock.sleep(15);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The text of the QR code the image view shows. */
	public static String qrText(ImageView view) throws Exception {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
