/*
 * Shows a fixed grid of eight sample products and opens the detail screen for the tapped one. Four
 * parallel arrays hold each product's image, name, a second value and price. getTechanData turns
 * index i of each array into one map, and the SimpleAdapter binds those maps to the item layout.
 * The title comes from the "techanChandi" extra; the origin tab is hidden and the back arrow is
 * shown. A tap passes the name, the second value as "gc_id" and the price at the same position to
 * ProDetailActivity.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProListActivity extends Activity {
	private SimpleAdapter techan_adapter;
	private List<Map<String, Object>> techan_data_list;

	/**
	 * Parallel arrays indexed by grid position. techanIcon fixes the item count at 8, so each of
	 * the other arrays needs at least that many entries.
	 */
	private int[] techanIcon = {R.drawable.techan_pro_a,
			R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a, R.drawable.techan_pro_a,
			R.drawable.techan_pro_b, R.drawable.techan_pro_b,
			R.drawable.techan_pro_a, };
	private String[] techanIconName = { "黑胡桃苏饼饼饼黑胡桃苏饼饼饼黑胡桃苏饼饼饼黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼",
			"黑胡桃苏饼饼饼", "饼饼饼饼饼饼", "黑胡桃苏饼饼饼", "饼饼饼饼饼饼" };
	/**
	 * Shown as text2 and also sent as the "gc_id" extra on tap.
	 */
	private String[] techanIconName2 = { "100", "200", "100", "200", "100",
			"200", "100", "200" };
	/**
	 * Shown as text3 and sent as the "techanPrice" extra on tap.
	 */
	private String[] techanIconName3 = { "2.9", "3.8", "2.9", "3.8", "2.9",
			"3.8", "2.9", "3.8" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.techan);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		String value = intent.getStringExtra("techanChandi");
		RelativeLayout techan_chandi_tab = (RelativeLayout) findViewById(R.id.techan_chandi_tab);
		GridView techanGridView = (GridView) findViewById(R.id.techan_gridview);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		TextView techan_title = (TextView) findViewById(R.id.techan_title);
		back_text.setVisibility(View.VISIBLE);
		techan_chandi_tab.setVisibility(View.GONE);
		techan_title.setText(value);
		techan_data_list = new ArrayList<Map<String, Object>>();
		// Must come after the list is created. The adapter below receives the field itself, so the
		// return value is not needed here.
		getTechanData();
		// Map keys paired in order with the view ids (image to R.id.image, text to R.id.text, and
		// so on); SimpleAdapter binds the int drawable id under "image" as an image resource.
		String[] techanfrom = { "image", "text", "text2", "text3" };
		techan_adapter = new SimpleAdapter(this, techan_data_list,
				R.layout.techan_gridview_item, techanfrom, new int[] {
						R.id.image, R.id.text, R.id.text2, R.id.text3 });
		techanGridView.setAdapter(techan_adapter);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		techanGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes the arrays directly because the grid shows the items in array
				// order.
				intent.putExtra("techanName", techanIconName[position]);
				intent.putExtra("gc_id", techanIconName2[position]);
				intent.putExtra("techanPrice", techanIconName3[position]);
				intent.setClass(
						ProListActivity.this,
						ProDetailActivity.class);
				startActivity(intent);
				
			}
		});
	}

	public List<Map<String, Object>> getTechanData()

	{

		// Appends rather than replacing, so repeated calls duplicate every item.
		for (int i = 0; i < techanIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", techanIconName[i]);
			map.put("text2", techanIconName2[i]);
			map.put("text3", techanIconName3[i]);
			map.put("image", techanIcon[i]);
			techan_data_list.add(map);
		}

		return techan_data_list;
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
