/*
 * Like the gift detail adapter, getView keeps a ViewHolder as the row view's tag and refills all
 * fields from the map each time. Two pairs of map values are joined into single lines of text.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 礼品活动的ListView Adapter: cover, title, kind and state, exchange period and whether the draw
 * has started.
 */
public class MineLipinIndexAdapter extends MapListAdapter<Object> {

	public MineLipinIndexAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the views only for a new row; a recycled row reuses the holder in
		// its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_lipinindex_listview_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
			holder.typeStr = (TextView) convertView.findViewById(R.id.typeStr);
			holder.exchageDate = (TextView) convertView.findViewById(R.id.exchageDate);
			holder.isLotteryStr = (TextView) convertView.findViewById(R.id.isLotteryStr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = mData.get(position);
		// titleName, isLotteryStr and cover must be present, since toString is called on them.
		holder.titleName.setText(item.get("titleName").toString());
		// Kind and state share one line, e.g. "A" and "B" show as "A · B".
		holder.typeStr.setText(item.get("typeStr") + " · " + item.get("isExpiredStr"));
		// The exchange period is shown as start ~ end, both taken as given in the map.
		holder.exchageDate.setText(item.get("exchageStartDate") + " ~ " + item.get("exchageDate"));
		holder.isLotteryStr.setText(item.get("isLotteryStr").toString());
		ImageLoader.getInstance().displayImage(item.get("cover").toString(), holder.cover, UrlImageAdapter.OPTIONS);
		return convertView;
	}

	public class ViewHolder {
		ImageView cover;
		TextView titleName;
		TextView typeStr;
		TextView exchageDate;
		TextView isLotteryStr;
	}
}
