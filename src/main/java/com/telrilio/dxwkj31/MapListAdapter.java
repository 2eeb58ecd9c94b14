package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/** A list adapter over rows of key-value maps that its screen hands it with setData. */
abstract class MapListAdapter<V> extends BaseAdapter {
	protected final LayoutInflater mInflater;
	protected List<Map<String, V>> mData;

	MapListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, V>> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
