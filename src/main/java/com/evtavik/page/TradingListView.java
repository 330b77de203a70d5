/*
 * A compound view that inflates view_trading_list into itself and wraps an OSRefreshListView plus
 * an empty-state view. Rows are held in a TradingListViewItemAdapter. Refresh and load-more calls
 * are forwarded to the inner list, and the empty view is toggled whenever setData replaces the
 * rows. Item clicks are caught here and passed on with header rows removed from the position.
 * Child lookup and adapter setup run in onFinishInflate, so mListView and mAdapter are ready only
 * once the view has been inflated from a layout.
 */
package com.evtavik.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evtavik.R;
import com.evtavik.adapter.TradingListViewItemAdapter;
import com.evtavik.entity.TradingEntity;
import com.evtavik.utils.LogUtil;
import com.evtavik.view.OSRefreshListView;

import java.util.List;

public class TradingListView extends LinearLayout implements AdapterView.OnItemClickListener {
	private static final String TAG = TradingListView.class.getSimpleName();

	private OSRefreshListView mListView;
	private TradingListViewItemAdapter mAdapter;

	private AdapterView.OnItemClickListener mItemClickListener;

	private View mEmptyAlertView;

	public TradingListView(Context context) {
		this(context, null);
	}

	public TradingListView(Context context, AttributeSet attrs) {
		// Passes -1 as defStyle to the three-argument constructor, which does the inflating.
		this(context, attrs, -1);
	}

	@SuppressLint("NewApi")
	public TradingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater(context);
	}

	void inflater(Context context) {
		// attachToRoot true adds the inflated children directly under this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.view_trading_list, this, true);
	}

	@Override
	protected void onFinishInflate() {
		// init runs before super; the children already exist because the constructor inflated
		// them.
		init();
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		LogUtil.d(TAG, "--->TradingListView onDetachedFromWindow()");

		super.onDetachedFromWindow();
	}

	private void init() {
		LogUtil.d(TAG, "--->TradingListView init()");

		initViews();
		bindEvents();
		initDatas();
	}

	void initViews() {
		mListView = (OSRefreshListView) findViewById(R.id.lv_trading_list);
		mEmptyAlertView = findViewById(R.id.ll_empty_alert);
	}

	void bindEvents() {
		mListView.setOnItemClickListener(this);
	}

	void initDatas() {
		// The adapter is created with null data. setData and addData supply the rows later.
		mAdapter = new TradingListViewItemAdapter(getContext(), null);
		mListView.setAdapter(mAdapter);
	}

	public void setOnRefreshListener(OSRefreshListView.OnRefreshListener refreshListener) {
		mListView.setOnRefreshListener(refreshListener);
	}

	public void onRefreshComplete() {
		mListView.onRefreshComplete();
	}

	public void removeOnRefreshListener() {
		mListView.removeOnRefreshListener();
	}

	public void setOnLoadMoreListener(OSRefreshListView.OnLoadMoreListener listener) {
		mListView.setOnLoadMoreListener(listener);
	}

	public void onLoadMoreComplete() {
		mListView.onLoadMoreComplete();
	}

	public void removeOnLoadMoreListener() {
		mListView.removeOnLoadMoreListener();
	}

	public void setData(List<TradingEntity> listData) {
		mAdapter.setData(listData);
		mAdapter.notifyDataSetChanged();
		// The empty view is shown whenever the adapter reports zero rows, for example after the
		// activity passes an empty list on failure.
		if (isDatasEmpty()) {
			mEmptyAlertView.setVisibility(View.VISIBLE);
		} else {
			mEmptyAlertView.setVisibility(View.GONE);

			// A new non-empty data set scrolls the list back to its first row.
			mListView.setSelection(0);// 如果获取到数据设置默认选中
		}
	}

	/**
	 * Unlike setData, this leaves the empty view and the selection as they are, so appending rows
	 * does not jump the list to the top.
	 */
	public void addData(List<TradingEntity> listData) {
		mAdapter.addData(listData);
		mAdapter.notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		mAdapter.setSelectedPosition(position);
	}

	public int getSelectedPosition() {
		return mAdapter.getSelectedPosition();
	}

	public TradingEntity getFirstItemValue() {
		// The same as getItem(0).
		return getItem(0);
	}

	public TradingEntity getItem(int position) {
		return mAdapter.getItem(position);
	}

	public boolean isDatasEmpty() {
		if (mAdapter.getCount() != 0) {
			return false;
		} else {
			return true;
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (mItemClickListener != null) {
			// Header rows are subtracted from the position. With one header, a click on the first
			// data row arrives as position 1 and is forwarded as 0, ready for getItem.
			int i = position - mListView.getHeaderViewsCount();
			mItemClickListener.onItemClick(adapterView, view, i, id);
		}
	}

}
