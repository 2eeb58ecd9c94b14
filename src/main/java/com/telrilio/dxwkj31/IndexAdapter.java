package com.telrilio.dxwkj31;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The home tab's category grid: the icon's URL (image) and the class name (text). */
public class IndexAdapter extends UrlImageAdapter {

	public IndexAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.index_gridview_item, new String[] { "image", "text" },
				new int[] { R.id.image, R.id.text });
	}
}
