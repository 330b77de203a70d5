/*
 * Builds a year, month and day picker from three WheelViews found in the given view, each fed by a
 * NumericAdapter where row i stands for the range start plus i. initDateTimePicker must run before
 * getDate, and screenheight must be set before it, since both the wheel lookup and the text size
 * happen there. Year and month changes rerun updateDays, which rebuilds the day wheel to the
 * month's length. getDate turns the three row indices back into a Date.
 */
package com.evtavik.view;

import android.view.View;
import android.widget.NumberPicker;

import com.evtavik.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date picker: year, month and day wheels on view_timepicker; the day wheel follows the month's
 * length.
 */
public class WheelViewTime {
	/**
	 * The year wheel has 111 rows, 1990 through 2100, and a year's row index is year - START_YEAR.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/**
	 * Read only inside initDateTimePicker. There it becomes screenheight / 100 * 3 in integer
	 * arithmetic: for example, 1920 gives 19 * 3 = 57. Any height under 100 gives 0, which
	 * WheelView takes as keeping the platform size.
	 */
	public int screenheight;

	public WheelViewTime(View view) {
		this.view = view;
	}

	/**
	 * month is zero-based, as Calendar.MONTH.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR, "%d年"));
		wv_year.setCyclic(false);
		// For example, 2024 lands on row 34.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericAdapter(1, 12, "%02d月"));
		wv_month.setCyclic(true);
		// Month rows are zero-based like Calendar.MONTH, so row 0 shows month 1.
		wv_month.setCurrentItem(month);
		// Must come before the day is set: the day wheel has no rows until updateDays gives it
		// this month's adapter.
		updateDays();
		wv_day.setCyclic(true);
		wv_day.setCurrentItem(day - 1);

		// The listeners are attached only after the initial setCurrentItem calls, so those calls
		// do not run updateDays again. The day wheel gets no listener because its value affects no
		// other wheel.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);

		// 按照屏幕高度设置字体大小
		int textSize = screenheight / 100 * 3;
		// WheelView applies TEXT_SIZE in onAttachedToWindow, so the size only takes effect for
		// wheels attached after this point.
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
	}

	/**
	 * The day wheel gets as many rows as the chosen month has; a day past the end moves to the
	 * last one.
	 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the current time fields, and day 1 is valid in every month, so the month
		// is not rolled forward before its length is read.
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// On the first call the day wheel has no adapter yet, so the kept day falls back to row 0.
		int current = wv_day.getAdapter() == null ? 0 : wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericAdapter(1, days, "%02d日"));
		// Example: the 31st is row 30; switching to a 28-day February clamps it to row 27, the
		// 28th.
		wv_day.setCurrentItem(Math.min(current, days - 1));
	}

	/**
	 * The chosen day at 00:00.
	 */
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Day rows are zero-based, so 1 is added back. Calendar.clear() leaves the time at 00:00.
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
		return c.getTime();
	}

	private static class NumericAdapter implements WheelView.WheelAdapter {
		private final int min, max;
		private final String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive: 1..12 gives 12 rows.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// Locale.US keeps the digits ASCII whatever the device locale.
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The length of the formatted largest value; for example, "%d年" with 2100 gives 5.
			return String.format(Locale.US, format, max).length();
		}
	}
}
