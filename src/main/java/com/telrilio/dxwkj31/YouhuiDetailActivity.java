/*
 * Shows one bundled discount offer and the goods it contains, and lets the user open a single
 * item, the shopping cart or the purchase screen. onCreate calls initViews, which reads gc_id from
 * the launching intent and starts two asynchronous requests. The first is a POST for every bundle,
 * filtered here by bl_id, which fills the title, price and freight views and sets num and price.
 * The second is a GET for this bundle's goods, which appends rows to listItem, the list shared
 * with YouhuiAdapter. The two buy buttons forward gc_id, num, price and image_url to
 * ProDetailBuyActivity, so what they send depends on whether the first response has already
 * arrived.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class YouhuiDetailActivity extends Activity{
	YouhuiAdapter adapter;
	List<Map<String,Object>> listItem;
	ListView youhui_listview;
	/**
	 * Bundle id taken from the intent; it is compared with each bl_id and also sent as the bl_id
	 * request parameter.
	 */
	String gc_id;
	/**
	 * Both num and price stay null until a bundle-list entry matches gc_id, so a buy tap before
	 * that point forwards nulls.
	 */
	String num;
	String price;
	String image_url;
	String image_url_s;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_detail);
		initViews();
		initData();
	}
	private void initData() {
		
	}
	private void initViews() {
		ImageView back_text=(ImageView)findViewById(R.id.techan_back);
		TextView techan_title=(TextView)findViewById(R.id.techan_title);
		
		TextView youhui_title=(TextView)findViewById(R.id.youhui_title);
		TextView youhui_jiage=(TextView)findViewById(R.id.youhui_jiage);
		TextView youhui_yunfei=(TextView)findViewById(R.id.youhui_yunfei);
		youhui_listview=(ListView)findViewById(R.id.youhui_listview);
		
		Button pro_put_buy=(Button)findViewById(R.id.pro_put_buy);
		Button pro_buy_now=(Button)findViewById(R.id.pro_buy_now);
		
		LinearLayout car=(LinearLayout)findViewById(R.id.car);
		Button bt_car=(Button)findViewById(R.id.bt_car);
		bt_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_shopping_car=new Intent(YouhuiDetailActivity.this,MineShoppingCarActivity.class);
				startActivity(intent_shopping_car);
			}
		});
		car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_shopping_car=new Intent(YouhuiDetailActivity.this,MineShoppingCarActivity.class);
				startActivity(intent_shopping_car);
			}
		});
		
		
		
		Intent intent=getIntent();
		// Everything below depends on gc_id, so it is read before either request is built.
		gc_id=intent.getStringExtra("gc_id");
		String name=intent.getStringExtra("techanName");
		image_url=intent.getStringExtra("img");
		techan_title.setText(name);
		/**
		 * 网络加载特惠详情信息
		 */
		AsyncHttpClient client=new AsyncHttpClient();
		String url=WebAdd.webUrl+"?act=bundling&op=bundling_list";
		RequestParams params=new RequestParams();
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Error and success payloads are both nested under datas; a body without
					// datas, or one that is not JSON, throws JSONException and ends in the
					// parse-failure toast.
					JSONObject listJson=new JSONObject(new String(responseBody)).getJSONObject("datas");
					if (listJson.has("error")) {
						String error=listJson.getString("error");//判断返回信息
						// Only this exact error text is treated as an expired session and turned
						// into a local logout broadcast; any other error text is shown to the user
						// as is.
						if (error.equals("请登录")) {
							Intent intent=new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(YouhuiDetailActivity.this).sendBroadcast(intent);
						}else {
							Toast.makeText(YouhuiDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
						
					}else if (listJson.has("bundling_list")) {
						//如果返还数据中无错误信息，则进行折扣详情解析
						JSONArray jsonArray=listJson.getJSONArray("bundling_list");
						if (jsonArray.length()!=0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								// The server returns all bundles, so the match is done here; if
								// several entries share the id, the last one's values win, and if
								// none match the views keep their layout text.
								if (jsonObject.getString("bl_id").equals(gc_id)) {
									youhui_title.setText(jsonObject.getString("bl_name"));
									// Prices are shown with a yen sign prefixed to the raw string,
									// e.g. "29.90" becomes "¥29.90".
									youhui_jiage.setText("¥"+jsonObject.getString("bl_discount_price"));
									youhui_yunfei.setText("¥"+jsonObject.getString("bl_freight"));
									num="1";
									price=jsonObject.getString("bl_discount_price");
								}
							}
						}
					}else {
						Toast.makeText(YouhuiDetailActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(YouhuiDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(YouhuiDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
		/**
		 * 折扣list
		 */
		listItem = new ArrayList<Map<String, Object>>();
		AsyncHttpClient client_ok=new AsyncHttpClient();
		String url_ok=WebAdd.webUrl+"?act=bundling&op=bundling_goods";
		RequestParams params_ok=new RequestParams();
		// gc_id must be a decimal integer string: parseInt throws on null or non-numeric text
		// before the request is sent.
		params_ok.put("bl_id", Integer.parseInt(gc_id));
		client_ok.get(url_ok, params_ok, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject listJson=new JSONObject(new String(responseBody)).getJSONObject("datas");
					if (listJson.has("error")) {
						String error=listJson.getString("error");//判断返回信息
						if (error.equals("请登录")) {
							Intent intent=new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(YouhuiDetailActivity.this).sendBroadcast(intent);
						}else {
							Toast.makeText(YouhuiDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
						
					}else if (listJson.has("bundling_goods")) {
						//如果返还数据中无错误信息，则进行折扣列表详情解析
						JSONArray jsonArray=listJson.getJSONArray("bundling_goods");
						// An empty goods array skips the refresh entirely, leaving the list empty
						// without any message.
						if (jsonArray.length()!=0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								String goods_id=jsonObject.getString("goods_id");
								String goods_name=jsonObject.getString("goods_name");
								String goods_image=jsonObject.getString("goods_image");
								String bl_goods_price=jsonObject.getString("bl_goods_price");
								Map<String, Object> map=new HashMap<String, Object>();
								map.put("goods_id", goods_id);
								map.put("goods_name", goods_name);
								map.put("goods_image", goods_image);
								map.put("bl_goods_price", bl_goods_price);
								listItem.add(map);
							}
							// adapter is assigned further down in this method, which is safe
							// because this handler posts its callbacks to the UI thread, where
							// they cannot run before initViews returns.
							adapter.notifyDataSetChanged();
						}
					}else {
						Toast.makeText(YouhuiDetailActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(YouhuiDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(YouhuiDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		
		// The adapter holds the same listItem instance that the goods callback fills, which is why
		// a plain notify is enough to show the new rows.
		adapter=new YouhuiAdapter(YouhuiDetailActivity.this, listItem);
		youhui_listview.setAdapter(adapter);
		youhui_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// The item's goods_id is sent under the gc_id key, so ProDetailActivity receives a
				// goods id here rather than a bundle id.
				intent.putExtra("techanName", listItem.get(position).get("goods_name").toString());
				intent.putExtra("gc_id", listItem.get(position).get("goods_id").toString());
				intent.putExtra("techanPrice", listItem.get(position).get("bl_goods_price").toString());
				intent.setClass(YouhuiDetailActivity.this, ProDetailActivity.class);
				startActivity(intent);
			}
		});
		
		back_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pro_buy_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// This handler and the add-to-cart handler below build the same intent and differ
				// only in the code extra, "0" here and "1" there.
				intent.putExtra("code", "0");
				intent.putExtra("gc_id", gc_id);
				intent.putExtra("num", num);
				intent.putExtra("price", price);
				// image_url is the img extra from the launching intent, passed through unchanged.
				intent.putExtra("image_url", image_url);
				intent.setClass(YouhuiDetailActivity.this, ProDetailBuyActivity.class);
				startActivity(intent);
			}
		});
		pro_put_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("code", "1");
				intent.putExtra("gc_id", gc_id);
				intent.putExtra("num", num);
				intent.putExtra("price", price);
				intent.putExtra("image_url", image_url);
				intent.setClass(YouhuiDetailActivity.this, ProDetailBuyActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported as a pair to the StatService analytics library so that it
		// can time this page.
		StatService.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); 
	}
}
