/*
 * Builds list rows from maps: a row whose map is also in splitData is drawn as a title-only header
 * and reported as disabled, and any other row is drawn as a full entry with a title, three texts
 * and an icon. getView and isEnabled both decide the row kind through splitData.contains, so a
 * header row is never clickable. The item id is simply the position.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Rows in display order. Each map must hold itemTitle and, for non-header rows, you, you2,
	 * you3 and an Integer image, since getView calls toString or casts on them without checks.
	 */
	private List<Map<String, Object>> listData;
	/**
	 * Maps that mark header rows. contains compares with equals, which for maps means equal
	 * key-value pairs, so a separate map with the same contents also counts as a header.
	 */
	private List<Map<String, Object>> splitData;

	public MineAdapter(Context context, List<Map<String, Object>> listData,
			List<Map<String, Object>> splitData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.splitData = splitData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 让含有分割线的条目不可点击
	@Override
	public boolean isEnabled(int position) {
		if (splitData.contains(listData.get(position))) {
			return false;
		}
		else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view of the layout for this row's kind instead of reusing
		// convertView, so a header view is never filled as an entry or the other way round.
		if (splitData.contains(listData.get(position))) {
			convertView = mInflater
					.inflate(R.layout.mine_listview_item_tag, null);
			TextView text1 = (TextView) convertView
					.findViewById(R.id.itemTitle);
			text1.setText(listData.get(position).get("itemTitle").toString());

		} else {
			convertView = mInflater.inflate(R.layout.mine_listview_item, null);

			TextView text1 = (TextView) convertView
					.findViewById(R.id.itemTitle);
			text1.setText(listData.get(position).get("itemTitle").toString());

			TextView text2 = (TextView) convertView.findViewById(R.id.text2);
			text2.setText(listData.get(position).get("you").toString());
			TextView you2 = (TextView) convertView.findViewById(R.id.text3);
			you2.setText(listData.get(position).get("you2").toString());
			TextView text3 = (TextView) convertView.findViewById(R.id.you3);
			// The you3 view is only ever switched to visible here; for an empty value it keeps
			// whatever visibility the freshly inflated layout gives it.
			if(!listData.get(position).get("you3").toString().equals("")){
				text3.setVisibility(View.VISIBLE);
			}
			text3.setText(listData.get(position).get("you3").toString());
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			// The image value is a drawable resource id and must be an Integer; any other type
			// throws ClassCastException.
			imageView.setBackgroundResource((Integer) listData.get(position)
					.get("image"));

		}

		return convertView;
	}

}
