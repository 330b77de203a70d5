/*
 * Tests the trading record list. Payments are made through the real payment screen, some are
 * marked paid in the stub, and then the list activity is opened and queried. Its count, total and
 * rows are read back. Static helpers open the list, drive the date and type wheel pickers, and
 * type a number and press query. Each helper waits until the loading dialog is gone, so assertions
 * see the finished answer. Only paid records of the chosen day count, and a page holds fifteen
 * rows, with more loaded on scrolling to the end.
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
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.stub.PaymentActions;
import com.evtavik.stub.StubServer;
import com.evtavik.view.WheelView;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Trading records: list of a day's paid records, the date and type pickers, the member filter, pages. */
@RunWith(RobolectricTestRunner.class)
public class TradingListTest {

	/**
	 * The list opens on today, in the yyyy-MM-dd form LocalDate.toString gives.
	 */
	static final String TODAY = LocalDate.now().toString();
	StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.signIn("SH10001");
	}

	/** Takes a payment on the payment screen, as the cashier does; returns the screen it leads to. */
	static Intent pay(int row, String member, String money) {
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("money", money)).setup().get();
		p.findViewById(row).performClick();
		((EditText) p.findViewById(R.id.et_member_id)).setText(member);
		p.findViewById(R.id.tv_payment_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it took, since getNextStartedActivity removes
		// it from the queue.
		TestSupport.waitFor(() -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
		return next[0];
	}

	static TradingListActivity open() {
		TradingListActivity a = Robolectric.buildActivity(TradingListActivity.class).setup().get();
		// Waits until the first load's dialog has closed.
		TestSupport.waitFor(() -> !a.isFinishing() && rows(a) >= 0 && !loading());
		return a;
	}

	static boolean loading() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog with the progress image counts as loading, so picker and message
		// dialogs do not stall the waits.
		return d != null && d.isShowing() && d.findViewById(R.id.load_progress_img) != null;
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.lv_trading_list);
	}

	static int rows(Activity a) {
		return CardRecordTest.rows(list(a));
	}

	/** Presses query and waits for the answer. */
	static void query(TradingListActivity a, String number) {
		((EditText) a.findViewById(R.id.et_card_phone)).setText(number);
		a.findViewById(R.id.ll_deal_query).performClick();
		TestSupport.waitFor(() -> !loading());
	}

	/** Opens the picker behind the view and returns its dialog. */
	static Dialog picker(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
		return ShadowDialog.getLatestDialog();
	}

	/** Turns the date wheels to the day and confirms. */
	static void pickDay(TradingListActivity a, LocalDate day) {
		Dialog d = picker(a, R.id.iv_startDate);
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(day.getYear() - 1990);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(day.getMonthValue() - 1);
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(day.getDayOfMonth() - 1);
		d.findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void todaysPaymentsListedAndTypePickerNarrows() {
		pay(R.id.rl_cash, "6100000000000011", "20.00");
		String order = pay(R.id.rl_zhifubao, "M0000009", "15.50").getStringExtra("orderCode");
		PaymentActions.markPaid(order);
		pay(R.id.rl_weixinpay, "M0000009", "9.90"); // not paid yet: not a trading record

		TradingListActivity a = open();
		assertEquals(TODAY, text(a, R.id.tv_startDate));
		assertEquals("全部", text(a, R.id.tv_tradingType));
		// Only the cash and the marked-paid zhifubao payments count: 20.00 + 15.50 = 35.50; the
		// unpaid weixin one is left out.
		assertEquals("2", text(a, R.id.tv_count));
		assertEquals("35.50", text(a, R.id.tv_money));
		assertEquals(2, rows(a));
		settle();
		// The child at index 1 holds the 15.50 payment, the later of the two, so the list runs
		// newest first.
		TextView first = list(a).getChildAt(1).findViewById(R.id.tv_money);
		assertEquals("收款: 15.50", first.getText().toString());

		Dialog d = picker(a, R.id.tv_tradingType);
		((WheelView) d.findViewById(R.id.wv_tradingType)).setCurrentItem(1);
		d.findViewById(R.id.confirm_btn).performClick();
		assertEquals("现金", text(a, R.id.tv_tradingType));
		query(a, "");
		assertEquals("1", text(a, R.id.tv_count));
		assertEquals("20.00", text(a, R.id.tv_money));

		d = picker(a, R.id.iv_tradingType);
		((WheelView) d.findViewById(R.id.wv_tradingType)).setCurrentItem(2);
		d.findViewById(R.id.confirm_btn).performClick();
		query(a, "");
		assertEquals("支付宝", text(a, R.id.tv_tradingType));
		assertEquals("15.50", text(a, R.id.tv_money));
	}

	@Test
	public void mobileOrCardNumberNarrowsOtherInputToasts() {
		pay(R.id.rl_cash, "6100000000000011", "10.00"); // card of 13811112222
		pay(R.id.rl_cash, "13900001234", "20.00");
		pay(R.id.rl_cash, "M0000009", "30.00");
		TradingListActivity a = open();
		assertEquals("3", text(a, R.id.tv_count));
		// A mobile number matches the card linked to it, leaving only the 10.00 payment. The card
		// number itself does the same, and an unknown card gives zero rows and the empty notice.
		query(a, "13811112222");
		assertEquals("10.00", text(a, R.id.tv_money));
		query(a, "6100000000000011");
		assertEquals("10.00", text(a, R.id.tv_money));
		query(a, "6100000000000099");
		assertEquals("0", text(a, R.id.tv_count));
		assertTrue(a.findViewById(R.id.ll_empty_alert).isShown());

		// Five digits are neither a phone nor a card, and this eleven-digit number is refused as a
		// mobile; each gets its own toast and leaves the count as it was.
		query(a, "12345");
		assertEquals("请输入正确的手机号或会员卡号", TestSupport.toast());
		query(a, "12345678901");
		assertEquals("请输入正确的手机号码!", TestSupport.toast());
		assertEquals("0", text(a, R.id.tv_count));
		query(a, "");
		// An empty number lists all three: 10 + 20 + 30 = 60.00.
		assertEquals("60.00", text(a, R.id.tv_money));
	}

	@Test
	public void datePickerMovesToAnotherDayRefusesFuture() {
		TradingListActivity a = open();
		assertEquals("0", text(a, R.id.tv_count));
		assertTrue(a.findViewById(R.id.ll_empty_alert).isShown());

		pickDay(a, LocalDate.of(2025, 6, 1));
		assertEquals("2025-06-01", text(a, R.id.tv_startDate));
		query(a, "");
		// The stub already holds two paid records on 2025-06-01, totalling 164.50.
		assertEquals("2", text(a, R.id.tv_count));
		assertEquals("164.50", text(a, R.id.tv_money));
		// newest first, and a row opens its trading detail
		assertEquals("13", a.mTradingListView.getItem(0).getDealType());
		list(a).performItemClick(null, list(a).getHeaderViewsCount(), 0);
		PaymentResultActivity r = Robolectric.buildActivity(PaymentResultActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("星河便利店 M0000002 128.00元 2025-06-01 14:15:08", text(r, R.id.tv_customer_name) + " " + text(r, R.id.tv_member_id)
				+ " " + text(r, R.id.tv_trading_money) + " " + text(r, R.id.tv_trading_date));
		assertEquals(R.drawable.alipay, shadowOf(((ImageView) r.findViewById(R.id.iv_receipt_type)).getDrawable()).getCreatedFromResId());

		// A future day is refused with a toast, and the shown date stays unchanged.
		pickDay(a, LocalDate.now().plusDays(1));
		assertEquals("所选时间不能超过今天！请重新选择！", TestSupport.toast());
		assertEquals("2025-06-01", text(a, R.id.tv_startDate));
	}

	@Test
	public void moreThanFifteenPageOnLoadMore() {
		// Adds 33 paid cash records of 1.00 for today, each a minute apart. That is enough for
		// pages of 15, 15 and 3.
		for (int i = 0; i < 33; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("order_no", "T" + i);
			r.addProperty("oId", "100001");
			r.addProperty("merchant_name", "星河便利店");
			r.addProperty("member_id", "M" + i);
			r.addProperty("payment_amount", "1.00");
			r.addProperty("payment_method", 1);
			r.addProperty("status", 1);
			r.addProperty("payment_time", String.format("%s 08:%02d:00", TODAY, i));
			server.data().getAsJsonArray("records").add(r);
		}
		TradingListActivity a = open();
		assertEquals("33", text(a, R.id.tv_count));
		assertEquals("33.00", text(a, R.id.tv_money));
		// Only the first page is shown, though the count and total cover all 33.
		assertEquals(15, rows(a));
		ListView l = list(a);
		CardRecordTest.scrollToEnd(l);
		TestSupport.waitFor(() -> rows(a) == 30);
		// a refused number sends nothing, and the next page is still the third
		query(a, "12345");
		// a page that fails keeps the rows shown, and is asked for again
		JsonObject merchant = server.merchant("SH10001");
		// Changing the merchant's oId in the stub makes the next page request fail.
		merchant.addProperty("oId", "gone");
		CardRecordTest.scrollToEnd(l);
		TestSupport.waitFor(() -> !loading());
		// The failed page keeps the 30 rows. Restoring oId lets the same page load the last 3.
		assertEquals(30, rows(a));
		merchant.addProperty("oId", "100001");
		CardRecordTest.scrollToEnd(l);
		TestSupport.waitFor(() -> rows(a) == 33);
		settle();
		assertEquals(33, rows(a));
		// Index 32 is M0, the earliest time, since rows run newest first.
		assertEquals("M0", a.mTradingListView.getItem(32).getcId());

		// a pull refreshes to the first page and opens no row
		CardRecordTest.pullDown(l, 400);
		TestSupport.waitFor(() -> rows(a) == 15);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unknownMerchantShowsEmptyList() {
		// With no user info there is no merchant to query, so the list stays empty.
		com.evtavik.sys.SystemInfo.getInstance().setUserInfo(null);
		TradingListActivity a = open();
		assertEquals(0, rows(a));
		assertTrue(a.findViewById(R.id.ll_empty_alert).isShown());

		// a double tap on query leaves no loading dialog behind
		a.findViewById(R.id.ll_deal_query).performClick();
		query(a, "");
		settle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}
}
