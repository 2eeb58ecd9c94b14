/*
 * getView builds a ViewHolder the first time a row view is inflated and keeps it as the view's
 * tag, so recycled rows skip the findViewById calls. Each call rewrites all five fields from the
 * map at that position.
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
 * 礼品记录里的礼品的ListView Adapter: picture, name, goods and count, and whether the gift is a
 * voucher (type "1") or goods (type "0").
 */
public class MineLiPinDetailAdapter extends MapListAdapter<Object> {

	public MineLiPinDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row, whose holder is made and stored as its tag;
		// otherwise the tag set here earlier is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_lipin_detail_listview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.gift_show_name = (TextView) convertView.findViewById(R.id.gift_show_name);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.gift_num = (TextView) convertView.findViewById(R.id.gift_num);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = mData.get(position);
		// gift_show_name, goods_name and goods_url must be present in each map, since toString is
		// called on them.
		holder.gift_show_name.setText(item.get("gift_show_name").toString());
		holder.goods_name.setText(item.get("goods_name").toString());
		// The count is shown with an x before it, e.g. 2 becomes "x2".
		holder.gift_num.setText("x" + item.get("gift_num"));
		// Only the text "1" shows 优惠券; any other value, or none, shows 商品.
		holder.type.setText("1".equals(item.get("type")) ? "优惠券" : "商品");
		// Uses the placeholder and caching options shared through UrlImageAdapter.OPTIONS.
		ImageLoader.getInstance().displayImage(item.get("goods_url").toString(), holder.image, UrlImageAdapter.OPTIONS);
		return convertView;
	}

	public class ViewHolder {
		ImageView image;
		TextView gift_show_name;
		TextView goods_name;
		TextView gift_num;
		TextView type;
	}
}
