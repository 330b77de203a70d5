/*
 * Wraps a pull-to-refresh list and an empty-state view, both inflated from one layout, behind a
 * small API for an owning screen. Child views are looked up and the adapter attached in
 * onFinishInflate, so most public methods rely on this view having been inflated from XML. setData
 * replaces the rows and toggles the empty alert, addData appends rows, and the refresh and
 * load-more calls pass straight through to the inner list. Item clicks are converted to data
 * positions before they reach the listener set by the owner.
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
import com.evtavik.adapter.CardTotalListViewItemAdapter;
import com.evtavik.entity.CardTotalRecordInfo;
import com.evtavik.utils.LogUtil;
import com.evtavik.view.OSRefreshListView;

import java.util.List;

public class CardTotalListView extends LinearLayout implements AdapterView.OnItemClickListener {
    private static final String TAG = CardTotalListView.class.getSimpleName();

    private OSRefreshListView mListView;
    private View mEmptyAlertView;

    private CardTotalListViewItemAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener;

    public CardTotalListView(Context context) {
        this(context, null);
    }

    public CardTotalListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The three-argument LinearLayout constructor needs API 11 or later, which is what this lint
     * suppression covers.
     */
    @SuppressLint("NewApi")
    public CardTotalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater(context);
    }

    void inflater(Context context) {
        // With attachToRoot true the layout's views become children of this LinearLayout, which is
        // what lets findViewById in initViews find them.
        LayoutInflater.from(context).inflate(R.layout.view_trading_list, this, true);
    }

    @Override
    protected void onFinishInflate() {
        // init runs before super, so the child references and adapter exist as soon as inflation
        // finishes.
        init();
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.d(TAG, "--->CardTotalListView onDetachedFromWindow()");
        super.onDetachedFromWindow();
    }

    private void init() {
        LogUtil.d(TAG, "--->CardTotalListView init()");
        // The order matters: bindEvents and initDatas both use mListView, which initViews has to
        // set first.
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
        // The adapter starts with no list; rows arrive only through setData or addData.
        mAdapter = new CardTotalListViewItemAdapter(getContext(), null);
        mListView.setAdapter(mAdapter);
    }


    public void setOnRefreshListener(OSRefreshListView.OnRefreshListener refreshListener) {
        mListView.setOnRefreshListener(refreshListener);
    }

    /**
     * 刷新完毕
     */
    public void onRefreshComplete() {
        mListView.onRefreshComplete();
    }

    public void removeOnRefreshListener() {
        mListView.removeOnRefreshListener();
    }

    public void setOnLoadMoreListener(OSRefreshListView.OnLoadMoreListener listener) {
        mListView.setOnLoadMoreListener(listener);
    }

    /**
     * 加载更多完毕
     */
    public void onLoadMoreComplete() {
        mListView.onLoadMoreComplete();
    }

    public void removeOnLoadMoreListener() {
        mListView.removeOnLoadMoreListener();
    }

    public void setData(List<CardTotalRecordInfo> listData) {
        // Emptiness is checked after the swap. An empty list shows the alert, and a non-empty one
        // hides it and scrolls back to the first row.
        mAdapter.setData(listData);
        mAdapter.notifyDataSetChanged();

        if (isDatasEmpty()) {
            mEmptyAlertView.setVisibility(View.VISIBLE);
        } else {
            mEmptyAlertView.setVisibility(View.GONE);
            mListView.setSelection(0);
        }
    }


    public void addData(List<CardTotalRecordInfo> listData) {
        // Appending leaves the empty alert as it is and does not move the scroll position.
        mAdapter.addData(listData);
        mAdapter.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        mAdapter.setSelectedPosition(position);
    }

    public int getSelectedPosition() {
        return mAdapter.getSelectedPosition();
    }

    public CardTotalRecordInfo getFirstItemValue() {
        return getItem(0);
    }

    public CardTotalRecordInfo getItem(int position) {
        return mAdapter.getItem(position);
    }

    public boolean isDatasEmpty() {
        // Counts through the adapter, so the result reflects the last setData or addData.
        return mAdapter.getCount() == 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener is only stored here; onItemClick forwards to it after adjusting the
        // position.
        mItemClickListener = listener;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mItemClickListener != null) {
            // Header views shift the list position; report the data position instead
            position = position - mListView.getHeaderViewsCount();
            // id is passed on unchanged. Example: with one header view, a tap at list position 3
            // reaches the listener as position 2.
            mItemClickListener.onItemClick(adapterView, view, position, id);
        }
    }

}
