/*
 * Base adapter that reuses list rows through a holder stored in the view's tag. getView inflates
 * the subclass layout and builds its holder only when no recycled view is given, then calls
 * initItemView for every row, passing isNewItem true only for freshly inflated rows.
 */
package com.evtavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		HolderViewBase holerView;
		boolean isNewItem = false;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId(), null);
			holerView = getHolderView(convertView);
			convertView.setTag(holerView);
			isNewItem = true;
		} else {
			// Recycled rows must have come from this getView, because the tag is cast back to the
			// holder type.
			holerView = (HolderViewBase) convertView.getTag();
		}
		initItemView(holerView, position, convertView, parent,isNewItem);
		return convertView;
	}
	/**
	 * 初始化个子项
	 */
	protected abstract void initItemView(HolderViewBase holerView,int position,View convertView, ViewGroup parent,boolean isNewItem);
	
	/**
	 * 返回布局	
	 * @return
	 */
	protected abstract int layoutId();
	/**
	 * 返回viewHolder
	 * @param view
	 * @return
	 */
	protected abstract HolderViewBase getHolderView(View view);
	/**
	 * 获取上下文context
	 * @return
	 */
	protected abstract Context getContext ();
	
	protected class HolderViewBase{
	}
}
