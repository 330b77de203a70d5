/*
 * Tests member-card activation. The six form fields are filled in FIELDS order, and save checks
 * them locally, then shows the server's confirm question naming the card's package. Confirming
 * activates the card and closes the screen. card reads the server's cards array by mCId, so the
 * test can check what was written. Other tests cover each validation message, the email
 * suggestions, the scan result, and the server's refusals for a wrong code or an unknown card.
 */
package com.evtavik.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 会员卡激活 */
@RunWith(RobolectricTestRunner.class)
public class MerchantCardActivateActivityTest {

	/**
	 * Order matters: fill assigns values by index, and the validation cases name fields by
	 * position (0 card, 2 name, 3 phone, 4 id card, 5 email).
	 */
	private static final int[] FIELDS = { R.id.et_member_card, R.id.et_member_code, R.id.et_member_name,
			R.id.et_member_phone, R.id.et_member_idcar, R.id.et_member_email };

	private StubServer server;
	private MerchantCardActivateActivity activity;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.signIn("SH10001");
		activity = Robolectric.buildActivity(MerchantCardActivateActivity.class).setup().get();
	}

	@Test
	public void goodFormAsksThenActivatesTheCardAndCloses() {
		fill("6100000000000001", "123456", "张三", "13812345678", "44030519951225661x", "zs@qq.com");
		String question = save();
		assertEquals("卡号 6100000000000001 对应卡包【金卡礼包】，确认激活吗？", question);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(activity::isFinishing);
		assertEquals("卡号 6100000000000001 激活成功", TestSupport.toast());
		JsonObject card = card("6100000000000001");
		// Activation copies the form onto the card row with the signed-in organization's oId,
		// member type 1, and a creation time in yyyy-MM-dd HH:mm:ss form.
		assertTrue(card.get("activated").getAsBoolean());
		assertEquals("100001", card.get("oId").getAsString());
		assertEquals("张三", card.get("mName").getAsString());
		assertEquals("13812345678", card.get("mobile").getAsString());
		assertEquals("44030519951225661x", card.get("identityId").getAsString());
		assertEquals("zs@qq.com", card.get("memaile").getAsString());
		assertEquals("1", card.get("mType").getAsString());
		assertTrue(card.get("cTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void eachEmptyOrMalformedFieldToastsAndSendsNothing() {
		// A valid baseline whose email is empty, so an empty email passes. Each case replaces one
		// field to raise one message.
		String[] good = { "6100000000000001", "123456", "张三", "13812345678", "11010119900307123X", "" };
		Object[][] cases = { { 0, "", "卡号不能为空" }, { 2, "", "姓名不能为空" },
				{ 3, "", "手机号码不能为空!" }, { 3, "1381234567", "请输入正确的手机号码!" },
				{ 4, "", "身份证不能为空" }, { 4, "11010119900307123", "请输入有效的身份证格式" }, { 5, "zs@qq", "请输入正确的邮箱格式" } };
		for (Object[] c : cases) {
			// Cloning lets every case start from the valid values and change only its own field.
			String[] values = good.clone();
			values[(Integer) c[0]] = (String) c[1];
			fill(values);
			activity.findViewById(R.id.tv_save).performClick();
			assertEquals(c[2], TestSupport.toast());
			// No dialog at all means neither a confirm question nor a loading box was shown for
			// the refused form.
			assertNull(ShadowDialog.getLatestDialog());
		}
		assertFalse(card("6100000000000001").get("activated").getAsBoolean());
	}

	@Test
	public void emailOffersDomainsAndScanFillsTheCard() {
		AutoCompleteTextView email = (AutoCompleteTextView) activity.findViewById(R.id.et_member_email);
		email.setText("zs");
		ListAdapter offers = email.getAdapter();
		// A bare name gets 13 completions, the first ending in @qq.com. Once part of a domain is
		// typed, only matching domains remain.
		assertEquals(13, offers.getCount());
		assertEquals("zs@qq.com", offers.getItem(0));
		email.setText("zs@16");
		assertEquals(2, offers.getCount());
		assertEquals("zs@163.com", offers.getItem(0));
		assertEquals("zs@163.net", offers.getItem(1));

		activity.findViewById(R.id.iv_scan).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		// The scan result goes into the card number field unchanged.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6100000000000003"));
		assertEquals("6100000000000003", text(R.id.et_member_card));
	}

	@Test
	public void wrongCodeAndUnknownCardAreRefused() {
		fill("6100000000000002", "000000", "李四", "13912345678", "11010119900307123X", "");
		save();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> "卡验证码错误".equals(TestSupport.toast()));
		assertFalse(activity.isFinishing());
		assertFalse(card("6100000000000002").get("activated").getAsBoolean());

		// Clears the recorded dialogs so the later check sees only those from the second save.
		ShadowDialog.reset();
		fill("6199999999999999", "889900", "李四", "13912345678", "11010119900307123X", "");
		activity.findViewById(R.id.tv_save).performClick();
		TestSupport.waitFor(() -> "卡号不存在，请核对后再试".equals(TestSupport.toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// 只有已关闭的加载框
	}

	/** Taps save and returns the confirm question the stand-in sent. */
	private String save() {
		activity.findViewById(R.id.tv_save).performClick();
		// A showing dialog with a confirm button is the question, which tells it apart from the
		// loading dialog.
		TestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.confirm_btn) != null;
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private void fill(String... values) {
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
		}
	}

	private JsonObject card(String id) {
		// Same scan as in the voucher test, keyed by mCId: it returns the live row, or null when
		// no card matches.
		for (int i = 0; i < server.data().getAsJsonArray("cards").size(); i++) {
			JsonObject c = server.data().getAsJsonArray("cards").get(i).getAsJsonObject();
			if (id.equals(c.get("mCId").getAsString())) {
				return c;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
