/*
 * getView inflates a row only when it has no recycled view to reuse, then fills every field again
 * from the row's map, so a reused row keeps nothing from the member it showed before. The rows
 * come from setData.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The member rows of one team (参团详情): avatar (lead_avatar), name (lead_name, a mobile number
 * masked), the time the member joined (end_time, in seconds) and, for the leader (lead_flag "1"),
 * the 团长 mark.
 */
public class JoinPintuanItemListEditorAdapter extends MapListAdapter<String> {

	public JoinPintuanItemListEditorAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.join_pintuan_item_listview_item, null);
		}
		Map<String, String> item = mData.get(position);
		// The options are built again for every row; the person icon is shown while loading, for
		// an empty URL and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_person)
				.showImageForEmptyUri(R.drawable.icon_person)
				.showImageOnFail(R.drawable.icon_person)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(item.get("lead_avatar"), (ImageView) convertView.findViewById(R.id.goods_image_url), options);
		String name = item.get("lead_name");
		// Masks the middle four digits, e.g. 13812345678 becomes "138" + "****" + "5678" =
		// 138****5678.
		if (Utility.isMobileNO(name)) {
			// 手机号中间四位打码
			name = name.substring(0, 3) + "****" + name.substring(7);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(name);
		// A missing lead_flag counts as an ordinary member.
		boolean lead = "1".equals(item.get("lead_flag"));
		// A new formatter is made for each row and fixed to Shanghai time, so the shown time does
		// not depend on the phone's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// end_time is in seconds and is multiplied by 1000 to get milliseconds; a missing or
		// non-numeric value makes parseLong throw NumberFormatException.
		String time = sdf.format(Long.parseLong(item.get("end_time")) * 1000);
		((TextView) convertView.findViewById(R.id.detail2)).setText(time + (lead ? "开团" : "参团"));
		// The visibility is set both ways because a recycled row may have shown a leader before.
		convertView.findViewById(R.id.lead_flag).setVisibility(lead ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
