/*
 * Exercises the amount keypad by tapping keys and reading back the amount it shows, already
 * grouped with commas. Pressing OK then either starts the payment screen with that amount as the
 * money extra, or shows a toast and starts nothing. Each test gets a fresh keypad after a stub
 * server is started and a merchant signed in.
 */
package com.evtavik.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The amount keypad (started directly: it sits behind the device check). */
@RunWith(RobolectricTestRunner.class)
public class MoneyActivityTest {

	private MoneyActivity money;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.signIn("SH10001");
		money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
	}

	/** Taps the keys by their tags; "C" clears, "<" deletes; returns the amount shown. */
	private String keys(String keys) {
		// Digit and dot keys are found by tag on the whole decor view, so each key view must carry
		// its own character as its tag.
		for (char k : keys.toCharArray()) {
			if (k == 'C')
				money.findViewById(R.id.tv_clear).performClick();
			else if (k == '<')
				money.findViewById(R.id.tv_delete).performClick();
			else
				money.getWindow().getDecorView().findViewWithTag(String.valueOf(k)).performClick();
		}
		return ((TextView) money.findViewById(R.id.et_money)).getText().toString();
	}

	private Intent ok() {
		money.findViewById(R.id.tv_ok).performClick();
		// Returns null when OK refuses the amount, which the toast test relies on.
		return shadowOf(money).getNextStartedActivity();
	}

	@Test
	public void goodAmountOpensPaymentWithIt() {
		assertEquals("1,234.5", keys("1234.5"));
		Intent next = ok();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1,234.5", next.getStringExtra("money"));
		// A trailing dot is dropped from the amount passed on, so "12." is sent as "12".
		keys("C12.");
		assertEquals("12", ok().getStringExtra("money"));
	}

	@Test
	public void keysFollowTheAmountRules() {
		// Seven digits stop at six integer digits. A lone dot gives nothing, and a second leading
		// zero is ignored. After "0", ".5.67" ignores the second dot and the third decimal, giving
		// "0.56". Yet "12345.67" keeps only "12,345.6".
		assertEquals("123,456", keys("1234567"));
		assertEquals("", keys("C."));
		assertEquals("0", keys("00"));
		assertEquals("0.56", keys(".5.67"));
		assertEquals("12,345.6", keys("C12345.67"));
		// Deleting removes one character at a time, keeping the trailing dot, then the last digit.
		assertEquals("12,345.", keys("<"));
		assertEquals("1,234", keys("<<"));
		assertEquals("100", keys("C1000<"));
		// Deleting past empty stays empty.
		assertEquals("", keys("<<<<"));
	}

	@Test
	public void emptyOrZeroAmountToasts() {
		assertNull(ok());
		assertEquals("请输入收款金额", TestSupport.toast());
		// "0.00" is accepted as input but refused on OK as not above zero.
		keys("0.00");
		assertNull(ok());
		assertEquals("您输入的收款金额必须大于0", TestSupport.toast());
	}
}
