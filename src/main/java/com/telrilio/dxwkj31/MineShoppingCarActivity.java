/*
 * Shows the user's server-side shopping cart, lets them tick items, delete ticked ones, or send
 * them to checkout. initData reads a stored session key from a local SQLite table, requests the
 * cart list, and fills mData with one string map per item for MineShoppingCarAdapter. initViewData
 * then recomputes the total price and the select-all box from each map's "check" and "sum" values.
 * The delete, settle and select-all buttons and two local broadcasts all feed back into these two
 * methods. The receivers registered in initViews are unregistered in onDestroy.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineShoppingCarActivity extends Activity {

	// 底层listview
	private ListView list;
	// 数据和Adapter
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	/**
	 * Replaced on every initData call but attached to the ListView only when a cart_list response
	 * arrives, so until then the list may still show the previous adapter.
	 */
	private MineShoppingCarAdapter mAdapter;

	// 总金额
	private TextView total_price;
	// 全选
	private CheckBox check_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData and initViewData, because their callbacks dereference
		// list, tishi, check_all and total_price. initData("1") loads every item ticked.
		// initViewData here sees an empty mData, so num == size == 0 checks select-all and the
		// total reads 0.00 until the response arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_shopping_car);
		initViews();
		this.initData("1");
		initViewData();
	}

	private void initViews() {
		// 返回
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		// 删除
		Button dele = (Button) findViewById(R.id.dele);
		// The button that collects the ticked items and opens MineOrderPayActivity.
		Button jiesun = (Button) findViewById(R.id.jiesun);
		// 初始化显示
		list = (ListView) findViewById(R.id.mine_shopping_car_listview);
		// 总金额
		total_price = (TextView) findViewById(R.id.total_price);
		// 全选
		check_all = (CheckBox) findViewById(R.id.check_all);
		// 提示
		tishi = (TextView) findViewById(R.id.tishi);
		// 点击事件
		back_text.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MineShoppingCarActivity.this.finish();
			}
		});

		dele.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The session key is taken from row id 1 of table userkey. If several rows
				// matched, the last one read wins. If none matched, key stays empty and is still
				// appended to the URL.
				DatabaseHelper d32 = new DatabaseHelper(
						MineShoppingCarActivity.this, "xw_lxs");
				SQLiteDatabase db32 = d32.getReadableDatabase();
				Cursor c32 = db32.query("userkey", new String[] { "id",
						"username", "key" }, "id=?", new String[] { "1" },
						null, null, null, null);
				String key = "";
				while (c32.moveToNext()) {
					key = c32.getString(c32.getColumnIndex("key"));
				}
				c32.close();
				d32.close();

				// The loop counter is the field index, so it is reset explicitly before each pass.
				index = 0;

				// 删除后索引重置为0再自增，首项会被跳过，由第二轮处理
				for (; index < mData.size(); index++) {
					// Each ticked item gets its own client and POST. The item is removed from
					// mData right away, without waiting for the reply, so the list and total
					// update at once even if the request later fails.
					if (mData.get(index).get("check").equals("1")) {
						AsyncHttpClient client = new AsyncHttpClient();
						String url = WebAdd.webUrl + "?act=member_cart&op=cart_del&key=" + key;
						RequestParams params = new RequestParams();

						params.put("cart_id", Integer.valueOf(mData.get(index).get("cart_id")));

						client.post(url, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										try {
											JSONObject dataJson = new JSONObject(
													(new String(responseBody)));
											JSONObject listJson = dataJson
													.getJSONObject("datas");
											// Reply shape is a "datas" object. An error equal to
											// the login prompt broadcasts logout, any other error
											// text is toasted, "msg" counts as success with
											// nothing shown, and anything else toasts a parse
											// failure.
											if (listJson.has("error")) {
												if(listJson.getString("error").equals("请登录")){
													Intent broadcastLgout = new Intent(Broadcast.broadcastLgout);
													LocalBroadcastManager.getInstance(MineShoppingCarActivity.this).sendBroadcast(broadcastLgout);
												}else{
													Toast.makeText(
															MineShoppingCarActivity.this,
															listJson.getString("error"),
															Toast.LENGTH_SHORT)
															.show();
												}
												

											} else if (listJson.has("msg")) {

											} else {
												Toast.makeText(
														MineShoppingCarActivity.this,
														"解析失败,请重试",
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											// Reached when the body is not JSON or has no "datas"
											// object.
											Toast.makeText(MineShoppingCarActivity.this, "解析失败", 
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										// The item already removed from mData stays removed; only
										// the toast reports the failure.
										error.printStackTrace();
										Toast.makeText(
												MineShoppingCarActivity.this,
												"网络异常", Toast.LENGTH_LONG)
												.show();
									}
								});

						mData.remove(index);
						index = 0;
						mAdapter.notifyDataSetChanged();
						initViewData();
					}
				}

				// Trace with items [A ticked, B ticked, C]. The first pass removes A, then the
				// reset to 0 plus the increment resumes at index 1, which is C, so that pass ends
				// with [B, C]. This pass then starts at 0 and removes B.
				index = 0;
				for (; index < mData.size(); index++) {
					if (mData.get(index).get("check").equals("1")) {
						AsyncHttpClient client = new AsyncHttpClient();
						String url = WebAdd.webUrl + "?act=member_cart&op=cart_del&key=" + key;
						RequestParams params = new RequestParams();
						params.put("cart_id", Integer.valueOf(mData.get(index).get("cart_id")));
						client.post(url, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										try {
											JSONObject dataJson = new JSONObject(
													(new String(responseBody)));
											JSONObject listJson = dataJson
													.getJSONObject("datas");
											// Unlike the first pass, every error text here is
											// toasted as-is, including the login prompt, and no
											// logout broadcast is sent.
											if (listJson.has("error")) {
												Toast.makeText(
														MineShoppingCarActivity.this,
														listJson.getString("error"),
														Toast.LENGTH_SHORT)
														.show();

											} else if (listJson.has("msg")) {

											} else {
												Toast.makeText(
														MineShoppingCarActivity.this,
														"解析失败,请重试",
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											Toast.makeText(MineShoppingCarActivity.this, "解析失败", 
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										error.printStackTrace();
										Toast.makeText(
												MineShoppingCarActivity.this,
												"网络异常", Toast.LENGTH_LONG)
												.show();
									}
								});

						mData.remove(index);
						index = 0;
						mAdapter.notifyDataSetChanged();
						initViewData();
					}
				}
			}
		});

		jiesun.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String cart_id = "";
				int count = 0;
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).get("check").equals("1")) {
						// Appends "cart_id|quantity," per ticked item. For example, ids 12 with
						// quantity 2 and 15 with quantity 1 give "12|2,15|1,".
						cart_id = cart_id
								+ mData.get(i).get("cart_id") + "|" + mData.get(i).get("sum") + ",";
						count++;
					}
				}
				// This guard also keeps the substring below from running on an empty string, where
				// length - 1 would be -1.
				if(count==0){
					Toast.makeText(
							MineShoppingCarActivity.this,
							"请至少选择一款商品",
							Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(MineShoppingCarActivity.this,
							MineOrderPayActivity.class);
					intent.putExtra("ifcart", "1");
					// Cuts the trailing comma, so "12|2,15|1," becomes "12|2,15|1". ifcart "1"
					// tells the pay screen the ids come from the cart.
					intent.putExtra("cart_id",
							cart_id.substring(0, cart_id.length() - 1));
	
					startActivity(intent);
				}
			}
		});

		check_all.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The click has already toggled the box, so isChecked reads the new state. A
				// non-empty cart is refetched from the server with every item set to "1" or "0"
				// rather than flipping flags locally. The notify and initViewData calls run on the
				// now-empty list, so the total shows 0.00 until the reply arrives.
				if (check_all.isChecked()) {
					if (mData.isEmpty()) {
						check_all.setChecked(true);
					} else {
						mData.clear();
						initData("1");
						mAdapter.notifyDataSetChanged();
						initViewData();
					}
				} else {
					if (mData.isEmpty()) {
						check_all.setChecked(false);
					} else {
						mData.clear();
						initData("0");
						mAdapter.notifyDataSetChanged();
						initViewData();
					}
				}
			}
		});

		// broadcastShopCar only recomputes the total and select-all state from the current maps
		// without refetching, so it picks up any change made to their check or sum values.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilterList = new IntentFilter();
		intentFilterList.addAction(Broadcast.broadcastShopCar);
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				initViewData();
			}
		};
		lbm.registerReceiver(mItemViewListClickReceiver, intentFilterList);

		LocalBroadcastManager lbmPayCar = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilterPayCar = new IntentFilter();
		intentFilterPayCar.addAction(Broadcast.broadcastPayToCar);
		// broadcastPayToCar refetches the whole cart with every item ticked.
		payToCarreceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				initData("1");
			}
		};
		lbmPayCar.registerReceiver(payToCarreceiver, intentFilterPayCar);
	}

	/** The two local receivers that initViews registers; onDestroy removes them. */
	private BroadcastReceiver mItemViewListClickReceiver, payToCarreceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These calls pair with the two registrations in initViews, which runs once per instance
		// from onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(payToCarreceiver);
	}

	/**
	 * Sums price × quantity over ticked items as a double. For example, 19.9 × 3 gives
	 * 59.699999999999996, which is shown as 59.70. Select-all is checked only when every item is
	 * ticked, which includes an empty list.
	 */
	private void initViewData() {
		Double total = 0.0;
		int num = 0;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).get("check").equals("1")) {
				total = total + Double.valueOf(mData.get(i).get("price"))
						* Integer.valueOf(mData.get(i).get("sum"));
				num++;
			}
		}
		if (num == mData.size()) {
			check_all.setChecked(true);
		} else {
			check_all.setChecked(false);
		}
		// BigDecimal is built from the double's printed decimal text, so the half-up rounding to
		// two places applies to that text rather than to the binary value.
		String total_s = String.valueOf(total);
		BigDecimal bd = new BigDecimal(total_s);
		total_price.setText(bd.setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString());
	}

	/**
	 * Reads the session key the same way as the delete handler, then sends key and cart_id as a
	 * GET to the member_evaluate add operation. A "msg" reply is toasted, unlike the cart
	 * deletions.
	 */
	private void dele_data(String cart_id) {
		DatabaseHelper d32 = new DatabaseHelper(MineShoppingCarActivity.this,
				"xw_lxs");
		SQLiteDatabase db32 = d32.getReadableDatabase();
		Cursor c32 = db32.query("userkey", new String[] { "id", "username",
				"key" }, "id=?", new String[] { "1" }, null, null, null, null);
		String key = "";
		while (c32.moveToNext()) {
			key = c32.getString(c32.getColumnIndex("key"));
		}
		c32.close();
		d32.close();

		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl + "?act=member_evaluate&op=add&key=" + key;
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("cart_id", cart_id);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject dataJson = new JSONObject((new String(responseBody)));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						if(listJson.getString("error").equals("请登录")){
							Intent broadcastLgout = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(MineShoppingCarActivity.this).sendBroadcast(broadcastLgout);
						}else{
							Toast.makeText(MineShoppingCarActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
						

					} else if (listJson.has("msg")) {
						Toast.makeText(MineShoppingCarActivity.this,
								listJson.getString("msg"),
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(MineShoppingCarActivity.this,
								"解析失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MineShoppingCarActivity.this, "解析失败", 
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Toast.makeText(MineShoppingCarActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	// 没有数据
	TextView tishi;

	/**
	 * Position counter for the delete handler's loops.
	 */
	int index;

	// 初始化数据
	private void initData(final String check) {

		// mData is cleared at once, so any caller sees an empty cart until the reply arrives. The
		// check argument is copied into every item: "1" ticks all items, "0" clears all.
		mAdapter = new MineShoppingCarAdapter(this);
		mData.clear();
		if (!mAdapter.isEmpty())
			mAdapter.notifyDataSetChanged();
		
		DatabaseHelper d3 = new DatabaseHelper(MineShoppingCarActivity.this,
				"xw_lxs");
		SQLiteDatabase db3 = d3.getReadableDatabase();
		Cursor c3 = db3.query("userkey",
				new String[] { "id", "username", "key" }, "id=?",
				new String[] { "1" }, null, null, null, null);
		String key = "";
		while (c3.moveToNext()) {
			key = c3.getString(c3.getColumnIndex("key"));
		}
		c3.close();
		d3.close();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl + "?act=member_cart&op=cart_list&key=" + key;
		RequestParams params = new RequestParams();
		params.put("key", key);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject dataJson = new JSONObject((new String(responseBody)));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						if(listJson.getString("error").equals("请登录")){
							Intent broadcastLgout = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(MineShoppingCarActivity.this).sendBroadcast(broadcastLgout);
						}else{
							Toast.makeText(MineShoppingCarActivity.this,
									listJson.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
						
					} else if (listJson.has("cart_list")) {
						JSONArray ja = listJson.getJSONArray("cart_list");
						// The new adapter is attached only when cart_list is present. An empty
						// array instead reveals the tishi text.
						list.setAdapter(mAdapter);
						if (ja.length() == 0) { // 没有数据
							tishi.setVisibility(View.VISIBLE);
						} else {
							tishi.setVisibility(View.GONE);
							for (int i = 0; i < ja.length(); ++i) {
								JSONObject jsonObject = ja.getJSONObject(i);
								String cart_id = jsonObject
										.getString("cart_id"); // 购物车ID
								// Values read and discarded here still throw if the field is
								// absent. That stops the loop and skips setData below, leaving the
								// items added so far in mData without passing them to the adapter.
								jsonObject.getString("buyer_id");
								jsonObject.getString("store_id"); // 店铺ID
								String store_name = jsonObject
										.getString("store_name"); // 店铺名称
								jsonObject.getString("goods_id"); // 商品ID
								String goods_name = jsonObject
										.getString("goods_name"); // 商品名称
								String goods_price = jsonObject
										.getString("goods_price"); // 商品价格
								String goods_num = jsonObject
										.getString("goods_num"); // 商品数量
								jsonObject.getString("goods_image"); // 商品图片
								jsonObject.getString("bl_id");

								String goods_storage = jsonObject
										.getString("goods_storage");
								String goods_image_url = jsonObject
										.getString("goods_image_url");
								jsonObject.getString("goods_sum");
								Map<String, String> map = new HashMap<String, String>();
								map.put("cart_id", cart_id);
								map.put("name", store_name);
								map.put("detail", goods_name);
								map.put("price", goods_price);
								map.put("sum", goods_num);
								map.put("goods_storage", goods_storage);
								map.put("goods_image_url", goods_image_url);
								// Each map's keys are the ones initViewData, the settle button and
								// the delete handler read; "name" holds the store name and
								// "detail" the goods name.
								map.put("check", check);
								mData.add(map);
							}
						}
						mAdapter.setData(mData);
						mAdapter.notifyDataSetChanged();
						initViewData();
					} else {
						Toast.makeText(MineShoppingCarActivity.this,
								"解析失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					Toast.makeText(MineShoppingCarActivity.this, "解析失败", 
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Toast.makeText(MineShoppingCarActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the statistics SDK records the time this screen is
		// visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
