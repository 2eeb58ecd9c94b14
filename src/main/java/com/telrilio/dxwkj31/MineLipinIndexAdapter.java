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
 * 礼品活动的ListView Adapter: cover, title, kind and state, exchange period and whether the draw
 * has started.
 */
public class MineLipinIndexAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_empty)
			.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MineLipinIndexAdapter(Context context) {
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
		holder.titleName.setText(item.get("titleName").toString());
		holder.typeStr.setText(item.get("typeStr") + " · " + item.get("isExpiredStr"));
		holder.exchageDate.setText(item.get("exchageStartDate") + " ~ " + item.get("exchageDate"));
		holder.isLotteryStr.setText(item.get("isLotteryStr").toString());
		ImageLoader.getInstance().displayImage(item.get("cover").toString(), holder.cover, options);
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
