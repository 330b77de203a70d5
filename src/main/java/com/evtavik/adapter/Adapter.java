/*
 * A generic list adapter in which getView reuses the recycled row or inflates a new one from
 * layoutId, then hands the row to an IHandlerView to fill. ViewHolder caches each row's child
 * views in that row's tag, so repeated lookups skip findViewById.
 */
package com.evtavik.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表adapter：行布局由layoutId给出，行内容由IHandlerView填写。
 */
public class Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<?> list;
	private int layoutId;
	private IHandlerView handlerView;

	public Adapter(Context context, List<?> list, int layoutId, IHandlerView handlerView) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutId = layoutId;
		this.handlerView = handlerView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Needs a non-null list, and the position must fall in the range that getCount reports.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false so the ListView adds the row itself, while the parent still
			// supplies the row's layout params.
			convertView = inflater.inflate(layoutId, parent, false);
		}
		return handlerView.getView(position, convertView);
	}

	/** 填写一行 */
	public interface IHandlerView {
		View getView(int position, View convertView);
	}

	/** 行内子控件缓存，存于行view的tag */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static View get(View convertView, int id) {
			// The tag must be unset or hold this SparseArray; a row whose tag holds anything else
			// fails this cast.
			SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
			if (holder == null) {
				holder = new SparseArray<View>();
				convertView.setTag(holder);
			}
			View child = holder.get(id);
			// If findViewById returns null, that null is stored, but SparseArray.get also returns
			// null for it, so the lookup is repeated on the next call.
			if (child == null) {
				child = convertView.findViewById(id);
				holder.put(id, child);
			}
			return child;
		}
	}
}
