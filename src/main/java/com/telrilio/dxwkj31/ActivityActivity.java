/*
 * Shows a grid of activities loaded from the server's activity index endpoint, and opens the
 * detail screen for the tapped cell. onCreate sets the layout and calls initViews. initViews wires
 * the back button, starts an asynchronous GET, then attaches an adapter over cuxiao_data_list.
 * When the response arrives, the handler appends one map per activity to that same list and
 * notifies the adapter, so the grid and the click listener read the same entries by position. A
 * login-required error goes out as a local logout broadcast, and other errors and failures show a
 * toast. StatService is told of each resume and pause.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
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

public class ActivityActivity extends Activity {
	private SimpleAdapter cuxiao_adapter;
	/**
	 * Backing list for the grid, shared by the response handler, which appends to it, and the item
	 * click listener, which reads it by position; each map holds activity_id, text, text2, text3
	 * and image.
	 */
	private List<Map<String, Object>> cuxiao_data_list;
	/**
	 * Assigned in initViews after the request starts; the response handler calls
	 * notifyDataSetChanged on it.
	 */
	HuodongAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong);
		initViews();
		initData();
	}
	private void initData() {
		
		
	}
	/**
	 * Builds the grid and starts the index request.
	 */
	private void initViews() {
		GridView cuxiaoGridView;
		cuxiaoGridView=(GridView)findViewById(R.id.cuxio_gridview);
        ImageView techan_back=(ImageView)findViewById(R.id.techan_back);
        techan_back.setVisibility(View.VISIBLE);
        techan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before both the request and the adapter so they refer to one list instance;
        // entries are only added once a response arrives.
        cuxiao_data_list = new ArrayList<Map<String, Object>>();
      // Used just for the header banner: a placeholder while loading or for an empty URI, an error
      // image on failure, and caching in memory and on disk.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
              .showStubImage(R.drawable.icon_empty) // 设置图片下载期间显示的图片
              .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
              .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
              .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
              .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
              .build();
      AsyncHttpClient client=new AsyncHttpClient();
      String url= WebAdd.webUrl+"?act=activity&op=index";
      RequestParams params=new RequestParams();
      params.put("key","");
      // Callbacks arrive later on the UI thread, after initViews has returned, so adapter,
      // assigned further down, is set before onSuccess uses it.
      client.get(url,params,new AsyncHttpResponseHandler(){
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
              try {
                  JSONObject dataJson=new JSONObject(new String(responseBody));
                  // A body that is not JSON or lacks a datas object throws JSONException and ends
                  // in the parse-failure toast below.
                  JSONObject listJson=dataJson.getJSONObject("datas");
                  if (listJson.has("error")){
                      // An error text containing the login prompt is not shown; a local broadcast
                      // under Broadcast.broadcastLgout is sent instead, for whichever receiver
                      // handles sign-out.
                      if (listJson.getString("error").contains("请登录")){
                          Intent intent=new Intent(Broadcast.broadcastLgout);
                          LocalBroadcastManager.getInstance(ActivityActivity.this).sendBroadcast(intent);
                      }else{
                          Toast.makeText(ActivityActivity.this,listJson.getString("error"), Toast.LENGTH_SHORT).show();
                      }
                  }else{
                      if (listJson.has("activity_list")){
                          JSONArray jsonArray=listJson.getJSONArray("activity_list");
                          // getString throws on any missing field, which abandons the rest of the
                          // array and skips the notify call; entries appended before that stay in
                          // the list.
                          for (int i=0;i<jsonArray.length();i++){
                              JSONObject jsonObject=jsonArray.getJSONObject(i);
                              String activity_id=jsonObject.getString("activity_id");
                              String activity_title=jsonObject.getString("activity_title");
                              String activity_type=jsonObject.getString("activity_type");
                              String banner_url=jsonObject.getString("banner_url");
                              String activity_style=jsonObject.getString("activity_style");
                              String activity_desc=jsonObject.getString("activity_desc");
                              String activity_start_date=jsonObject.getString("activity_start_date");
                              String activity_end_date=jsonObject.getString("activity_end_date");
                              String activity_sort=jsonObject.getString("activity_sort");
                              String activity_state=jsonObject.getString("activity_state");
                              // The image above the grid shows the first activity's banner; each
                              // cell shows its own through the adapter.
                              if (i == 0) {
                                  ImageView cuxiao_left_img = (ImageView)findViewById(R.id.image);
                                  ImageLoader.getInstance().displayImage(banner_url, cuxiao_left_img, options);
                              }
                              // The click listener reads activity_id and text back from this map;
                              // text3 joins the two converted dates with 到, so start S and end E
                              // become S到E.
                              Map<String,Object> map=new HashMap<String, Object>();
                              map.put("activity_id",activity_id);
                              map.put("text",activity_title);
                              map.put("text2",activity_desc);
                              map.put("text3",DateUtils.getStringToStringDate(activity_start_date)+"到"+DateUtils.getStringToStringDate(activity_end_date));
                              map.put("image",banner_url);
                              cuxiao_data_list.add(map);
                          }
                        // One notify after the loop refreshes the grid for the whole batch; an
                        // empty activity_list adds nothing and leaves the grid empty.
                        adapter.notifyDataSetChanged();
                      }else{
                          // Reached when datas has neither error nor activity_list.
                          Toast.makeText(ActivityActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
                      }
                  }
              } catch (JSONException e) {
                  Toast.makeText(ActivityActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
              }
          }
          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
              // Network and HTTP-status failures end here; nothing is retried and the grid stays
              // empty.
              error.printStackTrace();
              Toast.makeText(ActivityActivity.this,"网络异常",Toast.LENGTH_LONG).show();
          }
      });
       // The adapter wraps the same list the handler fills, so notifyDataSetChanged there is
       // enough to show the new cells.
       adapter=new HuodongAdapter(this,cuxiao_data_list);
       cuxiaoGridView.setAdapter(adapter);
       cuxiaoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Intent intent=new Intent();
               // position indexes cuxiao_data_list in adapter order; the id and the title, kept
               // under text, go out under the extra names ActivityDetailActivity reads.
               intent.putExtra("activity_id",cuxiao_data_list.get(position).get("activity_id").toString());
               intent.putExtra("activity_title",cuxiao_data_list.get(position).get("text").toString());
               intent.setClass(ActivityActivity.this,ActivityDetailActivity.class);
               startActivity(intent);
           }
       });
	}
    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired so the statistics library can time this
        // page.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
