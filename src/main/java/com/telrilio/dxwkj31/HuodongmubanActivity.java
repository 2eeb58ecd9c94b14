/*
 * Builds a product-activity template page by filling a fixed set of banner, voucher and
 * product-card views from one server list fetched by template class id. initViews wires the back
 * button and looks up every slot view. It then reads the stored login key from the local SQLite
 * database and posts the class id. The async success callback walks goods_tp_list once and places
 * each entry by its array index. Index 4 resets the offset count1, which decides where later
 * product entries land among the thirty small cards. The login key is kept for voucher clicks,
 * which either post a claim request or send the user to the login screen, and onResume and onPause
 * report the screen to StatService.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that has no adapter or list view: every slot is a separately declared view in the layout
 * and is shown or left alone depending on which array index the server puts data at, so adding a
 * slot means adding a view id, a lookup and a branch in the success callback.
 */
public class HuodongmubanActivity extends Activity {

	/**
	 * Login key read from the local userkey table while the views are built; voucher click
	 * handlers read this field when they fire, so they see whatever value was loaded then, and an
	 * empty string means no stored login.
	 */
	String key;

	/**
	 * setContentView must come before initViews, because every findViewById call there resolves
	 * against this layout and would return null without it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongmuban);
		initViews();
		initData();
	}


	private void initData() {
	}

	/**
	 * Does all of the screen's work: view lookup, reading the stored key, and starting the
	 * template request whose callback fills the slots; nothing is rendered synchronously here
	 * beyond the title text.
	 */
	private void initViews() {
		TextView techan_title = (TextView) findViewById(R.id.techan_title);
		ImageView techan_back = (ImageView) findViewById(R.id.techan_back);

		// The back arrow just closes this activity; any template request still in flight will
		// still call its handler afterwards.
		techan_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both values come from the launching intent; getStringExtra returns null when the extra
		// is absent, so a launch without them gives an empty title and sends the request without a
		// real class id.
		Intent intent = getIntent();
		String title = intent.getStringExtra("techanChandi");
		// Here gc_id carries the template class id that is posted as gt_class_id, while the click
		// handlers below reuse the same extra name to pass a goods_id to ProDetailActivity.
		final String id = intent.getStringExtra("gc_id");
		techan_title.setText(title);

		// big is the header banner for array index 0, big2 takes index 4, and big3 through big10
		// take indexes 5 to 12; all are declared final so the anonymous callback and listeners can
		// reach them.
		final ImageView big = (ImageView) findViewById(R.id.big);
		final ImageView big1 = (ImageView) findViewById(R.id.big1);
		final ImageView big2 = (ImageView) findViewById(R.id.big2);
		final ImageView big3 = (ImageView) findViewById(R.id.big3);
		final ImageView big4 = (ImageView) findViewById(R.id.big4);
		final ImageView big5 = (ImageView) findViewById(R.id.big5);
		final ImageView big6 = (ImageView) findViewById(R.id.big6);
		final ImageView big7 = (ImageView) findViewById(R.id.big7);
		final ImageView big8 = (ImageView) findViewById(R.id.big8);
		final ImageView big9 = (ImageView) findViewById(R.id.big9);
		final ImageView big10 = (ImageView) findViewById(R.id.big10);
		// Three voucher banners, filled by array indexes 1, 2 and 3 when that entry has is_voucher
		// equal to "1".
		final ImageView youhuiquan1 = (ImageView) findViewById(R.id.youhuiquan1);
		final ImageView youhuiquan2 = (ImageView) findViewById(R.id.youhuiquan2);
		final ImageView youhuiquan3 = (ImageView) findViewById(R.id.youhuiquan3);
		// Thirty small product cards; smallK is used for the entry at index count1 + 5 + (K - 1),
		// so small1 is the first product after the offset and small30 the last one the page can
		// show.
		final ImageView small1 = (ImageView) findViewById(R.id.small1);
		final ImageView small2 = (ImageView) findViewById(R.id.small2);
		final ImageView small3 = (ImageView) findViewById(R.id.small3);
		final ImageView small4 = (ImageView) findViewById(R.id.small4);
		final ImageView small5 = (ImageView) findViewById(R.id.small5);
		final ImageView small6 = (ImageView) findViewById(R.id.small6);
		final ImageView small7 = (ImageView) findViewById(R.id.small7);
		final ImageView small8 = (ImageView) findViewById(R.id.small8);
		final ImageView small9 = (ImageView) findViewById(R.id.small9);
		final ImageView small10 = (ImageView) findViewById(R.id.small10);
		final ImageView small11 = (ImageView) findViewById(R.id.small11);
		final ImageView small12 = (ImageView) findViewById(R.id.small12);
		final ImageView small13 = (ImageView) findViewById(R.id.small13);
		final ImageView small14 = (ImageView) findViewById(R.id.small14);
		final ImageView small15 = (ImageView) findViewById(R.id.small15);
		final ImageView small16 = (ImageView) findViewById(R.id.small16);
		final ImageView small17 = (ImageView) findViewById(R.id.small17);
		final ImageView small18 = (ImageView) findViewById(R.id.small18);
		final ImageView small19 = (ImageView) findViewById(R.id.small19);
		final ImageView small20 = (ImageView) findViewById(R.id.small20);
		final ImageView small21 = (ImageView) findViewById(R.id.small21);
		final ImageView small22 = (ImageView) findViewById(R.id.small22);
		final ImageView small23 = (ImageView) findViewById(R.id.small23);
		final ImageView small24 = (ImageView) findViewById(R.id.small24);
		final ImageView small25 = (ImageView) findViewById(R.id.small25);
		final ImageView small26 = (ImageView) findViewById(R.id.small26);
		final ImageView small27 = (ImageView) findViewById(R.id.small27);
		final ImageView small28 = (ImageView) findViewById(R.id.small28);
		final ImageView small29 = (ImageView) findViewById(R.id.small29);
		final ImageView small30 = (ImageView) findViewById(R.id.small30);

		// Caption pair for each small card: textK1 gets the product name and textK2 the price for
		// smallK, and both are made visible together with the image.
		final TextView text11 = (TextView) findViewById(R.id.text11);
		final TextView text12 = (TextView) findViewById(R.id.text12);
		final TextView text21 = (TextView) findViewById(R.id.text21);
		final TextView text22 = (TextView) findViewById(R.id.text22);
		final TextView text31 = (TextView) findViewById(R.id.text31);
		final TextView text32 = (TextView) findViewById(R.id.text32);
		final TextView text41 = (TextView) findViewById(R.id.text41);
		final TextView text42 = (TextView) findViewById(R.id.text42);
		final TextView text51 = (TextView) findViewById(R.id.text51);
		final TextView text52 = (TextView) findViewById(R.id.text52);
		final TextView text61 = (TextView) findViewById(R.id.text61);
		final TextView text62 = (TextView) findViewById(R.id.text62);
		final TextView text71 = (TextView) findViewById(R.id.text71);
		final TextView text72 = (TextView) findViewById(R.id.text72);
		final TextView text81 = (TextView) findViewById(R.id.text81);
		final TextView text82 = (TextView) findViewById(R.id.text82);
		final TextView text91 = (TextView) findViewById(R.id.text91);
		final TextView text92 = (TextView) findViewById(R.id.text92);
		final TextView text101 = (TextView) findViewById(R.id.text101);
		final TextView text102 = (TextView) findViewById(R.id.text102);
		final TextView text111 = (TextView) findViewById(R.id.text111);
		final TextView text112 = (TextView) findViewById(R.id.text112);
		final TextView text121 = (TextView) findViewById(R.id.text121);
		final TextView text122 = (TextView) findViewById(R.id.text122);
		final TextView text131 = (TextView) findViewById(R.id.text131);
		final TextView text132 = (TextView) findViewById(R.id.text132);
		final TextView text141 = (TextView) findViewById(R.id.text141);
		final TextView text142 = (TextView) findViewById(R.id.text142);
		final TextView text151 = (TextView) findViewById(R.id.text151);
		final TextView text152 = (TextView) findViewById(R.id.text152);
		final TextView text161 = (TextView) findViewById(R.id.text161);
		final TextView text162 = (TextView) findViewById(R.id.text162);
		final TextView text171 = (TextView) findViewById(R.id.text171);
		final TextView text172 = (TextView) findViewById(R.id.text172);
		final TextView text181 = (TextView) findViewById(R.id.text181);
		final TextView text182 = (TextView) findViewById(R.id.text182);
		final TextView text191 = (TextView) findViewById(R.id.text191);
		final TextView text192 = (TextView) findViewById(R.id.text192);
		final TextView text201 = (TextView) findViewById(R.id.text201);
		final TextView text202 = (TextView) findViewById(R.id.text202);
		final TextView text211 = (TextView) findViewById(R.id.text211);
		final TextView text212 = (TextView) findViewById(R.id.text212);
		final TextView text221 = (TextView) findViewById(R.id.text221);
		final TextView text222 = (TextView) findViewById(R.id.text222);
		final TextView text231 = (TextView) findViewById(R.id.text231);
		final TextView text232 = (TextView) findViewById(R.id.text232);
		final TextView text241 = (TextView) findViewById(R.id.text241);
		final TextView text242 = (TextView) findViewById(R.id.text242);
		final TextView text251 = (TextView) findViewById(R.id.text251);
		final TextView text252 = (TextView) findViewById(R.id.text252);
		final TextView text261 = (TextView) findViewById(R.id.text261);
		final TextView text262 = (TextView) findViewById(R.id.text262);
		final TextView text271 = (TextView) findViewById(R.id.text271);
		final TextView text272 = (TextView) findViewById(R.id.text272);
		final TextView text281 = (TextView) findViewById(R.id.text281);
		final TextView text282 = (TextView) findViewById(R.id.text282);
		final TextView text291 = (TextView) findViewById(R.id.text291);
		final TextView text292 = (TextView) findViewById(R.id.text292);
		final TextView text301 = (TextView) findViewById(R.id.text301);
		final TextView text302 = (TextView) findViewById(R.id.text302);

		// One options object shared by every slot: a placeholder while loading or when the URL is
		// empty, a separate image when loading fails, and caching in memory and on disk so
		// reopening the page reuses downloaded images.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_empty)
		.showImageForEmptyUri(R.drawable.icon_empty)
		.showImageOnFail(R.drawable.icon_error)//加载失败
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		// Reset before the query so that, when no row matches, key stays an empty string, which is
		// exactly what the voucher click handlers test for to detect a missing login.
		key = "";
		DatabaseHelper helper = new DatabaseHelper(HuodongmubanActivity.this, "xw_lxs");
		SQLiteDatabase db5 = helper.getReadableDatabase();
		// Selects the single stored login row, the one with id 1, from the userkey table of the
		// xw_lxs database.
		Cursor cursor = db5.query("userkey", new String[]{"id", "username", "key"}, "id=?", new String[]{"1"}, null, null, null, null);
		// If more than one row matched, the last row read would win; with no rows the loop body
		// never runs and key keeps its empty value.
		while (cursor.moveToNext()) {
			String username = cursor.getString(cursor.getColumnIndex("username"));
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		// The cursor is closed before the helper so the database is released only after the read
		// is finished; after this the key lives only in the field.
		cursor.close();
		helper.close();
		
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Template list request; the class id is sent as a POST field, not in the query string,
		// and no login key is attached to this call.
		String url = WebAdd.webUrl + "?act=goods_tp_list&op=goods_template_list";
		RequestParams params2 = new RequestParams();
		params2.put("gt_class_id", id);
		// AsyncHttpClient delivers the callbacks on the thread that created the handler, here the
		// UI thread running initViews, which is why the success code can touch views and show
		// toasts directly.
		client.post(url, params2, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded with the platform default charset and must be a JSON
					// object whose payload sits under a datas object; a missing datas or non-JSON
					// body throws and ends in the generic parse-failure toast.
					JSONObject dataJson = new JSONObject(new String(responseBody));//表示返回的数据
					final JSONObject listJson = dataJson.getJSONObject("datas");//加了一层datas
					// An error key wins over any list in the same payload, so nothing is drawn
					// when the server reports an error.
					if (listJson.has("error")) {
						// A substring match is used here, so any error text containing the login
						// prompt triggers the app-wide logout broadcast instead of a toast; the
						// voucher handlers below require an exact match instead.
						if (listJson.getString("error").contains("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(HuodongmubanActivity.this).sendBroadcast(intent);
						} else {
							Toast.makeText(HuodongmubanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}else {
						// A payload without goods_tp_list gets the retry toast, while an empty
						// list passes silently and leaves every slot in its layout state.
						if (listJson.has("goods_tp_list")) {
							JSONArray jsonArray = listJson.getJSONArray("goods_tp_list");
							if (jsonArray.length() != 0) {
								int count1 = 1;//小图商品位置的偏移量，由第5项的goods_big_num决定
								// Each entry is checked twice, independently: first against the
								// small product cards when it is a goods entry, then against the
								// fixed index chain for banners and vouchers, so one entry can
								// fill both a small card and a big banner.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Every getString here throws JSONException when its key is
									// missing, which aborts the loop; slots already filled by
									// earlier entries stay visible and only the parse-failure
									// toast follows.
									String gs_tp_id = jsonObject.getString("gs_tp_id");//模板编号（此处未用）
									// goods_id and the voucher fields are final so the click
									// listeners created in this iteration capture this entry's
									// values, not those of a later entry.
									final String goods_id = jsonObject.getString("goods_id");//商品编号
									String gs_tp_image = jsonObject.getString("gs_tp_image");//模板图片
									String gs_tp_image_width = jsonObject.getString("gs_tp_image_width");//模板图片宽(此处未用)
									String gs_tp_image_height = jsonObject.getString("gs_tp_image_height");//模板图片高(此处未用)
									String gt_class_id = jsonObject.getString("gt_class_id");//模板类别ID
									String is_goods = jsonObject.getString("is_goods");//是否为商品详情绑定 1-是
									String is_voucher = jsonObject.getString("is_voucher");//是否为代金券绑定 1-是
									String goods_size = jsonObject.getString("goods_size");//1-大图
									String is_adv = jsonObject.getString("is_adv");//是否有广告(此处未用)
									String adv_size = jsonObject.getString("adv_size");//广告尺寸(此处未用)
									final String voucher_t_id = jsonObject.getString("voucher_t_id");//代金券模板编号
									final String goods_big_num = jsonObject.getString("goods_big_num");//横向商品个数
									final String goods_small_num = jsonObject.getString("goods_small_num");//纵向商品个数
									// Name, price and image are only read for goods entries, so
									// non-goods entries may omit them; for a goods entry a missing
									// field aborts the whole loop.
									if(is_goods.equals("1")){//是详情,才进行购物信息赋值
										final String goods_name = jsonObject.getString("goods_name");
										final String goods_price = jsonObject.getString("goods_price");
										final String goods_image = jsonObject.getString("goods_image");
										// count1 is still 1 until index 4 is processed, so before
										// then the first small slot sits at index 6 and entries 0
										// to 4 can never land here. After index 4, goods_big_num
										// "3" makes count1 3, so small1 takes index 8, small2
										// index 9, and so on up to small30 at index 37.
										if (i==count1+5) {
											small1.setVisibility(View.VISIBLE);
											text11.setVisibility(View.VISIBLE);
											text12.setVisibility(View.VISIBLE);
											text11.setText(goods_name);
											// The price string from the server is shown as-is
											// behind a yuan sign, with no parsing or rounding.
											text12.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small1, options);
											// Tapping a card opens ProDetailActivity with this
											// entry's goods_id under the gc_id extra.
											small1.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}else if (i==count1+5+1) {
											// Same pattern as small1, one index further; each
											// branch differs only in its view, caption pair and
											// the constant added to count1 + 5.
											small2.setVisibility(View.VISIBLE);
											text21.setVisibility(View.VISIBLE);
											text22.setVisibility(View.VISIBLE);
											text21.setText(goods_name);
											text22.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small2, options);
											small2.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}else if (i==count1+5+2) {
											small3.setVisibility(View.VISIBLE);
											text31.setVisibility(View.VISIBLE);
											text32.setVisibility(View.VISIBLE);
											text31.setText(goods_name);
											text32.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small3, options);
											small3.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}else if (i==count1+5+3) {
											small4.setVisibility(View.VISIBLE);
											text41.setVisibility(View.VISIBLE);
											text42.setVisibility(View.VISIBLE);
											text41.setText(goods_name);
											text42.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small4, options);
											small4.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}else if (i==count1+5+4) {
											small5.setVisibility(View.VISIBLE);
											text51.setVisibility(View.VISIBLE);
											text52.setVisibility(View.VISIBLE);
											text51.setText(goods_name);
											text52.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small5, options);
											small5.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+5) {
											small6.setVisibility(View.VISIBLE);
											text61.setVisibility(View.VISIBLE);
											text62.setVisibility(View.VISIBLE);
											text61.setText(goods_name);
											text62.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small6, options);
											small6.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+6) {
											small7.setVisibility(View.VISIBLE);
											text71.setVisibility(View.VISIBLE);
											text72.setVisibility(View.VISIBLE);
											text71.setText(goods_name);
											text72.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small7, options);
											small7.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+7) {
											small8.setVisibility(View.VISIBLE);
											text81.setVisibility(View.VISIBLE);
											text82.setVisibility(View.VISIBLE);
											text81.setText(goods_name);
											text82.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small8, options);
											small8.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+8) {
											small9.setVisibility(View.VISIBLE);
											text91.setVisibility(View.VISIBLE);
											text92.setVisibility(View.VISIBLE);
											text91.setText(goods_name);
											text92.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small9, options);
											small9.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+9) {
											// With the default count1 of 1 this card takes index
											// 15; indexes 5 to 12 can therefore feed both a big
											// banner and a small card when an entry is a goods
											// entry and has goods_size "1".
											small10.setVisibility(View.VISIBLE);
											text101.setVisibility(View.VISIBLE);
											text102.setVisibility(View.VISIBLE);
											text101.setText(goods_name);
											text102.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small10, options);
											small10.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+10) {
											small11.setVisibility(View.VISIBLE);
											text111.setVisibility(View.VISIBLE);
											text112.setVisibility(View.VISIBLE);
											text111.setText(goods_name);
											text112.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small11, options);
											small11.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+11) {
											small12.setVisibility(View.VISIBLE);
											text121.setVisibility(View.VISIBLE);
											text122.setVisibility(View.VISIBLE);
											text121.setText(goods_name);
											text122.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small12, options);
											small12.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+12) {
											small13.setVisibility(View.VISIBLE);
											text131.setVisibility(View.VISIBLE);
											text132.setVisibility(View.VISIBLE);
											text131.setText(goods_name);
											text132.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small13, options);
											small13.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+13) {
											small14.setVisibility(View.VISIBLE);
											text141.setVisibility(View.VISIBLE);
											text142.setVisibility(View.VISIBLE);
											text141.setText(goods_name);
											text142.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small14, options);
											small14.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+14) {
											small15.setVisibility(View.VISIBLE);
											text151.setVisibility(View.VISIBLE);
											text152.setVisibility(View.VISIBLE);
											text151.setText(goods_name);
											text152.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small15, options);
											small15.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+15) {
											small16.setVisibility(View.VISIBLE);
											text161.setVisibility(View.VISIBLE);
											text162.setVisibility(View.VISIBLE);
											text161.setText(goods_name);
											text162.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small16, options);
											small16.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+16) {
											small17.setVisibility(View.VISIBLE);
											text171.setVisibility(View.VISIBLE);
											text172.setVisibility(View.VISIBLE);
											text171.setText(goods_name);
											text172.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small17, options);
											small17.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+17) {
											small18.setVisibility(View.VISIBLE);
											text181.setVisibility(View.VISIBLE);
											text182.setVisibility(View.VISIBLE);
											text181.setText(goods_name);
											text182.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small18, options);
											small18.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+18) {
											small19.setVisibility(View.VISIBLE);
											text191.setVisibility(View.VISIBLE);
											text192.setVisibility(View.VISIBLE);
											text191.setText(goods_name);
											text192.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small19, options);
											small19.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+19) {
											small20.setVisibility(View.VISIBLE);
											text201.setVisibility(View.VISIBLE);
											text202.setVisibility(View.VISIBLE);
											text201.setText(goods_name);
											text202.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small20, options);
											small20.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+20) {
											small21.setVisibility(View.VISIBLE);
											text211.setVisibility(View.VISIBLE);
											text212.setVisibility(View.VISIBLE);
											text211.setText(goods_name);
											text212.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small21, options);
											small21.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+21) {
											small22.setVisibility(View.VISIBLE);
											text221.setVisibility(View.VISIBLE);
											text222.setVisibility(View.VISIBLE);
											text221.setText(goods_name);
											text222.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small22, options);
											small22.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+22) {
											small23.setVisibility(View.VISIBLE);
											text231.setVisibility(View.VISIBLE);
											text232.setVisibility(View.VISIBLE);
											text231.setText(goods_name);
											text232.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small23, options);
											small23.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+23) {
											small24.setVisibility(View.VISIBLE);
											text241.setVisibility(View.VISIBLE);
											text242.setVisibility(View.VISIBLE);
											text241.setText(goods_name);
											text242.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small24, options);
											small24.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+24) {
											small25.setVisibility(View.VISIBLE);
											text251.setVisibility(View.VISIBLE);
											text252.setVisibility(View.VISIBLE);
											text251.setText(goods_name);
											text252.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small25, options);
											small25.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+25) {
											small26.setVisibility(View.VISIBLE);
											text261.setVisibility(View.VISIBLE);
											text262.setVisibility(View.VISIBLE);
											text261.setText(goods_name);
											text262.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small26, options);
											small26.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+26) {
											small27.setVisibility(View.VISIBLE);
											text271.setVisibility(View.VISIBLE);
											text272.setVisibility(View.VISIBLE);
											text271.setText(goods_name);
											text272.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small27, options);
											small27.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+27) {
											small28.setVisibility(View.VISIBLE);
											text281.setVisibility(View.VISIBLE);
											text282.setVisibility(View.VISIBLE);
											text281.setText(goods_name);
											text282.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small28, options);
											small28.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+28) {
											small29.setVisibility(View.VISIBLE);
											text291.setVisibility(View.VISIBLE);
											text292.setVisibility(View.VISIBLE);
											text291.setText(goods_name);
											text292.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small29, options);
											small29.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
										else if (i==count1+5+29) {
											// Last small card; any goods entry beyond count1 + 5 +
											// 29 matches no branch and is not shown anywhere.
											small30.setVisibility(View.VISIBLE);
											text301.setVisibility(View.VISIBLE);
											text302.setVisibility(View.VISIBLE);
											text301.setText(goods_name);
											text302.setText("¥"+goods_price);
											ImageLoader.getInstance().displayImage(goods_image, small30, options);
											small30.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									//以上判断详情
									
									//判断代金券
									
									if (i==0) {
										// Index 0 is the header banner: it shows the template
										// image whatever the entry's flags are, and it gets no
										// click handler.
										big.setVisibility(View.VISIBLE);
										ImageLoader.getInstance().displayImage(gs_tp_image, big, options);
									}else if (i==1) {
										// Voucher slots are filled only when the entry is flagged
										// as a voucher; otherwise the slot keeps its layout state
										// and no listener is attached.
										if (is_voucher.equals("1")) {
											youhuiquan1.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, youhuiquan1, options);
											// The handler reads the key field at click time; since
											// key is filled only while the views are built, a
											// login performed after this screen opened is not seen
											// by this screen.
											youhuiquan1.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// No stored login: the screen closes, a login prompt
													// toast is shown and the login activity is started.
													if (key.length()==0) {
														// finish only schedules the activity to close, so
														// the toast and startActivity after it still run in
														// this same call.
														finish();
														Toast.makeText(HuodongmubanActivity.this, "请登录", Toast.LENGTH_SHORT).show();
														Intent intent=new Intent(HuodongmubanActivity.this,MineLoginActivity.class);
	                     								startActivity(intent);	
													}else {
														// A fresh client per click; repeated taps each send
														// their own claim request, and nothing here blocks a
														// second tap while one is pending.
														AsyncHttpClient client = new AsyncHttpClient();
														// The login key travels in the query string, while
														// the voucher template id and a use_point value of 0
														// go in the POST body.
														String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get"+"&key="+key;
														RequestParams params2 = new RequestParams();
														params2.put("voucher_id", voucher_t_id);
														params2.put("use_point", 0);
														// Runs on the UI thread like the list callback, so
														// it can show toasts directly.
														client.post(url, params2, new AsyncHttpResponseHandler() {

															@Override
															public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
																try {
																	JSONObject dataJson = new JSONObject(new String(responseBody));//表示返回的数据
																	JSONObject listJson = dataJson.getJSONObject("datas");//加了一层datas
																	// Response handling order: an error key first, with
																	// an exact login-prompt match sending the logout
																	// broadcast; otherwise a msg key is shown as a
																	// toast; a body with neither gets the retry toast.
																	if (listJson.has("error")) {
																		if (listJson.getString("error").equals("请登录")) {
																			Intent intent = new Intent(Broadcast.broadcastLgout);
																			LocalBroadcastManager.getInstance(HuodongmubanActivity.this).sendBroadcast(intent);
																		} else {
																			Toast.makeText(HuodongmubanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
																		}
																	}else if (listJson.has("msg")) {
																		// The server's own message is shown verbatim.
																		Toast.makeText(HuodongmubanActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
																	}else {
																		Toast.makeText(HuodongmubanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();  
																	}
																} catch (JSONException e) {
																	// Thrown when the body is not JSON or has no datas
																	// object.
																	Toast.makeText(HuodongmubanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
																}
															}
														
															
															@Override
															public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
																// Network or HTTP status failure: the stack trace is
																// printed and a longer network-error toast is shown;
																// nothing is retried.
																error.printStackTrace();
																Toast.makeText(HuodongmubanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
															}
														});
													}
												}
											});
											
										}
										
									}
									else if (i==2) {
										// Same claim flow as the first voucher slot, with this
										// entry's voucher template id captured by the listener.
										if (is_voucher.equals("1")) {
											youhuiquan2.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, youhuiquan2, options);
											youhuiquan2.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													if (key.length()==0) {
														finish();
														Toast.makeText(HuodongmubanActivity.this, "请登录", Toast.LENGTH_SHORT).show();
														Intent intent=new Intent(HuodongmubanActivity.this,MineLoginActivity.class);
	                     								startActivity(intent);	
													}else {
														AsyncHttpClient client = new AsyncHttpClient();
														String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get"+"&key="+key;
														RequestParams params2 = new RequestParams();
														params2.put("voucher_id", voucher_t_id);
														params2.put("use_point", 0);
														client.post(url, params2, new AsyncHttpResponseHandler() {

															@Override
															public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
																try {
																	JSONObject dataJson = new JSONObject(new String(responseBody));//表示返回的数据
																	JSONObject listJson = dataJson.getJSONObject("datas");//加了一层datas
																	if (listJson.has("error")) {
																		if (listJson.getString("error").equals("请登录")) {
																			Intent intent = new Intent(Broadcast.broadcastLgout);
																			LocalBroadcastManager.getInstance(HuodongmubanActivity.this).sendBroadcast(intent);
																		} else {
																			Toast.makeText(HuodongmubanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
																		}
																	}
																	else if (listJson.has("msg")) {
																		Toast.makeText(HuodongmubanActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
																	}else {
																		Toast.makeText(HuodongmubanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();  
																	}
																} catch (JSONException e) {
																	Toast.makeText(HuodongmubanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
																}
															}
														
															
															@Override
															public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
																error.printStackTrace();
																Toast.makeText(HuodongmubanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
															}
														});
													}
												}
											});
										}
										
									}else if (i==3) {
										// Third and last voucher slot; voucher flags on entries
										// past index 3 are not read by any branch.
										if (is_voucher.equals("1")) {
											youhuiquan3.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, youhuiquan3, options);
											youhuiquan3.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													if (key.length()==0) {
														finish();
														Toast.makeText(HuodongmubanActivity.this, "请登录", Toast.LENGTH_SHORT).show();
														Intent intent=new Intent(HuodongmubanActivity.this,MineLoginActivity.class);
	                     								startActivity(intent);	
													}else {
														AsyncHttpClient client = new AsyncHttpClient();
														String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get"+"&key="+key;
														RequestParams params2 = new RequestParams();
														params2.put("voucher_id", voucher_t_id);
														params2.put("use_point", 0);
														client.post(url, params2, new AsyncHttpResponseHandler() {

															@Override
															public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
																try {
																	JSONObject dataJson = new JSONObject(new String(responseBody));//表示返回的数据
																	JSONObject listJson = dataJson.getJSONObject("datas");//加了一层datas
																	if (listJson.has("error")) {
																		if (listJson.getString("error").equals("请登录")) {
																			Intent intent = new Intent(Broadcast.broadcastLgout);
																			LocalBroadcastManager.getInstance(HuodongmubanActivity.this).sendBroadcast(intent);
																		} else {
																			Toast.makeText(HuodongmubanActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
																		}
																	}
																	else if (listJson.has("msg")) {
																		Toast.makeText(HuodongmubanActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
																	}else {
																		Toast.makeText(HuodongmubanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();  
																	}
																} catch (JSONException e) {
																	Toast.makeText(HuodongmubanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
																}
															}
														
															
															@Override
															public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
																error.printStackTrace();
																Toast.makeText(HuodongmubanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
															}
														});
													}
												}
											});
										}
										
									}
									//代金券部分结束
									
									//以下是大活动,小活动海报的显示问题
									else if (i==4) {
										// Runs only for index 4, and must run before any later
										// entry is checked against the small slots. goods_big_num
										// has to be an integer string. An empty or non-integer value
										// leaves count1 at 1.
										try {
											count1=Integer.parseInt(goods_big_num);
										} catch (NumberFormatException e) {
											// 数量无效时保留原偏移量，页面照常显示
										}
										// Unlike indexes 5 to 12, index 4 always fills big2
										// without checking goods_size, and its tap opens this
										// entry's goods_id in ProDetailActivity.
										big2.setVisibility(View.VISIBLE);
										ImageLoader.getInstance().displayImage(gs_tp_image, big2, options);
										big2.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent intent=new Intent();
												intent.putExtra("gc_id", goods_id);
												intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
												startActivity(intent);
											}
										});
									}
									else if (i==5) {
										// Indexes 5 to 12 fill big3 to big10 only for entries with
										// goods_size "1"; other entries at these indexes leave the
										// banner in its layout state but can still fill a small
										// card.
										if (goods_size.equals("1")) {
											big3.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big3, options);
											big3.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==6) {
										if (goods_size.equals("1")) {
											big4.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big4, options);
											big4.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==7) {
										// Index 7 maps to big5; the banner index is always the
										// view number plus 2.
										if (goods_size.equals("1")) {
											big5.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big5, options);
											big5.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==8) {
										if (goods_size.equals("1")) {
											big6.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big6, options);
											big6.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==9) {
										if (goods_size.equals("1")) {
											big7.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big7, options);
											big7.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==10) {
										// Index 10 maps to big8 under the same goods_size rule.
										if (goods_size.equals("1")) {
											big8.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big8, options);
											big8.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==11) {
										if (goods_size.equals("1")) {
											big9.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big9, options);
											big9.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
									else if (i==12) {
										// Last big banner; entries past index 12 reach the screen
										// only through the small product cards.
										if (goods_size.equals("1")) {
											big10.setVisibility(View.VISIBLE);
											ImageLoader.getInstance().displayImage(gs_tp_image, big10, options);
											big10.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent();
													intent.putExtra("gc_id", goods_id);
													intent.setClass(HuodongmubanActivity.this, ProDetailActivity.class);
													startActivity(intent);
												}
											});
										}
									}
								}
							}
						} else {
							// Reached when the payload has neither an error nor a goods_tp_list
							// key.
							Toast.makeText(HuodongmubanActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// Also catches a missing field inside any entry, in which case the entries
					// before it have already been drawn.
					Toast.makeText(HuodongmubanActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any network failure or non-success status ends here; the page keeps only the
				// title and whatever the layout shows by default.
				error.printStackTrace();
				Toast.makeText(HuodongmubanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reports the screen as resumed to StatService; it is paired with onPause so visits are
	 * measured per screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Reports the screen as paused to StatService, closing the visit started in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
