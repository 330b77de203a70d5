/*
 * Robolectric tests of the card totals screen, the per-day card details, and member detail. setUp
 * replaces StubServer's cards with an empty array and signs a merchant in. card() then adds cards
 * dated relative to now, so every expected count depends only on each test's own cards. Helpers
 * open activities, page ListViews by selecting the last row, pull them with synthetic touches, and
 * wait on shown text through TestSupport.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.settle;
import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** Card totals, card details and member detail, against the stand-in's card calls. */
@RunWith(RobolectricTestRunner.class)
public class CardRecordTest {

	static final String MERCHANT = "SH10001";
	/**
	 * ISO yyyy-MM-dd, the same form the day rows show.
	 */
	static final String TODAY = LocalDate.now().toString();

	StubServer server;
	String oId;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// An empty array replaces the seeded cards, so only the cards each test adds exist.
		server.data().add("cards", new JsonArray());
		// oId is kept to stamp cards and to restore the merchant after a test breaks it.
		oId = TestSupport.signIn(MERCHANT).oId;
		// a finger on the screen, as a user's
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** An activated card of the merchant, issued daysAgo days back. */
	void card(String id, String name, String mType, int daysAgo) {
		JsonObject c = new JsonObject();
		c.addProperty("mCId", id);
		c.addProperty("oId", oId);
		c.addProperty("mName", name);
		c.addProperty("mobile", "13812345678");
		c.addProperty("identityId", "110101199001011234");
		c.addProperty("memaile", id + "@mail.example");
		// The hour is fixed at 9, so the stored date depends only on daysAgo.
		c.addProperty("cTime", LocalDateTime.now().minusDays(daysAgo).withHour(9)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		c.addProperty("mType", mType);
		c.addProperty("activated", true);
		server.data().getAsJsonArray("cards").add(c);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Data rows shown (header and footer left out). */
	static int rows(ListView list) {
		// For example, 17 entries with one header and one footer give 15 data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the last row into view, which asks for the next page when there is one. */
	static void scrollToEnd(ListView list) {
		// Selects the last data row, skipping the footer.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		settle();
	}

	/** Drags down near the list's top, on to y: far enough, a refresh. */
	static void pullDown(ListView list, int y) {
		list.setSelection(0);
		settle();
		// For y = 60 the finger goes down at 20, moves through 40, 30 and 60, and lifts at 60.
		touch(list, 20, 40, y / 2, y, y);
	}

	/** A finger down at the first y, moving through the others, lifted at the last. */
	static void touch(ListView list, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first event is a DOWN and the last an UP, with the rest MOVEs, 50 ms apart at x
			// = 100.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
		}
	}

	CardTotalRecordActivity totals() {
		CardTotalRecordActivity a = open(CardTotalRecordActivity.class, new Intent());
		// Done once a nonzero total shows or the empty notice appears, which covers both outcomes.
		TestSupport.waitFor(() -> !text(a, R.id.tv_total_number).equals("0") || a.findViewById(R.id.ll_empty_alert).isShown());
		return a;
	}

	/** Taps a day row on the totals screen and opens the details it asks for. */
	CardRecordActivity details(CardTotalRecordActivity totals, int row) {
		ListView list = totals.findViewById(R.id.lv_trading_list);
		// The position counts the header, so data row 0 is offset by the header count.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(totals).getNextStartedActivity();
		assertEquals(CardRecordActivity.class.getName(), next.getComponent().getClassName());
		CardRecordActivity a = open(CardRecordActivity.class, next);
		// The paid tab label gains a parenthesised count once the details load.
		TestSupport.waitFor(() -> text(a, R.id.tv_pay_card).contains("("));
		return a;
	}

	@Test
	public void totalWeekMonthAndDayRows() {
		// Two paid cards today, one free card 3 days back, and paid cards 10 and 40 days back.
		// That gives a total of 5 in 4 day rows, 3 in the week and 4 in the month.
		card("C1", "张三", "1", 0);
		card("C2", "李四", "1", 0);
		card("C3", "王五", "0", 3);
		card("C4", "赵六", "1", 10);
		card("C5", "钱七", "1", 40);
		CardTotalRecordActivity a = totals();
		ListView list = a.findViewById(R.id.lv_trading_list);
		assertEquals("5", text(a, R.id.tv_total_number));
		assertEquals(4, rows(list));
		// Child 0 is the header, so child 1 is the first day row, today's.
		assertEquals(TODAY, ((TextView) list.getChildAt(1).findViewById(R.id.tv_cardTime)).getText().toString());
		assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());

		// The week and month buttons swap labels with the title, so the label that was clicked
		// takes the previous title.
		a.findViewById(R.id.tv_week_search).performClick();
		TestSupport.waitFor(() -> text(a, R.id.tv_total_number).equals("3"));
		assertEquals("近一周", text(a, R.id.tv_middle_title));
		assertEquals("发卡总量", text(a, R.id.tv_week_search));
		a.findViewById(R.id.iv_month_search).performClick();
		TestSupport.waitFor(() -> text(a, R.id.tv_total_number).equals("4"));
		assertEquals("近一周", text(a, R.id.tv_month_search));

		// counts once loaded are kept: new cards don't change them
		card("C6", "孙八", "1", 1);
		a.findViewById(R.id.tv_month_search).performClick();
		settle();
		assertEquals("近一周", text(a, R.id.tv_middle_title));
		assertEquals("3", text(a, R.id.tv_total_number));
		a.findViewById(R.id.tv_week_search).performClick();
		settle();
		assertEquals("5", text(a, R.id.tv_total_number));
		assertEquals(4, rows(list));

		// Row 0 is today, with its two paid cards.
		CardRecordActivity d = details(a, 0);
		assertEquals("付费卡(2)", text(d, R.id.tv_pay_card));
	}

	@Test
	public void totalsPageByFifteenStopAtLastAndRefresh() {
		// 32 cards, one per day, give 32 day rows loaded 15 per page: 15, then 30, then 32.
		for (int i = 0; i < 32; i++) {
			card("D" + i, "会员" + i, "1", i);
		}
		CardTotalRecordActivity a = totals();
		ListView list = a.findViewById(R.id.lv_trading_list);
		assertEquals("32", text(a, R.id.tv_total_number));
		assertEquals(15, rows(list));
		scrollToEnd(list);
		TestSupport.waitFor(() -> rows(list) == 30);
		scrollToEnd(list);
		TestSupport.waitFor(() -> rows(list) == 32);
		CardTotalListView view = a.findViewById(R.id.lv_card_total_listview);
		// Rows run newest first, so row 31 is 31 days back.
		assertEquals(LocalDate.now().minusDays(31).toString(), view.getItem(31).getDate());

		// the last page is loaded: reaching the end again asks for nothing more
		for (int i = 32; i < 40; i++) {
			// Eight more cards, which the end of the list must not fetch because the last page is
			// already loaded.
			card("D" + i, "会员" + i, "1", i);
		}
		scrollToEnd(list);
		settle();
		assertEquals(32, rows(list));

		// a pull opens no row, short or long; only the long one refreshes
		pullDown(list, 60);
		settle();
		// The short 60 px pull leaves the total as it was.
		assertEquals("32", text(a, R.id.tv_total_number));
		// The 400 px pull refreshes: the total now counts all 40 cards and the list restarts at
		// one 15-row page.
		pullDown(list, 400);
		TestSupport.waitFor(() -> text(a, R.id.tv_total_number).equals("40"));
		assertEquals(15, rows(list));
		// Neither pull opened the details screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		// a tap whose finger drifts a few pixels down is still a tap
		int y = list.getChildAt(1).getTop() + 10;
		touch(list, y, y + 3, y + 6, y + 6);
		settle();
		assertEquals(CardRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownMerchantShowsMessageAndEmptyTotals() {
		// With no user signed in, the totals request fails with the unknown-merchant message and
		// the list shows empty.
		com.evtavik.sys.SystemInfo.getInstance().setUserInfo(null);
		CardTotalRecordActivity a = totals();
		assertEquals("商户不存在", TestSupport.toast());
		assertTrue(a.findViewById(R.id.ll_empty_alert).isShown());
	}

	@Test
	public void noCardsShowsZeroAndEmptyTotals() {
		CardTotalRecordActivity a = open(CardTotalRecordActivity.class, new Intent());
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_empty_alert).isShown());
		assertEquals("0", text(a, R.id.tv_total_number));
	}

	@Test
	public void paidAndFreeTabsPageAndMaskNames() {
		// 17 paid cards and 2 free cards today, plus a paid card yesterday that must not count in
		// today's details.
		for (int i = 0; i < 17; i++) {
			card("P" + i, "张三" + i, "1", 0);
		}
		card("F1", "李四", "0", 0);
		card("F2", "王", "0", 0);
		card("X1", "昨天", "1", 1);
		CardRecordActivity d = details(totals(), 0);
		ListView list = d.findViewById(R.id.lv_card_record_list);
		assertEquals("付费卡(17)", text(d, R.id.tv_pay_card));
		assertEquals(15, rows(list));
		// The first character of the name is masked: "张三0" shows as "*三0".
		assertEquals("*三0", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		// a page that fails keeps the rows shown, and is asked for again
		JsonObject merchant = server.merchant(MERCHANT);
		// Changing the merchant's oId makes the next page request fail with the unknown-merchant
		// message.
		merchant.addProperty("oId", "gone");
		scrollToEnd(list);
		TestSupport.waitFor(() -> "商户不存在".equals(TestSupport.toast()));
		assertEquals(15, rows(list));
		merchant.addProperty("oId", oId);
		scrollToEnd(list);
		// With the oId restored, the same page is asked for again and fills the list to 17 rows.
		TestSupport.waitFor(() -> rows(list) == 17);

		d.findViewById(R.id.ll_free_card).performClick();
		TestSupport.waitFor(() -> text(d, R.id.tv_free_card).equals("预免卡(2)"));
		assertEquals(2, rows(list));
		// The selected tab takes the checked colour and the other tab the unchecked one.
		assertEquals(d.getColor(R.color.card_checked), ((TextView) d.findViewById(R.id.tv_free_card)).getCurrentTextColor());
		assertEquals(d.getColor(R.color.card_unchecked), ((TextView) d.findViewById(R.id.tv_pay_card)).getCurrentTextColor());

		// Position 1 is the first data row after the single header.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(CardRecordResultActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void dayWithoutFreeCardsShowsZero() {
		card("P1", "张三", "1", 0);
		CardRecordActivity d = details(totals(), 0);
		d.findViewById(R.id.ll_free_card).performClick();
		// A day with no free cards shows a zero count and no rows.
		TestSupport.waitFor(() -> text(d, R.id.tv_free_card).equals("预免卡(0)"));
		assertEquals(0, rows((ListView) d.findViewById(R.id.lv_card_record_list)));
	}

	@Test
	public void memberDetailMasksIdNameAndPhone() {
		card("C9", "欧阳娜娜", "1", 0);
		CardRecordActivity d = details(totals(), 0);
		ListView list = d.findViewById(R.id.lv_card_record_list);
		list.performItemClick(null, 1, 0);
		CardRecordResultActivity r = open(CardRecordResultActivity.class, shadowOf(d).getNextStartedActivity());
		assertEquals("C9", text(r, R.id.tv_card_no));
		assertEquals("C9@mail.example", text(r, R.id.tv_email));
		// The 18-character id keeps its first 6 and last 4 characters, with 8 stars between.
		assertEquals("110101********1234", text(r, R.id.tv_id_card));
		// Only the first character is masked, even in a four-character name.
		assertEquals("*阳娜娜", text(r, R.id.tv_user_name));
		// The phone number keeps its first 3 and last 4 digits.
		assertEquals("138****5678", text(r, R.id.tv_phone_number));
		r.findViewById(R.id.tv_i_know).performClick();
		// The confirm button closes the member detail screen.
		assertTrue(r.isFinishing());
	}
}
