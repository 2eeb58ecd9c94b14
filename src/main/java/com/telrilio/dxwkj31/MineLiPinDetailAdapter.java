package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 礼品记录里的礼品的ListView Adapter: picture, name, goods and count, and whether the gift is a
 * voucher (type "1") or goods (type "0").
 */
public class MineLiPinDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty)
			.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MineLiPinDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, Object>> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		holder.gift_show_name.setText(item.get("gift_show_name").toString());
		holder.goods_name.setText(item.get("goods_name").toString());
		holder.gift_num.setText("x" + item.get("gift_num"));
		holder.type.setText("1".equals(item.get("type")) ? "优惠券" : "商品");
		ImageLoader.getInstance().displayImage(item.get("goods_url").toString(), holder.image, options);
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
