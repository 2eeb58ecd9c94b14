/*
 * Shows a detail screen titled from the launching intent's "techanChandi" extra, then fills it
 * from two requests to the same getSpadList endpoint. A POST with spad_code "E" fills two
 * two-element arrays by spad_order. Slot 0's spad_img becomes the header image and slot 1's
 * spad_url becomes the grid background colour. A GET with spad_code "F" appends id/image/name maps
 * to cuxiao_data_list, the list behind the grid's adapter. Tapping a cell opens ProDetailActivity
 * with that entry's id and name, and resume and pause are reported to Baidu StatService.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongActivity extends Activity{
	/**
	 * Indexed by an "E" entry's spad_order, "0" or "1". Slot 0 feeds the header image, and a slot
	 * stays null until some entry fills it.
	 */
	private String[] techancuxiaoImageUrl = new String[2];
	/**
	 * Indexed the same way as the image array. Only slot 1 is used: its spad_url text is parsed as
	 * the grid background colour, e.g. "#FF8800".
	 */
	private String[] color = new String[2];
	private GridView cuxio_gridview;
	/**
	 * One list instance is shared by three users: the "F" handler appends to it, the adapter
	 * displays it, and the click listener reads it by position. notifyDataSetChanged only shows
	 * new rows because all three hold this same object.
	 */
	private List<Map<String, Object>> cuxiao_data_list;
	HuodongAdapter adapter;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.huodong_detail);
	        // initViews starts both network requests and wires the grid; initData currently has no
	        // body.
	        initViews();
	        initData();
	    }
	private void initData() {
		
	}
	private void initViews() {
		final TextView techan_title = (TextView) findViewById(R.id.techan_title);
		ImageView techan_back = (ImageView) findViewById(R.id.techan_back);
		ImageView image = (ImageView) findViewById(R.id.image);
		cuxio_gridview = (GridView) findViewById(R.id.cuxio_gridview);
		techan_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//从上个activity拿到title和图片
		Intent intent = getIntent();
		String title = intent.getStringExtra("techanChandi");
		String res = intent.getStringExtra("img");
		techan_title.setText(title);
		//初始化imageloader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_empty).showImageForEmptyUri(R.drawable.icon_empty)
		.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
		.cacheOnDisc(true).build();
		//获取网络数据
		AsyncHttpClient client;
		client = new AsyncHttpClient();
		// Both requests go to this endpoint. Only the spad_code parameter and the HTTP method
		// differ, POST here and GET for the grid.
		String url = WebAdd.webUrl + "?act=index&op=getSpadList";
		RequestParams params = new RequestParams();
		params.put("spad_code", "E");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The response must be an object holding a "datas" object. If "datas" is
					// missing, getJSONObject throws, and the catch below shows the parse-failure
					// toast.
					JSONObject dataJson = new JSONObject(new String(responseBody));
					JSONObject listJson = dataJson.getJSONObject("datas");
					// An "error" key makes this request do nothing at all, unlike the grid
					// request, which reports errors or broadcasts a logout.
					if(listJson.has("error")){

					}else{
						// spad_num is only checked for presence; the entries themselves are read
						// from spad_list.
						if(listJson.has("spad_num")){
							JSONArray jsonArray = listJson.getJSONArray("spad_list");
							if(jsonArray.length()==0){

							}else{
								for(int i =0;i<jsonArray.length();i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Entries with any other code are ignored, even though the
									// request already asked for "E".
									if(jsonObject.getString("spad_code").equals("E")){
										String id = jsonObject.getString("id");
										String spad_title = jsonObject.getString("spad_title");
										String ad_order = jsonObject.getString("spad_order");
										String ad_img = jsonObject.getString("spad_img");
										String ad_url = jsonObject.getString("spad_url");
										String spad_id = jsonObject.getString("spad_id");
										String spad_name = jsonObject.getString("spad_name");
										String spad_price = jsonObject.getString("spad_price");
										// spad_order 0 or 1 picks one of the two slots; other
										// entries are skipped. When several "E" entries share an
										// order, the last one wins.
										if(ad_order.matches("[01]")){
											techancuxiaoImageUrl[Integer.valueOf(ad_order)] = ad_img;
											color[Integer.valueOf(ad_order)] = ad_url;
										}
									}
								}
							}
							// This runs even when no entry filled slot 0. In that case the URI is
							// null, and the loader shows the empty-URI drawable set in options.
							ImageLoader.getInstance().displayImage(techancuxiaoImageUrl[0],image,options);
							try {
								// Color.parseColor throws a RuntimeException for null or
								// unrecognised text. The catch keeps that failure local, so the
								// header image above is already shown.
								cuxio_gridview.setBackgroundColor(Color.parseColor(color[1]));
							} catch (RuntimeException e) {
								// 没有颜色或颜色文本无效时，保留布局原有的背景
							}
						}else{
							Toast.makeText(HuodongActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(HuodongActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(HuodongActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		//网络打开促销gridview数据
		cuxiao_data_list = new ArrayList<Map<String, Object>>();
		AsyncHttpClient client2 = new AsyncHttpClient();
		String url2 = WebAdd.webUrl + "?act=index&op=getSpadList";
		RequestParams params2 = new RequestParams();
		params2.put("spad_code", "F");
		// The "F" list uses GET, while the "E" request above uses POST.
		client2.get(url2, params2, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					JSONObject dataJson = new JSONObject(new String(responseBody));
					JSONObject listJson = dataJson.getJSONObject("datas");
					if(listJson.has("error")){
						// This exact server text triggers a local logout broadcast; any other
						// error text is shown to the user as-is.
						if(listJson.getString("error").equals("请登录")){
							Intent intent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(HuodongActivity.this).sendBroadcast(intent);
						}else{
							Toast.makeText(HuodongActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}else{
						if(listJson.has("spad_num")){
							JSONArray jsonArray = listJson.getJSONArray("spad_list");
							if(jsonArray.length()==0){

							}else{
								for(int i =0;i<jsonArray.length();i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									if(jsonObject.getString("spad_code").equals("F")){
										String id = jsonObject.getString("id");
										String spad_title = jsonObject.getString("spad_title");
										String ad_order = jsonObject.getString("spad_order");
										String ad_img = jsonObject.getString("spad_img");
										String ad_url = jsonObject.getString("spad_url");
										String spad_id = jsonObject.getString("spad_id");
										String spad_name = jsonObject.getString("spad_name");
										String spad_price = jsonObject.getString("spad_price");
										// Only spad_id, spad_img and spad_name are kept. The click
										// listener below reads the keys "id" and "name".
										Map<String, Object> item0 = new HashMap<String, Object>();
										item0.put("id", spad_id);
										item0.put("image", ad_img);
										item0.put("name", spad_name);
										cuxiao_data_list.add(item0);
									}
								}
								// adapter is assigned near the end of initViews. This callback
								// runs only after a response comes back, so adapter is set by
								// then. An empty spad_list skips this refresh, leaving the grid
								// empty.
								adapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(HuodongActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(HuodongActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(HuodongActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
		// Wraps the same cuxiao_data_list instance that the "F" handler fills.
		adapter = new HuodongAdapter(this,cuxiao_data_list);
		cuxio_gridview.setAdapter(adapter);
		//gridview item点击事件
		cuxio_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes cuxiao_data_list directly, so the grid's cells and the list's
				// entries must stay in the same order.
				intent.putExtra("gc_id", cuxiao_data_list.get(position).get("id").toString());
				intent.putExtra("techanName",cuxiao_data_list.get(position).get("name").toString());
				intent.setClass(HuodongActivity.this,ProDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so Baidu statistics see the page start and end.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
