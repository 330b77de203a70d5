package com.evtavik.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel picker: the platform NumberPicker turns it (drag, fling, tap on a neighbour row); the
 * rows come from a WheelAdapter.
 */
public class WheelView extends NumberPicker {
	/**
	 * Text size in pixels, applied when the wheel is attached; 0 keeps the platform size.
	 */
	public int TEXT_SIZE = 0;
	private WheelAdapter adapter;
	private OnValueChangeListener listener;

	public WheelView(Context context) {
		this(context, null);
	}

	/**
	 * The material style gives the turning wheel whatever the screen's theme; older styles show
	 * plus and minus buttons instead.
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs, 0, android.R.style.Widget_Material_NumberPicker);
		// No soft keyboard: the rows are only turned, never typed
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		String[] items = new String[Math.max(count, 1)];
		items[0] = "";
		for (int i = 0; i < count; i++) {
			items[i] = adapter.getItem(i);
		}
		// The old labels go first, so a shorter range never meets a longer label array.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	@Override
	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
		super.setOnValueChangedListener(listener);
	}

	/**
	 * Moves to the row as a turn does, so listeners hear of the change.
	 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		if (listener != null && old != getValue()) {
			listener.onValueChange(this, old, getValue());
		}
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * The platform wheel always draws three rows, so a wider count changes nothing.
	 */
	public void setVisibleItems(int count) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (TEXT_SIZE > 0 && Build.VERSION.SDK_INT >= 29) {
			setTextSize(TEXT_SIZE);
		}
	}

	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);

		/**
		 * Widest label in characters.
		 */
		int getMaximumLength();
	}
}
