/*
 * Shows the signed-in user's gift records in three tabs, each fed by the same JSON POST to the
 * asyncGiftToApp endpoint. The user name and key come from row id 1 of the local userkey table and
 * are read before anything else. The name goes into every request, and the key decides whether the
 * first tab loads on open. Each tab click recolours the labels, shows one list and refetches. The
 * first tab lists availableGift, the second lists disabledGift entries of type B and the third
 * lists disabledGift entries of type A. Two local broadcasts either close the screen or refetch
 * the first tab, and both receivers are unregistered in onDestroy.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tab has its own adapter and backing list. Item clicks index into mData by position, so the
 * order rows are added to mData must match the order the first list displays them.
 */
public class MineLiPinActivity extends Activity {
	/**
	 * Adapter for the first tab. A new instance is created on every successful fetch for that tab,
	 * whether the fetch comes from the tab click, the initial load or the refresh broadcast.
	 */
	private MineLiPinAdapter mAdapter;
	/**
	 * Adapter for the second tab, rebuilt only by that tab's click handler.
	 */
	private MineLiPinAdapter mAdapterPay;
	/**
	 * Adapter for the third tab, rebuilt only by that tab's click handler.
	 */
	private MineLiPinAdapter mAdapterPayed;

	/**
	 * Stored key from the local userkey row. It is reset to empty before the query, so if no row
	 * with id 1 exists the length check before the initial load skips the request.
	 */
	private String key;
	/**
	 * User name from the same row, sent as userCode in every request. It stays null when no row is
	 * found.
	 */
	private String name;
	/**
	 * Read from the launching intent and echoed in every request body. getStringExtra returns null
	 * for an absent extra, and org.json's put with a null value removes the key instead of adding
	 * it.
	 */
	String activityId;
	String type;
	/**
	 * Hint view shared by all three tabs. Whichever response arrives last decides whether it is
	 * shown.
	 */
	TextView tishi;

	/**
	 * Only one of these three lists is visible at a time. Each tab click sets visibility on all
	 * three.
	 */
	private ListView mine_order_listview, mine_pay_listview, mine_payed_listview;

	/**
	 * Rows for the first tab. Each map holds voucher_title, voucher_state, voucher_time, recordId
	 * and giftNo, and the last two are read back when a row is tapped.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rows for the second tab. They hold only title, state and time.
	 */
	private List<Map<String, Object>> mDataPay = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mDataPayed = new ArrayList<Map<String, Object>>();
	/**
	 * Kept as fields so onDestroy can unregister exactly the instances registered in initViews.
	 */
	private BroadcastReceiver mItemViewListClickReceiver3, mItemViewListClickReceiver;

