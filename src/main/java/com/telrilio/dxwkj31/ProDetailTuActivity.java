/*
 * Shows a product's pictures in a list: onCreate turns the image_url_s extra into one map per
 * picture, keyed "image", and UrlImageAdapter loads each URL into R.id.image of its row. The back
 * image finishes the screen, and onResume and onPause report the screen to StatService.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The product's pictures, from the extra image_url_s: a comma-separated list of URLs, or null. */
public class ProDetailTuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_detail_tu);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		String image_url_s = getIntent().getStringExtra("image_url_s");
		if (image_url_s != null) {
			// Pieces are trimmed and blank ones skipped, so "a.jpg, ,b.jpg" gives two rows (a.jpg
			// and b.jpg), and a missing extra leaves the list empty.
			for (String url : image_url_s.split(",")) {
				if (url.trim().length() > 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", url.trim());
					pictures.add(map);
				}
			}
		}
		ListView tu_listview = (ListView) findViewById(R.id.tu_listview);
		tu_listview.setAdapter(new UrlImageAdapter(this, pictures, R.layout.pro_detail_tu_item,
				new String[] { "image" }, new int[] { R.id.image }));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
