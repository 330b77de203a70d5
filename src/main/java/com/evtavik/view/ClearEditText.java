/*
 * An EditText that uses its right compound drawable as a clear icon: the layout's right drawable,
 * or login_delete if there is none. setClearIconVisible removes and restores that icon. The text
 * watcher and onFocusChanged both recompute visibility from focus and text, and onTouchEvent
 * empties the field when a release lands in the icon's horizontal band.
 */
package com.evtavik.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evtavik.R;

/**
 * An input with a clear icon: the right icon shows while the field has focus and text; tapping it empties the field.
 * Focus changes are watched in onFocusChanged, so callers keep setOnFocusChangeListener for themselves.
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; it is captured before setClearIconVisible(false) removes
		// it.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.login_delete);
		}
		// setCompoundDrawables uses each drawable's own bounds, so without this the icon would
		// draw at zero size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// hasFocus is checked as well, so text set on an unfocused field, for example from
				// code, keeps the icon hidden.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** 点击右侧图标区域时清空内容 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// Checking the current right drawable means a tap clears only while the icon is shown. The
		// x band runs from the inner edge of the icon area to the inner edge of the plain right
		// padding, which covers the icon and its drawable padding.
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still reaches EditText, so the tap also moves focus and the cursor as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	/** Shakes the field: five short sideways swings within one second. */
	public void setShakeAnimation() {
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		// The offset follows five sine cycles over the 10 px shift, so the view swings up to 10 px
		// to each side of its place and ends where it started.
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
