/*
 * Runs a keyword product search shown in a grid. The search button fetches the goods list for the
 * typed keyword and adds each item as a map to a list the grid adapter shares. If the search finds
 * nothing, a hint appears and getTechanData loads a fixed category instead. Both request paths
 * clear that same list and bump the shared requests counter, and a reply that arrives after a
 * newer request was sent is dropped. A server error equal to the login-prompt text becomes a local
 * logout broadcast; other errors are toasted. Tapping a cell opens the product detail screen.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity{

	ImageView cuxiao_left_img;
	/**
	 * Backs the grid adapter. Every response handler clears this same instance or appends to it,
	 * so it must not be replaced once the adapter holds it.
	 */
	private List<Map<String, Object>> techan_data_list;
	/**
	 * paixu starts at "1" and pinlei copies the gc_id extra in initViews; key keeps the last
	 * keyword sent.
	 */
	String paixu,gc_id,key,pinlei;
	TechanAdapter adapter;
	// 每发出一次商品请求加一：回复所属的请求已不是最近一次时，不再改动列表
	int requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techanlist);
		initViews();
	}

	private void initViews(){
		paixu="1";
		Intent intent = getIntent();
		final String title=intent.getStringExtra("techanChandi");
		gc_id=intent.getStringExtra("gc_id");
		pinlei=gc_id;

		RelativeLayout techan_chandi_tab=(RelativeLayout) findViewById(R.id.techan_chandi_tab);
		final GridView techanGridView=(GridView) findViewById(R.id.techan_gridview);
		ImageView  back_text=(ImageView) findViewById(R.id.techan_back);
		TextView techan_title=(TextView) findViewById(R.id.techan_title);
		final TextView tishi=(TextView)findViewById(R.id.tishi);
		cuxiao_left_img=(ImageView) findViewById(R.id.image);

		LinearLayout search_q=(LinearLayout)findViewById(R.id.search_q);
		final EditText search_con=(EditText)findViewById(R.id.search_con);
		Button search_bt=(Button)findViewById(R.id.search_bt);
		// Sets the techanlist layout up for search: the keyword bar and back arrow are made
		// visible and the tab row is hidden.
		search_q.setVisibility(View.VISIBLE);
		back_text.setVisibility(View.VISIBLE);
		techan_chandi_tab.setVisibility(View.GONE);
		techan_title.setText(title);

		techan_data_list=new ArrayList<Map<String,Object>>();

		search_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty keyword only shows a toast; no request is sent and the current results
				// stay on screen.
				if(search_con.getText().toString().length()==0){
					Toast.makeText(SearchActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
				}else {
					// adapter is assigned further down in initViews, before any click can be
					// delivered, so it is non-null here. Clearing the old results before sending
					// means the reply can simply append.
					if(!adapter.isEmpty()){
						techan_data_list.clear();
						adapter.notifyDataSetChanged();
					}

					key=search_con.getText().toString();
					AsyncHttpClient client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=goods&op=goods_list";
					RequestParams params = new RequestParams();
					params.put("keyword", key);
					// The counter value when this request is sent. For example, two quick searches
					// get 1 and 2; when reply 1 arrives, requests is already 2, so that reply
					// returns without touching the list.
					final int request = ++requests;

					client.get(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (request != requests) {
								return;
							}
							try {
								// The body is decoded with the platform default charset and must
								// be a JSON object holding a datas object; anything else throws
								// JSONException and ends in the parse-failure toast.
								JSONObject dataJson = new JSONObject(new String(responseBody));
								JSONObject listJson = dataJson.getJSONObject("datas");
								if (listJson.has("error")) {
									// Only the exact login-prompt text triggers the logout
									// broadcast; any other error string is shown as it is.
									if (listJson.getString("error").equals("请登录")) {
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(SearchActivity.this).sendBroadcast(
												intent);
									} else {
										Toast.makeText(SearchActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT)
												.show();
									}
								} else if (listJson.has("goods_list"))

								{
									JSONArray jsonArray = listJson.getJSONArray("goods_list");
									if (jsonArray.length() == 0) {
										// no match: show the hint and fall back to a default category
										tishi.setVisibility(View.VISIBLE);
										// getTechanData increments requests again, so from here
										// only the fallback reply can fill the list; it also
										// clears the list and notifies the adapter itself before
										// sending.
										getTechanData("1057", "1");
									} else {
										tishi.setVisibility(View.GONE);
										// Every listed field is read with getString, which throws
										// JSONException when a key is missing. Items added before
										// the bad one stay in the list, but the
										// notifyDataSetChanged call below is skipped.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray.getJSONObject(i);
											String goods_id = jsonObject.getString("goods_id");
											String goods_name = jsonObject.getString("goods_name");
											String goods_price = jsonObject.getString("goods_price");
											String goods_marketprice = jsonObject
													.getString("goods_marketprice");
											String goods_image = jsonObject.getString("goods_image");
											String goods_salenum = jsonObject.getString("goods_salenum");
											String evaluation_good_star = jsonObject
													.getString("evaluation_good_star");
											String evaluation_count = jsonObject
													.getString("evaluation_count");
											String is_virtual = jsonObject.getString("is_virtual");
											String is_presell = jsonObject.getString("is_presell");
											String is_fcode = jsonObject.getString("is_fcode");
											String have_gift = jsonObject.getString("have_gift");
											String group_flag = jsonObject.getString("group_flag");
											String xianshi_flag = jsonObject.getString("xianshi_flag");
											String goods_image_url = jsonObject
													.getString("goods_image_url");

											// Keeps only id, name, sales count, price and image
											// URL, under the keys the item-click handler reads
											// back (text, goods_id, text3); the other parsed
											// values are dropped.
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("goods_id", goods_id);
											map.put("text", goods_name);
											map.put("text2", goods_salenum);
											map.put("text3", goods_price);
											map.put("image", goods_image_url);
											techan_data_list.add(map);
										}

									}
									// Runs in both the empty and the non-empty case; after a
									// fallback it redraws the list that getTechanData has already
									// cleared.
									adapter.notifyDataSetChanged();

								} else {
									Toast.makeText(SearchActivity.this, "解析失败,请重试",
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {

								Toast.makeText(SearchActivity.this, "解析失败", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// A network or HTTP error only logs and toasts; the list keeps
							// whatever it held, which is empty if the click cleared it.
							error.printStackTrace();
							Toast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		});

		// Created after the click listener is registered but before initViews returns, so the
		// listener's use of adapter never sees null.
		adapter=new TechanAdapter(SearchActivity.this, techan_data_list);
		techanGridView.setAdapter(adapter);

		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The broadcastSearchToTechan action goes out over the local broadcast manager
				// before finish is called.
				Intent intent=new Intent(Broadcast.broadcastSearchToTechan);
				LocalBroadcastManager.getInstance(SearchActivity.this).sendBroadcast(intent);
				SearchActivity.this.finish();
			}
		});


		techanGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent intent=new Intent();
				// position indexes techan_data_list directly, which works because the grid adapter
				// is built on this same list; the product id is passed under the gc_id key.
				intent.putExtra("techanName", techan_data_list.get(position).get("text").toString());
				intent.putExtra("gc_id", techan_data_list.get(position).get("goods_id").toString());
				intent.putExtra("techanPrice", techan_data_list.get(position).get("text3").toString());
				intent.setClass(SearchActivity.this, ProDetailActivity.class);
				startActivity(intent);

			}
		});

		// The layout's three filter spinners are hidden, so search results cannot be filtered or
		// reordered here.
		final Spinner techan_pinlei=(Spinner) findViewById(R.id.techan_pinlei);
		final Spinner techan_diqu=(Spinner) findViewById(R.id.techan_diqu);
		final Spinner techan_paixu=(Spinner) findViewById(R.id.techan_paixu);
		techan_pinlei.setVisibility(View.GONE);
		techan_diqu.setVisibility(View.GONE);
		techan_paixu.setVisibility(View.GONE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Baidu Mobile Stats page tracking: each onResume call here pairs with the onPause call
		// below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Clears the list, then requests the goods of category gc_id in sort order order and appends
	 * the reply's items. It returns the shared list itself, which fills only when the reply is
	 * handled.
	 */
	public List<Map<String, Object>> getTechanData(String gc_id,
												   final String order) {
		techan_data_list.clear();
		adapter.notifyDataSetChanged();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Both arguments must be decimal integer text. Integer.parseInt throws
		// NumberFormatException for text such as "a", after the list has been cleared but before
		// any request is sent.
		params.put("gc_id", Integer.parseInt(gc_id));
		params.put("orderkey", Integer.parseInt(order));
		// gc_id and orderkey are written into the URL here and are also passed in params.
		String url = WebAdd.webUrl + "?act=goods&op=goods_list&gc_id="+gc_id+"&orderkey="+order;
		// Counts as the newest request, so the reply of any keyword search still pending is
		// dropped.
		final int request = ++requests;
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (request != requests) {
					return;
				}
				try {
					JSONObject dataJson = new JSONObject(new String(responseBody));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if (listJson.has("error")) {
						if (listJson.getString("error").equals("请登录")) {
							Intent intent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(SearchActivity.this).sendBroadcast(
									intent);
						} else {
							Toast.makeText(SearchActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT)
									.show();
						}
					} else if (listJson.has("goods_list"))

					{
						JSONArray jsonArray = listJson.getJSONArray("goods_list");
						// Unlike the keyword search reply, an empty goods_list just leaves the
						// list empty and shows no hint.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// goods_commonid is required as well; a missing key throws and ends
							// the loop like any other field.
							String goods_commonid = jsonObject.getString("goods_commonid");
							String goods_id = jsonObject.getString("goods_id");
							String goods_name = jsonObject.getString("goods_name");
							String goods_price = jsonObject.getString("goods_price");
							String goods_marketprice = jsonObject
									.getString("goods_marketprice");
							String goods_image = jsonObject.getString("goods_image");
							String goods_salenum = jsonObject.getString("goods_salenum");
							String evaluation_good_star = jsonObject
									.getString("evaluation_good_star");
							String evaluation_count = jsonObject
									.getString("evaluation_count");
							String is_virtual = jsonObject.getString("is_virtual");
							String is_presell = jsonObject.getString("is_presell");
							String is_fcode = jsonObject.getString("is_fcode");
							String have_gift = jsonObject.getString("have_gift");
							String group_flag = jsonObject.getString("group_flag");
							String xianshi_flag = jsonObject.getString("xianshi_flag");
							String goods_image_url = jsonObject
									.getString("goods_image_url");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("goods_id", goods_id);
							map.put("text", goods_name);
							map.put("text2", goods_salenum);
							map.put("text3", goods_price);
							map.put("image", goods_image_url);
							techan_data_list.add(map);

						}
						adapter.notifyDataSetChanged();

					} else {
						Toast.makeText(SearchActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(SearchActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		// Returned before the reply arrives, so callers get the cleared list that the handler
		// fills later.
		return techan_data_list;

	}
}
