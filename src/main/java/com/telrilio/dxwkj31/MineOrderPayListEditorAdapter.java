/*
 * getView inflates a row only when none is recycled and refills all five fields from the row's
 * string map each time. The rows come from setData.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/** The goods of an order being checked out, read only: store, name, price, count and image. */
public class MineOrderPayListEditorAdapter extends MapListAdapter<String> {

	public MineOrderPayListEditorAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so the five views are looked up again on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_order_pay_listview_item, null);
		}
		Map<String, String> item = mData.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.get("name"));
		((TextView) convertView.findViewById(R.id.detail)).setText(item.get("detail"));
		((TextView) convertView.findViewById(R.id.price)).setText(item.get("price"));
		((TextView) convertView.findViewById(R.id.sum)).setText("x" + item.get("sum"));
		// Uses the placeholder and caching options shared through UrlImageAdapter.OPTIONS.
		ImageLoader.getInstance().displayImage(item.get("goods_image_url"),
				(ImageView) convertView.findViewById(R.id.goods_image_url), UrlImageAdapter.OPTIONS);
		return convertView;
	}
}
