/*
 * Shows the gift items of one gift record and lets the user redeem them. On creation it reads the
 * stored username and key from the local userkey table. If a key exists, it then fetches the
 * record's gift list from the server into mData and the list adapter. The redeem button splits
 * mData by type: type "1" entries are exchanged as vouchers through a server call, and type "0"
 * entries go to MineOrderPayActivity as a comma-joined cart id string. After redemption the report
 * Runnable tells the gift server which record was exchanged; the voucher callbacks call it, so it
 * must be assigned before they run.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineLiPinDetailActivity extends Activity {
	private ListView mine_order_listview;
	private MineLiPinDetailAdapter mAdapter;
	/**
	 * key and name come from the local userkey table. key stays empty when no row matches, which
	 * prevents the gift list request. giftNo is sent as giftsId when loading the list.
	 */
	private String key, giftNo,name;
	/**
	 * Holds one map per gift item, keyed by the server's field names. The adapter displays it, and
	 * the redeem button reads each entry's type and lottery_gift_id from it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Sent together with name to the gift server when an exchange is reported.
	 */
	private String recordId;
	/**
	 * Rebuilt on each redeem click. The voucher success callbacks run it, so it has to hold a
	 * value before those asynchronous callbacks fire.
	 */
	private Runnable report;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_lipin_detail);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		recordId=intent.getStringExtra("recordId");
		giftNo = intent.getStringExtra("giftNo");
		key = "";

		DatabaseHelper helper = new DatabaseHelper(this, "xw_lxs");
		// 要操作的表格数据库的对象
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only the row with id 1 is read; if several rows matched, the loop would keep the values
		// of the last one.
		Cursor c = db.query("userkey", new String[] { "id", "username", "key" },
				"id=?", new String[] { "1" }, null, null, null, null);
		while (c.moveToNext()) {
			name=c.getString(c.getColumnIndex("username"));
			key = c.getString(c.getColumnIndex("key"));
		}
		c.close();
		helper.close();
		
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		TextView add_youhuiquan=(TextView)findViewById(R.id.add_youhuiquan);
		add_youhuiquan.setVisibility(View.GONE);
		mine_order_listview = (ListView) findViewById(R.id.mine_order_listview);
		
		Button duihuan=(Button)findViewById(R.id.duihuan);
		duihuan.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Builds comma-separated id lists in which each id is followed by a comma. For
				// example, voucher ids 5 and 7 give "5,7," with a count of 2. Entries whose type
				// is neither "0" nor "1" are ignored.
				String cart_id = "";
				String youhuiquan_id = "";
				int youhuiquanCount = 0;
				int cartCount = 0;
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).get("type").equals("1")) {

						youhuiquan_id = youhuiquan_id
								+ mData.get(i).get("lottery_gift_id") + ",";
						youhuiquanCount++;
					} else if (mData.get(i).get("type").equals("0")) {
						cart_id = cart_id + mData.get(i).get("lottery_gift_id")
								+ ",";
						cartCount++;
					}
				}
				// Three cases. Goods only go straight to the order page. Vouchers only are
				// exchanged on the server, and the voucher page opens on success. A mix starts the
				// voucher exchange and opens the order page at once, without waiting for the
				// result. When mData is empty, no branch acts and nothing is reported.
				if (youhuiquanCount == 0) {
					// 只有商品,直接下单
					if (cartCount != 0) {
						Intent intent = new Intent(MineLiPinDetailActivity.this,
								MineOrderPayActivity.class);
						intent.putExtra("ifcart", "0");
						// Drops the trailing comma, so "3,4," becomes "3,4". Since cartCount is
						// above zero, at least one id and its comma are present.
						intent.putExtra("cart_id", cart_id.substring(0,
								cart_id.length() - 1));
						startActivity(intent);
					}
				} else if (cartCount == 0) {
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String url = WebAdd.webUrl
							+ "?act=member_gifts&op=exchange_voucher&key=" + key;
					RequestParams params = new RequestParams();
					params.put("gift_id", youhuiquan_id.substring(0,
							youhuiquan_id.length() - 1));
					// The response handler runs after this click handler has returned, by which
					// point report holds the Runnable assigned further down.
					httpClient.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject json = new JSONObject(new String(
										responseBody));
								JSONObject listJson = json
										.getJSONObject("datas");
								// Server replies nest their result under datas. An error of "请登录"
								// broadcasts a logout, any other error is shown as a toast, and a
								// msg field marks success.
								if (listJson.has("error")) {
									// 异常
									if (listJson.getString("error").equals(
											"请登录")) {

										Intent logoutIntent = new Intent(
												Broadcast.broadcastLgout);
										// 将Intent发送出去
										LocalBroadcastManager.getInstance(
												MineLiPinDetailActivity.this)
												.sendBroadcast(logoutIntent);

									} else {
										Toast.makeText(MineLiPinDetailActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT)
												.show();
									}
								} else if (listJson.has("msg")) {
									// 操作成功
									Toast.makeText(MineLiPinDetailActivity.this,
											listJson.getString("msg"), Toast.LENGTH_SHORT)
											.show();
									// The record is reported only once the voucher exchange has
									// succeeded; then the voucher list page opens.
									report.run();
									Intent intent_shopping_car = new Intent(MineLiPinDetailActivity.this,
											MineYouhuiquanActivity.class);
									startActivity(intent_shopping_car);
								} else {
									Toast.makeText(MineLiPinDetailActivity.this,
											"解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MineLiPinDetailActivity.this, "解析失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(MineLiPinDetailActivity.this, "网络异常", Toast.LENGTH_LONG)
									.show();
						}
					});
				} else {
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String url = WebAdd.webUrl
							+ "?act=member_gifts&op=exchange_voucher&key=" + key;
					RequestParams params = new RequestParams();
					params.put("gift_id", youhuiquan_id.substring(0,
							youhuiquan_id.length() - 1));
					httpClient.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject json = new JSONObject(new String(
										responseBody));
								JSONObject listJson = json
										.getJSONObject("datas");
								if (listJson.has("error")) {
									// 异常
									if (listJson.getString("error").equals(
											"请登录")) {

										Intent logoutIntent = new Intent(
												Broadcast.broadcastLgout);
										// 将Intent发送出去
										LocalBroadcastManager.getInstance(
												MineLiPinDetailActivity.this)
												.sendBroadcast(logoutIntent);

									} else {
										Toast.makeText(MineLiPinDetailActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT)
												.show();
									}
								} else if (listJson.has("msg")) {
									// 操作成功
									Toast.makeText(MineLiPinDetailActivity.this,
											listJson.getString("msg"), Toast.LENGTH_SHORT)
											.show();
									// In the mixed case the report also waits for voucher success,
									// while the order page has already opened below.
									report.run();
								} else {
									Toast.makeText(MineLiPinDetailActivity.this,
											"解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MineLiPinDetailActivity.this, "解析失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(MineLiPinDetailActivity.this, "网络异常", Toast.LENGTH_LONG)
									.show();
						}
					});

					// Opens the order page right after sending the voucher request, regardless of
					// how that request turns out.
					Intent intent = new Intent(MineLiPinDetailActivity.this,
							MineOrderPayActivity.class);
					intent.putExtra("ifcart", "0");
					intent.putExtra("cart_id", cart_id.substring(0, cart_id.length() - 1));
					startActivity(intent);

				}
				// 将兑换的礼品记录告知服务器: 只有商品时随即告知, 有代金券时在代金券兑换成功后告知 (列表为空时不告知)
				report = new Runnable() {
					@Override
					public void run() {
						AsyncHttpClient client = new AsyncHttpClient();
						ByteArrayEntity byteEntity = null;
						try {
							JSONObject json = new JSONObject();
							json.put("userCode", name);
							json.put("recordId", recordId);
					
							// The body is a JSON object holding userCode and recordId, encoded as
							// UTF-8 and tagged with a JSON content type.
							byteEntity = new ByteArrayEntity(json.toString().getBytes(
									"UTF-8"));
							byteEntity.setContentType(new BasicHeader(
									"Content-Type", "application/json"));
						} catch (JSONException e) {
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						client.post(MineLiPinDetailActivity.this,
								WebAdd.giftUrl + "exchangeGifts",
								byteEntity, "application/json",
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers,
											byte[] responseBody) {
										try {
											JSONObject jsonObject2 = new JSONObject(
													new String(responseBody));
											// Any ret value other than "0" shows a failure toast.
											// A missing ret or an unparseable body throws
											// JSONException, which is ignored without notice.
											String result=jsonObject2.get("ret").toString();
											if(!result.equals("0")){
												Toast.makeText(MineLiPinDetailActivity.this,
														"失败", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											byte[] responseBody, Throwable error) {
										error.printStackTrace();
									}
								});
					}
				};
				// Goods-only redemption reports at once, since there is no server exchange to wait
				// for.
				if (youhuiquanCount == 0 && cartCount != 0) {
					report.run();
				}
				
			}
		});
		
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a stored key the gift list is never requested, so mData stays empty and the
		// redeem button does nothing.
		if (key.length() > 0) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String url = WebAdd.webUrl
					+ "?act=member_gifts&op=member_giftsList&key=" + key;
			RequestParams params = new RequestParams();
			params.put("giftsId", giftNo);
			httpClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						JSONObject json = new JSONObject(new String(
								responseBody));
						JSONObject listJson = json.getJSONObject("datas");
						if (listJson.has("error")) {
							// 异常
							if (listJson.getString("error").equals("请登录")) {

								Intent logoutIntent = new Intent(
										Broadcast.broadcastLgout);
								// 将Intent发送出去
								LocalBroadcastManager.getInstance(
										MineLiPinDetailActivity.this).sendBroadcast(logoutIntent);

							} else {
								Toast.makeText(MineLiPinDetailActivity.this,
										listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						} else if (listJson.has("gift_list")) {
							JSONArray jsonArray = listJson
									.getJSONArray("gift_list");
							// Each successful load installs a new adapter and clears mData before
							// refilling it, so repeated loads do not duplicate entries.
							mAdapter = new MineLiPinDetailAdapter(
									MineLiPinDetailActivity.this);
							mine_order_listview.setAdapter(mAdapter);
							mData.clear();
							if (!mAdapter.isEmpty())
								mAdapter.notifyDataSetChanged();
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject1 = jsonArray
											.getJSONObject(i);
									// Empty objects in gift_list are skipped. A missing field
									// makes getString throw and jumps to the parse-failure toast,
									// leaving mData with the items parsed so far and the adapter
									// without data.
									if (jsonObject1.length() != 0) {
										String lottery_gift_id = jsonObject1
												.getString("lottery_gift_id");
										String goods_name = jsonObject1
												.getString("goods_name");
										String goods_url = jsonObject1
												.getString("goods_url");
										String gift_num = jsonObject1
												.getString("gift_num");
										String gift_show_name = jsonObject1
												.getString("gift_show_name");
										String type = jsonObject1
												.getString("type");

										Map<String, Object> map = new HashMap<String, Object>();
										map.put("lottery_gift_id",
												lottery_gift_id);
										map.put("goods_name", goods_name);
										map.put("goods_url", goods_url);
										map.put("gift_num", gift_num);
										map.put("type", type);
										map.put("gift_show_name", gift_show_name);
										mData.add(map);

									}

								}

							}
							// Hands the filled list to the adapter; the button handler reads the
							// same mData when redeeming.
							mAdapter.setData(mData);

							mAdapter.notifyDataSetChanged();

						} else {
							Toast.makeText(MineLiPinDetailActivity.this,
									"解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MineLiPinDetailActivity.this, "解析失败", Toast.LENGTH_SHORT)
								.show();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					error.printStackTrace();
					Toast.makeText(MineLiPinDetailActivity.this, "网络异常", Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the statistics service records the time spent on this
		// page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
