/*
 * getView uses isEnabled from MineAdapter to tell header rows from setting rows and inflates a
 * different layout for each. Header rows show itemTitle only; setting rows also need itemTitle2.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The settings list: the same header rows as MineAdapter (maps also in splitData), while the other
 * rows show "itemTitle" and "itemTitle2".
 */
public class MineSetAdapter extends MineAdapter {
	/**
	 * Its own inflater, made from the same context as the parent's data.
	 */
	private LayoutInflater mInflater;

	public MineSetAdapter(Context context, List<Map<String, Object>> listData,
			List<Map<String, Object>> splitData) {
		super(context, listData, splitData);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent's items are maps of String to Object, so this cast holds for the lists passed
		// in.
		Map<String, Object> item = (Map<String, Object>) getItem(position);
		if (!isEnabled(position)) {
			// A fresh view is inflated on every call because a recycled view might have the other
			// layout.
			convertView = mInflater.inflate(R.layout.mine_listview_item_tag, null);
			TextView text1 = (TextView) convertView.findViewById(R.id.itemTitle);
			text1.setText(item.get("itemTitle").toString());
		} else {
			convertView = mInflater.inflate(R.layout.mine_set_listview_item, null);
			TextView text1 = (TextView) convertView.findViewById(R.id.itemTitle);
			text1.setText(item.get("itemTitle").toString());
			TextView text2 = (TextView) convertView.findViewById(R.id.itemTitle2);
			// itemTitle2 must be present in every enabled row, since toString is called on it.
			text2.setText(item.get("itemTitle2").toString());
		}
		return convertView;
	}

}
