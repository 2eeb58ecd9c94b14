package com.telrilio.dxwkj31;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The 团购 grid: the offer's picture's URL (groupbuy_image), its name, group price and shop price. */
public class TuangouAdapter extends UrlImageAdapter {

	public TuangouAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.tuangou_gridview_item,
				new String[] { "groupbuy_image", "groupbuy_name", "groupbuy_price", "goods_price" },
				new int[] { R.id.image, R.id.text, R.id.text2, R.id.text3 });
	}
}
