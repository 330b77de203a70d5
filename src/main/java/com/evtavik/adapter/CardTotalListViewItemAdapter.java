/*
 * Binds a list of CardTotalRecordInfo records to list rows, each row showing a date and a count.
 * MyBaseAdapter.getView drives the flow: it calls layoutId and getHolderView when a row is first
 * inflated, then calls initItemView for every position, which reads the record through getItem.
 * The record list is held by reference, so setData and addData change what getCount and getItem
 * report, but neither one redraws the list.
 */
package com.evtavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.CardTotalRecordInfo;

import java.util.List;

public class CardTotalListViewItemAdapter extends MyBaseAdapter{
	
	
	private static final int DEFAULT_SELECTED_POSITION = 0;
	private int mSelectedPosition = DEFAULT_SELECTED_POSITION;
	private Context mContext;
	private List<CardTotalRecordInfo> mListData;
	private LayoutInflater inflater;

	
	/**
	 * 构造函数
	 */
	public CardTotalListViewItemAdapter(Context context,
			List<CardTotalRecordInfo> listData) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		setData(listData);
	}

	/**
	 * Keeps the given list itself rather than a copy; a null list makes getCount return 0.
	 */
	public void setData(List<CardTotalRecordInfo> listData) {
		mListData = listData;
	}
	
	/**
	 * Appends into the list passed to setData, so the caller's list grows too, and does nothing if
	 * no list was set; call notifyDataSetChanged afterwards for rows to refresh.
	 */
	public void addData(List<CardTotalRecordInfo> listData) {
		if(mListData==null)
			return ;
		mListData.addAll(listData);
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}


	@Override
	public CardTotalRecordInfo getItem(int position) {
		// Returns null only for a null or empty list; otherwise position must lie in 0 to size-1.
		return mListData != null && !mListData.isEmpty() ? mListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	protected void initItemView(HolderViewBase holderViewBase, int position,
			View convertView, ViewGroup parent,boolean isNewItem) {
		CardTotalRecordInfo cardEntity = getItem(position);
		if(cardEntity==null)
			return; 
		HolderView holerView = (HolderView)holderViewBase;
		holerView.tv_cardTime.setText(cardEntity.getDate());
		holerView.tv_count.setText(cardEntity.getCount());
	}
	
	@Override
	protected HolderViewBase getHolderView(View view){
		HolderView holderView = new HolderView();
		holderView.tv_cardTime = (TextView)view.findViewById(R.id.tv_cardTime);
		holderView.tv_count = (TextView)view.findViewById(R.id.tv_count);
		return holderView;
	}


	class HolderView extends HolderViewBase{
		public TextView tv_cardTime;// 发卡时间
		public TextView tv_count;// 发卡数量
	}


	@Override
	protected Context getContext() {
		return mContext;
	}


	@Override
	protected int layoutId() {
		return R.layout.layout_card_total_list_item;
	}


	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
}
