/*
 * Drives the voucher screen against the stub server: each test types or scans a code, taps search,
 * waits for the voucher panel, then reads the views and the server's vouchers array. setUp builds
 * a fresh server and signs in as SH10001 before the activity is created, so every test starts from
 * the same merchant and data. voucher reads the server's JSON directly, so edits the test makes to
 * it are what the screen sees on its next request.
 */
package com.evtavik.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.stub.StubServer;
import com.evtavik.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 券码查询与使用 */
@RunWith(RobolectricTestRunner.class)
public class ConsumeActivityTest {

	private StubServer server;
	private ConsumeActivity activity;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.signIn("SH10001");
		activity = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
	}

	@Test
	public void unusedVoucherIsShownInRedAndUsedOnce() {
		// An 11-digit code leaves search disabled, while the 12-digit codes passed to search
		// enable it.
		type("88001234567");
		assertFalse(view(R.id.tv_search).isEnabled());
		search("880012345678");
		assertEquals("DD20250601001", text(R.id.tv_order_no));
		assertEquals("13800138000", text(R.id.tv_order_phone));
		assertEquals("50.00", text(R.id.tv_voucher_amount));
		assertEquals("2099-12-31", text(R.id.tv_voucher_deadline));
		assertEquals("未消费", text(R.id.tv_status));
		assertEquals(activity.getColor(R.color.red), ((TextView) view(R.id.tv_status)).getCurrentTextColor());
		// After the lookup, search stays disabled even though the field still holds the 12-digit
		// code.
		assertFalse(view(R.id.tv_search).isEnabled());

		view(R.id.tv_submit).performClick();
		TestSupport.waitFor(() -> view(R.id.ll_result).getVisibility() == View.VISIBLE);
		assertEquals("券码 880012345678 使用成功", text(R.id.tv_result));
		assertEquals(View.GONE, view(R.id.ll_voucher).getVisibility());
		assertEquals("", text(R.id.et_voucher_code));
		// Status 2 in the server data is the state the second search shows in gray with submit
		// disabled.
		assertEquals(2, voucher("880012345678").get("status").getAsInt());

		search("880012345678");
		assertEquals("已使用", text(R.id.tv_status));
		assertEquals(activity.getColor(R.color.sa_gray_shop), ((TextView) view(R.id.tv_status)).getCurrentTextColor());
		assertFalse(view(R.id.tv_submit).isEnabled());
	}

	@Test
	public void voucherUsedElsewhereMeanwhileIsRefused() {
		search("880012345679");
		// Changes the server row after the screen has shown the voucher as unused, so only the
		// consume request sees it.
		voucher("880012345679").addProperty("status", 2);
		view(R.id.tv_submit).performClick();
		TestSupport.waitFor(() -> "该券码已使用，不能使用".equals(TestSupport.toast()));
		assertEquals(View.GONE, view(R.id.ll_voucher).getVisibility());
	}

	@Test
	public void unknownCodeToastsTheServersMessage() {
		type("999999999999");
		view(R.id.tv_search).performClick();
		TestSupport.waitFor(() -> "券码不存在，请核对后再试".equals(TestSupport.toast()));
		assertEquals(View.GONE, view(R.id.ll_voucher).getVisibility());
	}

	@Test
	public void scannedCodeFillsTheFieldAndSearches() {
		view(R.id.btn_scan).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// A result without the QJ: prefix is refused with a toast and leaves the field empty; with
		// the prefix, it is stripped, fills the field and starts a search with no tap.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
		assertEquals("不是有效的券码格式!", TestSupport.toast());
		assertEquals("", text(R.id.et_voucher_code));

		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "QJ:880012345679"));
		assertEquals("880012345679", text(R.id.et_voucher_code));
		TestSupport.waitFor(() -> view(R.id.ll_voucher).getVisibility() == View.VISIBLE);
		assertEquals("DD20250601002", text(R.id.tv_order_no));
		assertTrue(view(R.id.tv_submit).isEnabled());
	}

	private void search(String code) {
		type(code);
		// Fails here if the code does not enable search, instead of waiting for a panel that would
		// never show.
		assertTrue(view(R.id.tv_search).isEnabled());
		view(R.id.tv_search).performClick();
		TestSupport.waitFor(() -> view(R.id.ll_voucher).getVisibility() == View.VISIBLE);
	}

	private void type(String code) {
		((EditText) view(R.id.et_voucher_code)).setText(code);
	}

	/**
	 * Linear scan by consume_code that returns the live row, so edits reach the server, or null
	 * when nothing matches.
	 */
	private JsonObject voucher(String code) {
		for (int i = 0; i < server.data().getAsJsonArray("vouchers").size(); i++) {
			JsonObject v = server.data().getAsJsonArray("vouchers").get(i).getAsJsonObject();
			if (code.equals(v.get("consume_code").getAsString())) {
				return v;
			}
		}
		return null;
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
