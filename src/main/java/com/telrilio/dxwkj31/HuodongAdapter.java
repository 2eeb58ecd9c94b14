package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * The activity and ad grids: the picture's URL (image) with its title (text, or name in the
 * promotion pages' rows), and text2 and text3 where the rows have them.
 */
public class HuodongAdapter extends UrlImageAdapter {

	public HuodongAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.techan_gridview_item, new String[] { "image", "name", "text", "text2", "text3" },
				new int[] { R.id.image, R.id.text, R.id.text, R.id.text2, R.id.text3 });
		// A row shape lacks some keys: leave their views as they are rather than blank them.
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				return data == null;
			}
		});
	}
}
