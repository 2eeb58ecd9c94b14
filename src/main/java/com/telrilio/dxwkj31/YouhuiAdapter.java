package com.telrilio.dxwkj31;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The goods of a bundle: picture's URL (goods_image), name and the price in the bundle. */
public class YouhuiAdapter extends UrlImageAdapter {

	public YouhuiAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.youhui_listview_item, new String[] { "goods_image", "goods_name", "bl_goods_price" },
				new int[] { R.id.image, R.id.text, R.id.text2 });
	}
}
