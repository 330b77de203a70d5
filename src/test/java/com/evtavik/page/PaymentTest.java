/*
 * Covers taking a payment, from the member id and method row through the confirm dialog, and the
 * screens that follow. Those are the result screen for cash and the QR screen for other methods.
 * Helpers build PaymentActivity with a money extra in keypad format, fill the member field, tap a
 * row and OK, then confirm the dialog. Saving answers asynchronously, so the helpers poll until a
 * next activity is started, and that intent builds the following screen. The stub server's records
 * array is read to see whether a payment was saved.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.settle;
import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.entity.TradingEntity;
import com.evtavik.stub.PaymentActions;
import com.evtavik.stub.StubServer;
import com.evtavik.sys.SystemInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Taking a payment, the payment QR, the trading detail and the record lookup. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * The stub started for each test; data() exposes the records the app saves, so counts before
	 * and after show whether a save happened.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.signIn("SH10001");
	}

	private static String message() {
		// Text of the newest dialog, read with the helper DeviceCheckTest provides.
		return DeviceCheckTest.message(ShadowDialog.getLatestDialog());
	}

	private static int icon(Activity a) {
		// Resource id the receipt type image was created from, so the method icon can be compared
		// with an R.drawable id.
		return shadowOf(((ImageView) a.findViewById(R.id.iv_receipt_type)).getDrawable()).getCreatedFromResId();
	}

	private PaymentActivity payment(String money, String member, int row) {
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("money", money)).setup().get();
		((EditText) p.findViewById(R.id.et_member_id)).setText(member);
		p.findViewById(row).performClick();
		p.findViewById(R.id.tv_payment_ok).performClick();
		return p;
	}

	/** Confirms the payment and returns the screen it opened. */
	private Intent confirm(PaymentActivity p) {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Polls because saving answers off the main thread; peek leaves the intent queued for the
		// get below.
		TestSupport.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		return shadowOf(p).getNextStartedActivity();
	}

	private static PaymentResultActivity result(Intent intent) {
		return Robolectric.buildActivity(PaymentResultActivity.class, intent).setup().get();
	}

	@Test
	public void cashPaymentIsSavedAndShownPaid() {
		PaymentActivity p = payment("1,234.5", "M0000009", R.id.rl_cash);
		assertEquals("您选择【现金】收款,金额为:1,234.5元!您确定要收款吗？", message());
		Intent next = confirm(p);
		assertTrue(p.isFinishing());
		// Cash goes straight to the result screen with NewPort false; the default is true, so a
		// missing extra fails here.
		assertFalse(next.getBooleanExtra("NewPort", true));
		PaymentResultActivity r = result(next);
		// The result screen drops the grouping and shows two decimals: "1,234.5" becomes
		// "1234.50元".
		assertEquals("星河便利店 M0000009 1234.50元", text(r, R.id.tv_customer_name) + " " + text(r, R.id.tv_member_id) + " " + text(r, R.id.tv_trading_money));
		assertEquals("已支付", text(r, R.id.tv_trading_state));
		assertEquals(R.drawable.cash, icon(r));
		assertTrue(text(r, R.id.tv_trading_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The stub holds four records before any save, as the count in memberIdAndLimitsAreChecked
		// shows, so the confirmed cash payment makes five.
		assertEquals(5, server.data().getAsJsonArray("records").size());
	}

	@Test
	public void memberIdAndLimitsAreChecked() {
		// A member id of only blanks counts as empty.
		payment("100", " ", R.id.rl_cash);
		assertEquals("请输入会员编号", TestSupport.toast());
		// Each limit is tested one cent above: cash refuses over 50,000 and the zhifubao row over
		// 5,000. The weixin row takes 60,000 and only asks for confirmation.
		payment("50,000.01", "M1", R.id.rl_cash);
		assertEquals("现金单笔收款金额不能超过50000!请选择分批收款!", message());
		PaymentActivity p = payment("5,000.01", "M1", R.id.rl_zhifubao);
		assertEquals("支付宝单笔收款金额不能超过5000!请选择其他收款方式或分批收款!", message());
		// Choosing the zhifubao row leaves the cash box unchecked.
		assertFalse(((CheckBox) p.findViewById(R.id.ck_cash)).isChecked());
		payment("60,000", "M1", R.id.rl_weixinpay);
		assertEquals("您选择【微信】收款,金额为:60,000元!您确定要收款吗？", message());
		// Nothing was confirmed, so the count stays at the stub's four.
		assertEquals(4, server.data().getAsJsonArray("records").size());
	}

	@Test
	public void scannedMemberIdFillsTheField() {
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("money", "5")).setup().get();
		p.findViewById(R.id.iv_scan).performClick();
		Intent scan = shadowOf(p).getNextStartedActivity();
		// A scan result of colon-separated parts yields its middle part; a plain result is taken
		// whole, as the next call shows.
		shadowOf(p).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SKB:M0000123:1"));
		assertEquals("M0000123", text(p, R.id.et_member_id));
		shadowOf(p).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "M77"));
		assertEquals("M77", text(p, R.id.et_member_id));
	}

	@Test
	public void missingTerminalIdsAreFetchedBeforeSaving() {
		// With both ids cleared, the app must look them up before saving. The saved record then
		// carries the looked-up merchant and terminal ids.
		SystemInfo.getInstance().getUserInfo().mercId = null;
		SystemInfo.getInstance().getUserInfo().termId = null;
		confirm(payment("8", "M1", R.id.rl_cash));
		JsonArray records = server.data().getAsJsonArray("records");
		JsonObject saved = records.get(records.size() - 1).getAsJsonObject();
		assertEquals("898310058120001/20150001", StubServer.text(saved, "mercId") + "/" + StubServer.text(saved, "termId"));

		// a merchant with no terminal: only the message comes back, nothing is saved
		TestSupport.signIn("SH20002");
		PaymentActivity p = payment("8", "M1", R.id.rl_cash);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Polls because the lookup answers asynchronously; settle then lets any follow-up work
		// finish before checking that nothing started or was saved.
		TestSupport.waitFor(() -> message().equals("该商户尚未开通收款终端"));
		settle();
		assertNull(shadowOf(p).getNextStartedActivity());
		assertEquals(records.size(), server.data().getAsJsonArray("records").size());
	}

	/** An Alipay payment, then its QR: the QR holds the order number; the status tap shows the record. */
	@Test
	public void alipayPaymentShowsQrAndItsState() throws Exception {
		// A zhifubao payment leads to the QR screen, with payment type 2 and the new order code as
		// extras.
		Intent qr = confirm(payment("128", "M0000008", R.id.rl_zhifubao));
		String order = qr.getStringExtra("orderCode");
		assertEquals(2, qr.getIntExtra("paymentType", 0));
		PaymentQRCodesActivity q = Robolectric.buildActivity(PaymentQRCodesActivity.class, qr).setup().get();
		assertEquals("支付宝收款", text(q, R.id.tv_title));
		assertEquals("订单金额128.00元", text(q, R.id.tv_money));
		assertEquals(order, TestSupport.qrText((ImageView) q.findViewById(R.id.iv_qrcodes)));

		PaymentResultActivity r = result(tapStatus(q));
		assertEquals("未支付", text(r, R.id.tv_trading_state));
		assertEquals(R.drawable.alipay, icon(r));
		// markPaid changes the order's state in the stub, so the next status tap shows it paid.
		assertTrue(PaymentActions.markPaid(order));
		assertEquals("已支付", text(result(tapStatus(q)), R.id.tv_trading_state));
	}

	private static Intent tapStatus(PaymentQRCodesActivity q) {
		q.findViewById(R.id.tv_payment).performClick();
		// The status button stays disabled while its query runs and is enabled again once it has
		// answered, which keeps double taps from sending twice.
		assertFalse(q.findViewById(R.id.tv_payment).isEnabled());
		TestSupport.waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
		assertTrue(q.findViewById(R.id.tv_payment).isEnabled());
		return shadowOf(q).getNextStartedActivity();
	}

	@Test
	public void unknownOrderToastsAndLeavingAsks() {
		// Payment type 3 selects the weixin title; the order code is unknown to the stub, so the
		// query toasts and opens nothing.
		Intent intent = new Intent().putExtra("paymentType", 3).putExtra("orderCode", "NO-SUCH-ORDER")
				.putExtra("TradingEntity", new TradingEntity());
		PaymentQRCodesActivity q = Robolectric.buildActivity(PaymentQRCodesActivity.class, intent).setup().get();
		assertEquals("微信收款", text(q, R.id.tv_title));
		q.findViewById(R.id.tv_payment).performClick();
		TestSupport.waitFor(() -> q.findViewById(R.id.tv_payment).isEnabled());
		assertEquals("订单不存在", TestSupport.toast());
		assertNull(shadowOf(q).getNextStartedActivity());

		// Both the back key and the back button ask before leaving: cancel keeps the screen,
		// confirm finishes it.
		q.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("您尚未完成收款操作,是否继续退出?", message());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		assertFalse(q.isFinishing());
		q.findViewById(R.id.btn_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(q.isFinishing());
		// With no order code the QR cannot be built, and a toast says so.
		Robolectric.buildActivity(PaymentQRCodesActivity.class, new Intent().putExtra("paymentType", 2)).setup();
		assertEquals("生成二维码失败", TestSupport.toast());
	}
}
