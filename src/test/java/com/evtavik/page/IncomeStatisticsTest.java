/*
 * Tests the income statistics screen against records and cards seeded into the stub server
 * relative to today. The expected totals therefore depend on whether three days ago falls in the
 * current month. record and card append JSON rows shaped like the server data, and openFromHome
 * reaches the screen through the home tile's intent. The tests cover the totals and the
 * seven-point chart, a reply that arrives while the screen is stopped, and a failed call for an
 * unknown organization.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.entity.UserInfo;
import com.evtavik.page.fragment.IncomeSevendayFragment;
import com.evtavik.stub.StubServer;
import com.evtavik.sys.SystemInfo;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Income statistics: six totals and the seven-day chart. */
@RunWith(RobolectricTestRunner.class)
public class IncomeStatisticsTest {

	/**
	 * Every seeded date is relative to this value, so the expected figures hold on any day.
	 */
	static final LocalDate TODAY = LocalDate.now();

	static void record(StubServer s, String oId, String uId, LocalDate day, String amount, String status) {
		JsonObject r = new JsonObject();
		// The order number is T plus the current row count, so each appended record gets a
		// different number as long as rows are only appended.
		r.addProperty("order_no", "T" + s.data().getAsJsonArray("records").size());
		r.addProperty("oId", oId);
		r.addProperty("merchant_id", uId);
		r.addProperty("payment_amount", amount);
		r.addProperty("payment_method", "1");
		r.addProperty("status", status);
		// LocalDate prints as yyyy-MM-dd, so payment_time reads as that date with a fixed 10:30:00
		// time.
		r.addProperty("payment_time", day + " 10:30:00");
		s.data().getAsJsonArray("records").add(r);
	}

	static void card(StubServer s, String oId, LocalDate day, String mType, boolean activated) {
		JsonObject c = new JsonObject();
		c.addProperty("oId", oId);
		c.addProperty("mType", mType);
		c.addProperty("activated", activated);
		c.addProperty("cTime", day + " 09:00:00");
		s.data().getAsJsonArray("cards").add(c);
	}

	static IncomeStatisticsActivity openFromHome() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.ll_benefit).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(IncomeStatisticsActivity.class, open).setup().get();
	}

	@Test
	public void showsTotalsAndSevenDayChart() {
		StubServer s = TestSupport.server();
		TestSupport.signIn("SH10001");
		LocalDate lastMonth = TODAY.minusMonths(1).withDayOfMonth(1), threeAgo = TODAY.minusDays(3);
		record(s, "100001", "SH10001", TODAY, "10.50", "1");
		record(s, "100001", "SH10001", threeAgo, "250.00", "1");
		record(s, "100001", "SH10001", lastMonth, "30.00", "1");
		card(s, "100001", TODAY, "1", true);
		card(s, "100001", lastMonth, "1", true);
		// When true, 250.00 joins today's 10.50 in the first total (260.50) and the second amount
		// is only last month's 30.00. Otherwise 250.00 moves into the second amount (250.00 +
		// 30.00 = 280.00).
		boolean threeAgoThisMonth = threeAgo.getMonth() == TODAY.getMonth();

		IncomeStatisticsActivity a = openFromHome();
		TestSupport.waitFor(() -> !"0.00".equals(text(a, R.id.tv_benefit_sevenday))
				&& ((ViewGroup) a.findViewById(R.id.ll_is_content)).getChildCount() > 0);

		assertEquals(threeAgoThisMonth ? "260.50" : "10.50", text(a, R.id.tv_benefit_total));
		assertEquals("1", text(a, R.id.tv_benefit_card_total));
		assertEquals(threeAgoThisMonth ? "30.00" : "280.00", text(a, R.id.tv_benefit_yesterday));
		assertEquals("1", text(a, R.id.tv_benefit_card_yesterday));
		// The seven-day figure always holds today and three days ago: 10.50 + 250.00 = 260.50.
		// Only today's card falls in it, because last month's first day is at least 28 days back.
		assertEquals("260.50", text(a, R.id.tv_benefit_sevenday));
		assertEquals("1", text(a, R.id.tv_benefit_card_sevenday));
		assertEquals("收益统计", text(a, R.id.tv_title));

		// y widens past 100 to fit 250, with one unit of margin
		assertArrayEquals(new double[] { 0, 0, 0, 250, 0, 0, 10.5 }, a.y_values, 1e-9);
		assertEquals(251, a.y_max, 1e-9);
		assertEquals(-1, a.y_min, 1e-9);

		ViewGroup chart = (ViewGroup) a.findViewById(R.id.ll_income_sevenday_chart);
		IncomeSevendayFragment.ChartView view = (IncomeSevendayFragment.ChartView) chart.getChildAt(0);
		List<float[]> points = new ArrayList<>();
		// Records each drawCircle center instead of drawing it, so the test can count the points
		// and check their x order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				points.add(new float[] { cx, cy });
			}
		};
		view.layout(0, 0, 720, 480);
		view.draw(canvas);
		// One circle per day, and x must grow strictly from one day to the next.
		assertEquals(7, points.size());
		for (int i = 1; i < 7; i++) {
			assertTrue(points.get(i)[0] > points.get(i - 1)[0]);
		}
	}

	@Test
	public void answerAfterLeavingStillShowsTheChart() {
		StubServer s = TestSupport.server();
		TestSupport.signIn("SH10001");
		ActivityController<IncomeStatisticsActivity> page;
		// Holding the lock until after saveInstanceState means the reply lands on a stopped page.
		// After resuming, the test expects no toast and exactly one chart child.
		synchronized (s) { // the stand-in answers only once the page is in the background
			page = Robolectric.buildActivity(IncomeStatisticsActivity.class).setup();
			page.pause().saveInstanceState(new Bundle()).stop();
		}
		IncomeStatisticsActivity a = page.get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		page.restart().start().resume();
		TestSupport.settle();
		assertNull(TestSupport.toast());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_is_content)).getChildCount());
	}

	@Test
	public void failedCallToasts() {
		TestSupport.server();
		UserInfo unknown = new UserInfo();
		unknown.oId = "999999";
		// An organization id the server does not know makes the request fail, so totals stay 0.00
		// and the chart stays empty.
		SystemInfo.getInstance().setUserInfo(unknown);
		IncomeStatisticsActivity a = Robolectric.buildActivity(IncomeStatisticsActivity.class).setup().get();
		TestSupport.waitFor(() -> "获取数据异常".equals(TestSupport.toast()));
		assertEquals("0.00", text(a, R.id.tv_benefit_total));
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_is_content)).getChildCount());
	}
}
