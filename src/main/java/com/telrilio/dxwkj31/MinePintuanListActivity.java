/*
 * Loads the group-buy offer list from the server when the screen is created and shows it in a
 * grid. Tapping an item opens the product detail screen with that row's values. Each row is a map
 * that holds raw ids and prices alongside the display keys the adapter reads ("text", "text3",
 * "text4", "text5", "image"). techan_data_list is shared by the load callback, the grid click
 * listener and getTechanData. getTechanData replaces the rows with a general goods query and
 * depends on the adapter that the first successful load creates.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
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

public class MinePintuanListActivity extends Activity{
	ImageView cuxiao_left_img;
	/**
	 * Row i of this list is grid position i. The click listener looks rows up by position, so the
	 * list and adapter must stay in the same order.
	 */
	private List<Map<String, Object>> techan_data_list;
	PintuanListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pintuanlist);
		initViews();
	}
	private void initViews() {
		GridView techanGridView = (GridView)findViewById(R.id.techan_gridview);
		ImageView back_text=(ImageView)findViewById(R.id.techan_back);
		// Looks up the same view id as image below, so both fields refer to one view, which opens
		// the rules screen.
		cuxiao_left_img=(ImageView)findViewById(R.id.image);
		back_text.setVisibility(View.VISIBLE);
		ImageView image=(ImageView)findViewById(R.id.image);
		image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(MinePintuanListActivity.this, PintuanRulesActivity.class);
				MinePintuanListActivity.this.startActivity(intent);
			}
		});
		//设置gridview的数据源
		techan_data_list = new ArrayList<Map<String, Object>>();
		// The request is asynchronous. The list is created just before it, so the click listener
		// and getTechanData never see a null list.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("gc_id", "");
		String url=WebAdd.webUrl+"?act=groupbuy&op=show_groupbuy_list";
		client.get( url, params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject dataJson=new JSONObject(new String(responseBody));
						JSONObject  listJson=dataJson.getJSONObject("datas");
						if(listJson.has("error")){
							if(listJson.getString("error").equals("请登录")){
								Intent intent=new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(MinePintuanListActivity.this).sendBroadcast(intent);
							}else{
								Toast.makeText(MinePintuanListActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						}else if(listJson.has("groupbuy_list")){
							// Each entry must carry every key read below. A missing key, or an
							// empty goods_img array, throws JSONException. Rows added before that
							// point stay in the list, but no adapter is set.
							JSONArray jsonArray=listJson.getJSONArray("groupbuy_list");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								String groupbuy_id=jsonObject.getString("groupbuy_id");
								String groupbuy_lead_price=jsonObject.getString("groupbuy_lead_price");
								String groupbuy_member_price=jsonObject.getString("groupbuy_member_price");
								String goods_id=jsonObject.getString("goods_id");
								String goods_name=jsonObject.getString("goods_name");
								String goods_price=jsonObject.getString("goods_price");
								String count_down=jsonObject.getString("count_down");
								String groupbuy_team_num=jsonObject.getString("groupbuy_team_num");
								JSONArray jsonArray1=jsonObject.getJSONArray("goods_img");
								// Only the first image in the goods_img array is used for the
								// grid.
								String goods_img=jsonArray1.getString(0);
								Map<String, Object> map=new HashMap<String, Object>();
								map.put("groupbuy_id", groupbuy_id);
								map.put("count_down", count_down);
								map.put("groupbuy_lead_price", groupbuy_lead_price);
								map.put("groupbuy_member_price", groupbuy_member_price);
								map.put("goods_id", goods_id);
								map.put("text",goods_name);
								// text3 shows the member price. text4 shows the regular goods
								// price with a yen sign in front, so "59.00" becomes "¥59.00".
								map.put("text3",groupbuy_member_price);
								map.put("text4", "¥"+goods_price);
								map.put("text5", groupbuy_team_num);
								map.put("image", goods_img);
								techan_data_list.add(map);
							}
							// The adapter is created only after the whole array has parsed. Until
							// then the grid has no adapter and shows nothing.
							adapter = new PintuanListAdapter(MinePintuanListActivity.this, techan_data_list);
						    techanGridView.setAdapter(adapter);//添加并且显示
						}else{
							Toast.makeText(MinePintuanListActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MinePintuanListActivity.this,"解析失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Toast.makeText(MinePintuanListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				}
			});
		back_text.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MinePintuanListActivity.this.finish();
			}
		});
		//设置gridview的监听器
		techanGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Intent intent=new Intent();
				// The extras come from the tapped row. The gc_id extra carries the row's goods_id,
				// not a category id.
				intent.putExtra("techanName",techan_data_list.get(position).get("text").toString());
				intent.putExtra("groupbuy_id",techan_data_list.get(position).get("groupbuy_id").toString());
				intent.putExtra("gc_id",techan_data_list.get(position).get("goods_id").toString());
				intent.putExtra("techanPrice",techan_data_list.get(position).get("text3").toString());
				intent.putExtra("num", techan_data_list.get(position).get("text5").toString());
				intent.putExtra("groupbuy_lead_price", techan_data_list.get(position).get("groupbuy_lead_price").toString());
				intent.putExtra("groupbuy_member_price", techan_data_list.get(position).get("groupbuy_member_price").toString());
				intent.putExtra("num", techan_data_list.get(position).get("text5").toString());
				intent.setClass(MinePintuanListActivity.this, PintuanProDetailActivity.class);
				MinePintuanListActivity.this.startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(MinePintuanListActivity.this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(MinePintuanListActivity.this);
	}
	/**
	 * Clears the rows and notifies right away so the grid empties before the request is sent. The
	 * adapter must already exist, meaning the first list load has succeeded. Both arguments must
	 * parse as integers, or NumberFormatException is thrown before any request. The method returns
	 * the same list object at once; it fills only when the response arrives.
	 */
	public List<Map<String, Object>> getTechanData(String gc_id,final String order){
		techan_data_list.clear();
		adapter.notifyDataSetChanged();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("gc_id", Integer.parseInt(gc_id));
		params.put("orderkey",Integer.parseInt(order));
		// The same gc_id and orderkey values go both into the query string and into the params.
		String url=WebAdd.webUrl+"?act=goods&op=goods_list&gc_id="+gc_id+"&orderkey="+order;
		client.get( url, params,new AsyncHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					JSONArray  jsonArray ;
					try {
						JSONObject dataJson=new JSONObject(new String(responseBody));
						JSONObject  listJson=dataJson.getJSONObject("datas");
						if(listJson.has("error")){
							if(listJson.getString("error").equals("请登录")){
								Intent intent=new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(MinePintuanListActivity.this).sendBroadcast(intent);
							}else{
								Toast.makeText(MinePintuanListActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						}else if(listJson.has("goods_list")){
							jsonArray=listJson.getJSONArray("goods_list");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								// These values are discarded, but getString still throws
								// JSONException if a key is missing, which aborts the rest of the
								// loop.
								jsonObject.getString("goods_commonid");
								String goods_id=jsonObject.getString("goods_id");
								String goods_name=jsonObject.getString("goods_name");
								String goods_price=jsonObject.getString("goods_price");
								jsonObject.getString("goods_marketprice");
								jsonObject.getString("goods_image");
								String goods_salenum=jsonObject.getString("goods_salenum");
								jsonObject.getString("evaluation_good_star");
								jsonObject.getString("evaluation_count");
								jsonObject.getString("is_virtual");
								jsonObject.getString("is_presell");
								jsonObject.getString("is_fcode");
								jsonObject.getString("have_gift");
								jsonObject.getString("group_flag");
								jsonObject.getString("xianshi_flag");
								String goods_image_url=jsonObject.getString("goods_image_url");
								// Rows from this path hold goods_id, text, text2 (sales count),
								// text3 (price) and image. They do not hold the group-buy keys
								// that the first load stores.
								Map<String, Object> map=new HashMap<String, Object>();
								map.put("goods_id", goods_id);
								map.put("text",goods_name);
								map.put("text2",goods_salenum);
								map.put("text3",goods_price);
								map.put("image", goods_image_url);
								techan_data_list.add(map);
							}
							// Notifies once, after every parsed row has been added. If parsing
							// stops early, no notify is issued for the rows added before the
							// failure.
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(MinePintuanListActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MinePintuanListActivity.this,"解析失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Toast.makeText(MinePintuanListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				}
			});
		// Returns before the response is handled, so right after the call the caller sees an empty
		// list.
		return techan_data_list;
	}
}
