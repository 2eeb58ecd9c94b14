package com.telrilio.dxwkj31;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The goods rows inside one order row: store, title, price, count and picture. */
public class LazyAdapter extends UrlImageAdapter {

	public LazyAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.lazy_listview_item, new String[] { "shop_name", "title", "price", "num", "image" },
				new int[] { R.id.shop_name, R.id.title, R.id.price, R.id.num, R.id.image });
	}
}
