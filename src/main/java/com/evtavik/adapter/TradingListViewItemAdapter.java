/*
 * Binds TradingEntity records to list rows showing member ID, received amount, a payment icon and
 * time. MyBaseAdapter.getView calls layoutId and getHolderView on first inflation, then calls
 * initItemView for each row. The icon comes from payment_method, indexed by the record's dealType.
 * The record list is held by reference, so setData and addData change what getCount and getItem
 * report, but neither one redraws the list.
 */
package com.evtavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.TradingEntity;

import java.util.List;

public class TradingListViewItemAdapter extends MyBaseAdapter{
	
	/**
	 * Icon table indexed by dealType minus one, so dealType "1" picks index 0 and "4" picks index
	 * 3.
	 */
	public static int[] payment_method = new int[]{
		R.drawable.cash,R.drawable.alipay,R.drawable.pos,R.drawable.nb
	};
	private static final int DEFAULT_SELECTED_POSITION = 0;
	private int mSelectedPosition = DEFAULT_SELECTED_POSITION;
	private Context mContext;
	private List<TradingEntity> mListData;
	private LayoutInflater inflater;

	
	/**
	 * 构造函数
	 */
	public TradingListViewItemAdapter(Context context,
			List<TradingEntity> listData) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		setData(listData);
	}

	public void setData(List<TradingEntity> listData) {
		mListData = listData;
	}
	
	/**
	 * Appends into the stored list, so the list given to setData grows too, and is ignored when
	 * none is set; call notifyDataSetChanged afterwards to refresh rows.
	 */
	public void addData(List<TradingEntity> listData) {
		if(mListData==null)
			return ;
		mListData.addAll(listData);
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}


	@Override
	public TradingEntity getItem(int position) {
		return mListData != null && !mListData.isEmpty() ? mListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	protected void initItemView(HolderViewBase holderViewBase, int position,
			View convertView, ViewGroup parent,boolean isNewItem) {
		TradingEntity tradingEntity = getItem(position);
		if(tradingEntity==null)
			return; 
		HolderView holerView = (HolderView)holderViewBase;
		holerView.tv_member_id.setText(tradingEntity.getcId());
		// The amount is shown after the 收款 label, for example mny "12.5" gives "收款: 12.5".
		holerView.tv_money.setText(String.format("收款: %s",tradingEntity.getMny()));
		// dealType "13" maps to index 1; any other value must parse to 1 through 4, or valueOf or
		// the array index throws. A null dealType fails at equals.
		if(tradingEntity.getDealType().equals("13")){
			holerView.iv_tradingType_icon.setImageResource(TradingListViewItemAdapter.payment_method[1]);
		}else{
			holerView.iv_tradingType_icon.setImageResource(TradingListViewItemAdapter.payment_method[Integer.valueOf(tradingEntity.getDealType())-1]);
		}
		holerView.tv_tradingDateTime.setText(tradingEntity.getTime());
	}
	
	@Override
	protected HolderViewBase getHolderView(View view){
		HolderView holderView = new HolderView();
		holderView.tv_member_id = (TextView)view.findViewById(R.id.tv_member_id);
		holderView.tv_money = (TextView)view.findViewById(R.id.tv_money);
		holderView.iv_tradingType_icon = (ImageView) view.findViewById(R.id.iv_tradingType_icon);
		holderView.tv_tradingDateTime = (TextView) view.findViewById(R.id.tv_tradingDateTime);
		return holderView;
	}


	class HolderView extends HolderViewBase{
		public TextView tv_member_id;
		public TextView tv_money;
		public ImageView iv_tradingType_icon;
		public TextView tv_tradingDateTime;
	}


	@Override
	protected Context getContext() {
		return mContext;
	}


	@Override
	protected int layoutId() {
		return R.layout.layout_trading_list_item;
	}


	/**
	 * Stores the position and asks the list to redraw all rows.
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
}
