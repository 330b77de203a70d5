/*
 * Sets up a WheelView over four fixed trading options and reads back the choice. screenheight must
 * be set before initTradingType, which sizes the text from it, and getValue and getIndex need
 * initTradingType to have run first.
 */
package com.evtavik.view;

import android.view.View;

import com.evtavik.R;

public class WheelViewTradingType {
	private WheelView wv_tradingType;
	private View view;
	/**
	 * Screen height in pixels, read only when initTradingType computes the text size.
	 */
	public int screenheight;
	public WheelViewTradingType(View view) {
		super();
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Starts on the first option.
	 */
	public void initTradingType() {
		initTradingType(0);
	}
	public void initTradingType(int index) {
		wv_tradingType = (WheelView) view.findViewById(R.id.wv_tradingType);
		wv_tradingType.setAdapter(new WheelTradingAdapter());
		wv_tradingType.setCyclic(false);
		wv_tradingType.setCurrentItem(index);
		wv_tradingType.setVisibleItems(5);
		// Integer division runs first: a 1920-pixel height gives 1920 / 100 = 19, times 3 = 57.
		wv_tradingType.TEXT_SIZE = screenheight / 100 * 3;
	}

	public String getValue(){
		// Maps the wheel's current row to its label through the adapter.
		return wv_tradingType.getAdapter().getItem(wv_tradingType.getCurrentItem());
	}

	public int getIndex(){
		return wv_tradingType.getCurrentItem();
	}

	public class WheelTradingAdapter implements WheelView.WheelAdapter {

		/**
		 * Default labels; the wheel's row index is the index into this array.
		 */
		private String[] tradings = {"全部", "现金", "支付宝", "刷卡"};

		public WheelTradingAdapter() {
		}

		/**
		 * Replaces the default labels with the caller's array.
		 */
		public WheelTradingAdapter(String[] datas) {
			this.tradings = datas;
		}

		@Override
		public int getItemsCount() {
			return tradings.length;
		}

		@Override
		public String getItem(int index) {
			return tradings[index];
		}

		@Override
		public int getMaximumLength() {
			// Twice the item count, so 8 for the four defaults, not the length of any label.
			return tradings.length * 2;
		}
	}
}
