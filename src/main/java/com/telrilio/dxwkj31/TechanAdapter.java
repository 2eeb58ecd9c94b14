package com.telrilio.dxwkj31;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The product grid: name (text), sales (text2), price (text3) and the picture's URL (image). */
public class TechanAdapter extends UrlImageAdapter {

	public TechanAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.techan_gridview_item, new String[] { "image", "text", "text2", "text3" },
				new int[] { R.id.image, R.id.text, R.id.text2, R.id.text3 });
	}
}