	/**
	 * The extras are read before initViews because the initial request built there uses activityId
	 * and type immediately.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_lipin);
		Intent intent = this.getIntent();
		activityId = intent.getStringExtra("activityId");
		type = intent.getStringExtra("type");
		initViews();
	}

	/**
	 * The order matters here: credentials are loaded first, then listeners are wired, then the
	 * first fetch runs, then the receivers are registered. Name and key must be set before any
	 * request body is built.
	 */
	private void initViews() {
		this.key = "";
		// Opens the database named xw_lxs through DatabaseHelper and reads only the row whose id
		// is 1.
		DatabaseHelper dbHelper5 = new DatabaseHelper(this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[] { "id", "username", "key" }, "id=?", new String[] { "1" },
				null, null, null, null);
		// If more than one row matches, the values from the last row read win.
		while (cursor.moveToNext()) {
			this.name = cursor.getString(cursor.getColumnIndex("username"));
			this.key = cursor.getString(cursor.getColumnIndex("key"));
		}
		// The cursor is closed before the helper, so the database is not closed underneath an open
		// cursor.
		cursor.close();
		dbHelper5.close();

		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		final TextView mine_order_textview = (TextView) findViewById(R.id.mine_order_textview);
		final TextView mine_pay_textview = (TextView) findViewById(R.id.mine_pay_textview);
		final TextView mine_payed_textview = (TextView) findViewById(R.id.mine_payed_textview);
		final TextView add_youhuiquan = (TextView) findViewById(R.id.add_youhuiquan);
		// The add button stays hidden on this screen.
		add_youhuiquan.setVisibility(View.GONE);
		tishi = (TextView) findViewById(R.id.tishi);

		mine_order_listview = (ListView) findViewById(R.id.mine_order_listview);
		mine_pay_listview = (ListView) findViewById(R.id.mine_pay_listview);
		mine_payed_listview = (ListView) findViewById(R.id.mine_payed_listview);

		tishi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		add_youhuiquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Only the first list opens a detail screen. It passes recordId and giftNo taken from
		// mData at the tapped position, which is valid as long as the adapter displays mData as it
		// was set.
		mine_order_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("recordId", mData.get(position).get("recordId").toString());
				intent.putExtra("giftNo", mData.get(position).get("giftNo").toString());
				intent.setClass(MineLiPinActivity.this, MineLiPinDetailActivity.class);
				MineLiPinActivity.this.startActivity(intent);
			}
		});
		// The back image simply finishes this activity.
		back_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MineLiPinActivity.this.finish();
			}
		});
		// Highlights this label in #3190e8 and greys the other two with #a3a3a3. It then shows
		// only the first list and refetches from the server on every tap.
		mine_order_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mine_order_textview.setTextColor(Color.parseColor("#3190e8"));
				mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
				mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
				mine_order_listview.setVisibility(View.VISIBLE);
				mine_pay_listview.setVisibility(View.GONE);
				mine_payed_listview.setVisibility(View.GONE);
				// The request body carries activityId, type and userCode, with PAGE_INDEX 1 and
				// PAGE_SIZE 9999, so a single page is meant to return the whole set.
				AsyncHttpClient client = new AsyncHttpClient();
				ByteArrayEntity entity = null;
				try {
					JSONObject head = new JSONObject();
					head.put("activityId", activityId);
					head.put("type", type);
					head.put("userCode", name);
					head.put("PAGE_INDEX", "1");
					head.put("PAGE_SIZE", "9999");
					entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));
					entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				} catch (JSONException e) {
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The response handler runs later, after this click returns. AsyncHttpClient
				// started on the UI thread delivers callbacks on that thread, so the handler can
				// touch views directly.
				client.post(MineLiPinActivity.this, WebAdd.openUrl + "asyncGiftToApp", entity,
						"application/json", new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// 获取网页返回信息
								JSONObject dataJson;
								try {
									// The body is decoded with the platform default charset. A ret
									// of "0" means data holds availableGift and disabledGift; any
									// other ret shows the failure toast.
									dataJson = new JSONObject(new String(responseBody));
									if (dataJson.get("ret").toString().equals("0")) {
										JSONObject jsonObject = dataJson.getJSONObject("data");
										JSONArray availableGift = jsonObject.getJSONArray("availableGift");
										// getJSONArray throws when a key is missing. The empty
										// catch below then drops the response before the adapter
										// is replaced.
										JSONArray disabledGift = jsonObject.getJSONArray("disabledGift");
										// A fresh, empty adapter is attached on every response, so
										// the rows shown before disappear as soon as it is set.
										mAdapter = new MineLiPinAdapter(MineLiPinActivity.this);
										mine_order_listview.setAdapter(mAdapter);

										mData.clear();
										if (!mAdapter.isEmpty()) {
											mAdapter.notifyDataSetChanged();
										}
										// An empty array shows the hint and leaves the new adapter
										// with no data set.
										if (availableGift.length() == 0) {
											tishi.setVisibility(View.VISIBLE);
										} else {
											tishi.setVisibility(View.GONE);
											jsonObject = null;
											for (int i = 0; i < availableGift.length(); i++) {
												jsonObject = availableGift.getJSONObject(i);
												// An empty object in the array turns the hint on and
												// adds no row. The hint ends in the state set by the
												// last element: for [{giftName…}, {}] one row is
												// added but the hint ends visible.
												if (jsonObject.length() == 0) {
													tishi.setVisibility(View.VISIBLE);
												} else {
													tishi.setVisibility(View.GONE);
													String voucher_title = jsonObject.getString("giftName");
													String voucher_state = jsonObject.getString("type");
													String giftNo = jsonObject.getString("giftNo");
													// Type codes A and B are replaced by display labels;
													// any other code is shown exactly as received.
													if (voucher_state.equals("A")) {
														voucher_state = "注册赠送";
													} else if (voucher_state.equals("B")) {
														voucher_state = "抽奖活动";
													}
													// getString throws for a missing key. The catch then
													// abandons the rest of the loop: rows added so far
													// stay in mData, but setData is never reached for
													// this response.
													String voucher_time = jsonObject.getString("date");
													String recordId = jsonObject.getString("recordId");
													Map<String, Object> item = new HashMap<String, Object>();
													item.put("voucher_title", voucher_title);
													item.put("voucher_state", voucher_state);
													item.put("voucher_time", voucher_time);
													item.put("recordId", recordId);
													item.put("giftNo", giftNo);
													mData.add(item);
												}
											}
											// setData and notify run once, after every element has
											// been processed.
											mAdapter.setData(mData);
											mAdapter.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(MineLiPinActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								error.printStackTrace();
							}

						});
			}
		});
		// Sends the same request as the first tab, but this tab keeps only disabledGift entries of
		// type B.
		mine_pay_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
				mine_pay_textview.setTextColor(Color.parseColor("#3190e8"));
				mine_payed_textview.setTextColor(Color.parseColor("#a3a3a3"));
				mine_order_listview.setVisibility(View.GONE);
				mine_pay_listview.setVisibility(View.VISIBLE);
				mine_payed_listview.setVisibility(View.GONE);
				AsyncHttpClient client = new AsyncHttpClient();
				ByteArrayEntity entity = null;
				try {
					JSONObject head = new JSONObject();
					head.put("activityId", activityId);
					head.put("type", type);
					head.put("userCode", name);
					head.put("PAGE_INDEX", "1");
					head.put("PAGE_SIZE", "9999");
					entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));
					entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				} catch (JSONException e) {
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				client.post(MineLiPinActivity.this, WebAdd.openUrl + "asyncGiftToApp", entity,
						"application/json", new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// 获取网页返回信息
								JSONObject dataJson;
								try {
									dataJson = new JSONObject(new String(responseBody));
									if (dataJson.get("ret").toString().equals("0")) {
										JSONObject jsonObject = dataJson.getJSONObject("data");
										// Only disabledGift is read, so a response without
										// availableGift still fills this tab.
										JSONArray disabledGift = jsonObject.getJSONArray("disabledGift");
										mAdapterPay = new MineLiPinAdapter(MineLiPinActivity.this);
										mine_pay_listview.setAdapter(mAdapterPay);

										mDataPay.clear();
										if (!mAdapterPay.isEmpty()) {
											mAdapterPay.notifyDataSetChanged();
										}
										// The hint follows the array's length, not how many rows
										// pass the filter. If disabledGift holds two entries and
										// both are type A, the hint is hidden while this list ends
										// up empty.
										if (disabledGift.length() == 0) {
											tishi.setVisibility(View.VISIBLE);
										} else {
											tishi.setVisibility(View.GONE);
											jsonObject = null;
											for (int i = 0; i < disabledGift.length(); i++) {
												jsonObject = disabledGift.getJSONObject(i);
												if (jsonObject.length() == 0) {
													tishi.setVisibility(View.VISIBLE);
												} else {
													tishi.setVisibility(View.GONE);
													String voucher_title = jsonObject.getString("giftName");
													String voucher_state = jsonObject.getString("type");
													String voucher_time = jsonObject.getString("date");
													// Type A entries are skipped here because the third
													// tab lists them. Entries of any other type appear
													// in neither tab.
													if (voucher_state.equals("A")) {

													} else if (voucher_state.equals("B")) {
														voucher_state = "已兑换";
														// These rows carry no recordId or giftNo, and this
														// list has no item-click listener.
														Map<String, Object> item = new HashMap<String, Object>();
														item.put("voucher_title", voucher_title);
														item.put("voucher_state", voucher_state);
														item.put("voucher_time", voucher_time);
														mDataPay.add(item);
													}
												}
											}
											// The adapter receives the filtered list, which may be
											// empty even though the array was not.
											mAdapterPay.setData(mDataPay);
											mAdapterPay.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(MineLiPinActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								error.printStackTrace();
							}

						});
			}
		});
		// Sends the same request again; this tab keeps only disabledGift entries of type A and
		// gives them their own label.
		mine_payed_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mine_order_textview.setTextColor(Color.parseColor("#a3a3a3"));
				mine_pay_textview.setTextColor(Color.parseColor("#a3a3a3"));
				mine_payed_textview.setTextColor(Color.parseColor("#3190e8"));
				mine_order_listview.setVisibility(View.GONE);
				mine_pay_listview.setVisibility(View.GONE);
				mine_payed_listview.setVisibility(View.VISIBLE);
				AsyncHttpClient client = new AsyncHttpClient();
				ByteArrayEntity entity = null;
				try {
					JSONObject head = new JSONObject();
					head.put("activityId", activityId);
					head.put("type", type);
					head.put("userCode", name);
					head.put("PAGE_INDEX", "1");
					head.put("PAGE_SIZE", "9999");
					entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));
					entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				} catch (JSONException e) {
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				client.post(MineLiPinActivity.this, WebAdd.openUrl + "asyncGiftToApp", entity,
						"application/json", new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// 获取网页返回信息
								JSONObject dataJson;
								try {
									dataJson = new JSONObject(new String(responseBody));
									if (dataJson.get("ret").toString().equals("0")) {
										JSONObject jsonObject = dataJson.getJSONObject("data");
										JSONArray disabledGift = jsonObject.getJSONArray("disabledGift");
										mAdapterPayed = new MineLiPinAdapter(MineLiPinActivity.this);
										mine_payed_listview.setAdapter(mAdapterPayed);

										mDataPayed.clear();
										if (!mAdapterPayed.isEmpty()) {
											mAdapterPayed.notifyDataSetChanged();
										}
										// As in the second tab, an array of only type B entries
										// leaves the hint hidden over an empty list.
										if (disabledGift.length() == 0) {
											tishi.setVisibility(View.VISIBLE);
										} else {
											tishi.setVisibility(View.GONE);
											jsonObject = null;
											for (int i = 0; i < disabledGift.length(); i++) {
												jsonObject = disabledGift.getJSONObject(i);
												if (jsonObject.length() == 0) {
													tishi.setVisibility(View.VISIBLE);
												} else {
													tishi.setVisibility(View.GONE);
													String voucher_title = jsonObject.getString("giftName");
													String voucher_state = jsonObject.getString("type");
													String voucher_time = jsonObject.getString("date");
													// Only type A becomes a row here; type B is left to
													// the second tab.
													if (voucher_state.equals("A")) {
														voucher_state = "已过期";
														Map<String, Object> item = new HashMap<String, Object>();
														item.put("voucher_title", voucher_title);
														item.put("voucher_state", voucher_state);
														item.put("voucher_time", voucher_time);
														mDataPayed.add(item);
													} else if (voucher_state.equals("B")) {

													}
												}
											}
											// The filtered rows are handed to this tab's adapter
											// once the loop ends.
											mAdapterPayed.setData(mDataPayed);
											mAdapterPayed.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(MineLiPinActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								error.printStackTrace();
							}

						});
			}
		});
		// The initial load runs only when a non-empty key was stored. It fills the first list with
		// the same parsing as the first tab's click, but does not change tab colours or list
		// visibility.
		if (key.length() > 0) {// 判断用户有无同步
			AsyncHttpClient client = new AsyncHttpClient();
			ByteArrayEntity entity = null;
			try {
				JSONObject head = new JSONObject();
				head.put("activityId", activityId);
				head.put("type", type);
				head.put("userCode", name);
				head.put("PAGE_INDEX", "1");
				head.put("PAGE_SIZE", "9999");
				entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			} catch (JSONException e) {
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The same endpoint and body as the tab clicks. A failure is only printed, so the
			// screen stays without rows.
			client.post(MineLiPinActivity.this, WebAdd.openUrl + "asyncGiftToApp", entity, "application/json",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// 获取网页返回信息
							JSONObject dataJson;
							try {
								dataJson = new JSONObject(new String(responseBody));
								if (dataJson.get("ret").toString().equals("0")) {
									JSONObject jsonObject = dataJson.getJSONObject("data");
									JSONArray availableGift = jsonObject.getJSONArray("availableGift");
									JSONArray disabledGift = jsonObject.getJSONArray("disabledGift");
									mAdapter = new MineLiPinAdapter(MineLiPinActivity.this);
									mine_order_listview.setAdapter(mAdapter);

									mData.clear();
									if (!mAdapter.isEmpty()) {
										mAdapter.notifyDataSetChanged();
									}
									// An empty availableGift array shows the hint on first open.
									if (availableGift.length() == 0) {
										tishi.setVisibility(View.VISIBLE);
									} else {
										tishi.setVisibility(View.GONE);
										jsonObject = null;
										for (int i = 0; i < availableGift.length(); i++) {
											jsonObject = availableGift.getJSONObject(i);
											if (jsonObject.length() == 0) {
												tishi.setVisibility(View.VISIBLE);
											} else {
												tishi.setVisibility(View.GONE);
												String voucher_title = jsonObject.getString("giftName");
												String voucher_state = jsonObject.getString("type");
												String giftNo = jsonObject.getString("giftNo");
												if (voucher_state.equals("A")) {
													voucher_state = "注册赠送";
												} else if (voucher_state.equals("B")) {
													voucher_state = "抽奖活动";
												}
												String voucher_time = jsonObject.getString("date");
												String recordId = jsonObject.getString("recordId");
												Map<String, Object> item = new HashMap<String, Object>();
												item.put("voucher_title", voucher_title);
												item.put("voucher_state", voucher_state);
												item.put("voucher_time", voucher_time);
												item.put("recordId", recordId);
												item.put("giftNo", giftNo);
												mData.add(item);
											}
										}
										// The first list is populated here without a tab click, so
										// item clicks work straight away.
										mAdapter.setData(mData);
										mAdapter.notifyDataSetChanged();
									}
								} else {
									Toast.makeText(MineLiPinActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							error.printStackTrace();
						}

					});
		}

		// Any sender of Broadcast.broadcastAdapterToFinish through LocalBroadcastManager in this
		// process closes this screen.
		LocalBroadcastManager broadcastManager3 = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction(Broadcast.broadcastAdapterToFinish);
		// The receiver only calls finish, so the intent's contents are ignored.
		mItemViewListClickReceiver3 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MineLiPinActivity.this.finish();
			}
		};
		broadcastManager3.registerReceiver(mItemViewListClickReceiver3, intentFilter3);

		// The refresh broadcast reruns the first tab's fetch whichever tab is visible. It also
		// skips the key check used for the initial load.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcast.broadcastAdapterToNotify);
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The body is built when the broadcast arrives, so it uses the current activityId,
				// type and name fields.
				AsyncHttpClient client = new AsyncHttpClient();
				ByteArrayEntity entity = null;
				try {
					JSONObject head = new JSONObject();
					head.put("activityId", activityId);
					head.put("type", type);
					head.put("userCode", name);
					head.put("PAGE_INDEX", "1");
					head.put("PAGE_SIZE", "9999");
					entity = new ByteArrayEntity(head.toString().getBytes("UTF-8"));
					entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				} catch (JSONException e) {
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				client.post(MineLiPinActivity.this, WebAdd.openUrl + "asyncGiftToApp", entity,
						"application/json", new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// 获取网页返回信息
								JSONObject dataJson;
								try {
									dataJson = new JSONObject(new String(responseBody));
									// A ret other than "0" shows the failure toast even when the
									// first tab is hidden.
									if (dataJson.get("ret").toString().equals("0")) {
										JSONObject jsonObject = dataJson.getJSONObject("data");
										JSONArray availableGift = jsonObject.getJSONArray("availableGift");
										JSONArray disabledGift = jsonObject.getJSONArray("disabledGift");
										// Replacing the adapter here resets the first list,
										// including its scroll position, on every refresh.
										mAdapter = new MineLiPinAdapter(MineLiPinActivity.this);
										mine_order_listview.setAdapter(mAdapter);

										mData.clear();
										if (!mAdapter.isEmpty()) {
											mAdapter.notifyDataSetChanged();
										}
										if (availableGift.length() == 0) {
											tishi.setVisibility(View.VISIBLE);
										} else {
											tishi.setVisibility(View.GONE);
											jsonObject = null;
											for (int i = 0; i < availableGift.length(); i++) {
												jsonObject = availableGift.getJSONObject(i);
												if (jsonObject.length() == 0) {
													tishi.setVisibility(View.VISIBLE);
												} else {
													tishi.setVisibility(View.GONE);
													String voucher_title = jsonObject.getString("giftName");
													String voucher_state = jsonObject.getString("type");
													String giftNo = jsonObject.getString("giftNo");
													if (voucher_state.equals("A")) {
														voucher_state = "注册赠送";
													} else if (voucher_state.equals("B")) {
														voucher_state = "抽奖活动";
													}
													String voucher_time = jsonObject.getString("date");
													String recordId = jsonObject.getString("recordId");
													Map<String, Object> item = new HashMap<String, Object>();
													item.put("voucher_title", voucher_title);
													item.put("voucher_state", voucher_state);
													item.put("voucher_time", voucher_time);
													item.put("recordId", recordId);
													item.put("giftNo", giftNo);
													mData.add(item);
												}
											}
											// mData is refilled before setData, which keeps
											// item-click positions in step with the refreshed
											// rows.
											mAdapter.setData(mData);
											mAdapter.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(MineLiPinActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								error.printStackTrace();
							}

						});
			}
		};
		// Registered with the local manager, so only broadcasts sent inside this app reach the
		// receiver.
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	/**
	 * 用于处理网络请求的方法
	 * 
	 * @param rotestring
	 *            http链接字符串
	 */
	public void httpUrlJsonQry(String rotestring, JSONObject registerinfojson) {

		// Posts the given JSON to the given URL and shows a toast for ret codes 0, 1, 2 and -1.
		// Any other code, or a body that does not parse, shows nothing.
		AsyncHttpClient client = new AsyncHttpClient();
		ByteArrayEntity entity = null;
		try {
			// registerinfojson must not be null, since toString is called on it. Only an encoding
			// error is caught here.
			entity = new ByteArrayEntity(registerinfojson.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(this, rotestring, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 获取网页返回信息
				JSONObject registerinfojson;
				String retflag;
				try {
					// This local shadows the parameter of the same name and holds the parsed
					// response instead.
					registerinfojson = new JSONObject(new String(responseBody));
					// get throws if ret is absent, and the empty catch then shows no toast at all.
					retflag = registerinfojson.get("ret").toString();
					if (retflag.equals("0")) {
						Toast.makeText(MineLiPinActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
					} else if (retflag.equals("1")) {
						Toast.makeText(MineLiPinActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
					} else if (retflag.equals("2")) {
						Toast.makeText(MineLiPinActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
					} else if (retflag.equals("-1")) {
						Toast.makeText(MineLiPinActivity.this, "异常信息", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP failure is only printed and the user gets no message.
				error.printStackTrace();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Baidu mobstat page statistics need onResume and onPause paired for each activity, so
		// both calls stay in step with the lifecycle.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the onResume call so the statistics record when the page leaves the foreground.
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered so finish or refresh broadcasts sent after destruction
		// no longer reach this activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver3);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
	}

}
