package com.telrilio.dxwkj31;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The grid of group-buy (拼团) offers: the picture's URL (image), the name (text), the member price
 * (text3), the regular price with its ¥ (text4) and the team size (text5).
 */
public class PintuanListAdapter extends UrlImageAdapter {

	public PintuanListAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.pintuanlist_gridview_item, new String[] { "image", "text", "text3", "text4", "text5" },
				new int[] { R.id.image, R.id.text, R.id.text3, R.id.text4, R.id.text5 });
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view.getId() == R.id.text3) {
					((TextView) view).setText("¥" + textRepresentation);
					return true;
				} else if (view.getId() == R.id.text5) {
					((TextView) view).setText(textRepresentation + "人团");
					return true;
				}
				return false;
			}
		});
	}
}
