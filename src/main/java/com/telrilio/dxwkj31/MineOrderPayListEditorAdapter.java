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

/** The goods of an order being checked out, read only: store, name, price, count and image. */
public class MineOrderPayListEditorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> mData;

	public MineOrderPayListEditorAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	public void setData(List<Map<String, String>> list) {
		this.mData = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_order_pay_listview_item, null);
		}
		Map<String, String> item = mData.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.get("name"));
		((TextView) convertView.findViewById(R.id.detail)).setText(item.get("detail"));
		((TextView) convertView.findViewById(R.id.price)).setText(item.get("price"));
		((TextView) convertView.findViewById(R.id.sum)).setText("x" + item.get("sum"));
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty)
				.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(item.get("goods_image_url"),
				(ImageView) convertView.findViewById(R.id.goods_image_url), options);
		return convertView;
	}
}
