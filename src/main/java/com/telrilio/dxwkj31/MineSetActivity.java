/*
 * Shows a settings list with a fixed set of rows and handles taps on it by position. setMineData
 * fills mylist with every row in display order and adds the separator rows to splitList too; both
 * lists go to MineSetAdapter. Position 3 opens a chat deep link when a specific package is
 * installed, position 10 logs out, and every other position shows a not-available toast. Logout
 * reads the username and key stored in userkey row 1, posts them to the logout endpoint, and on a
 * "msg" reply deletes the local user rows, broadcasts logout and finishes.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MineSetActivity extends Activity{

	/**
	 * splitList holds the very same map instances that mark separator rows inside mylist.
	 */
	private List<Map<String,Object>> mylist,splitList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_set);
		
		initViews();
	}
	

	private void initViews() {
		ImageView back_text = (ImageView) findViewById(R.id.techan_back); 
		ListView list = (ListView) findViewById(R.id.mine_set_listview);
		
		back_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MineSetActivity.this.finish();
			}
		});
		
		
		mylist = new ArrayList<Map<String,Object>>();
		splitList = new ArrayList<Map<String,Object>>();
		setMineData();
		
		/*使用自定义adapter来实现*/
		MineSetAdapter adapter=new MineSetAdapter(this, mylist,splitList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index mylist as built in setMineData: 3 is the 在线客服 row and 10 is the
				// final 退出登录 row, so any reordering there changes which taps do what.
				switch (position) {
				case 3:
					if(isQQClientAvailable(MineSetActivity.this)){
						String url="mqqwpa://im/chat?chat_type=wpa&uin=100000001"; 
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}else{
						Toast.makeText(MineSetActivity.this, "需要安装QQ才能交流", Toast.LENGTH_LONG).show();
					}
					break;
				case 10:
					DatabaseHelper dbHelper5 = new DatabaseHelper(MineSetActivity.this,"xw_lxs");
					// db5 is kept open past this method because the success callback later deletes
					// through it.
					final SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
					Cursor cursor=db5.query("userkey", new String[]{"id", "username","key"}, "id=?", new String[]{"1"}, null, null, null,null);
					String username="",key="";
					//遍历Cursor对象，取出数据
					while(cursor.moveToNext()){
						username = cursor.getString(cursor.getColumnIndex("username"));
						key =  cursor.getString(cursor.getColumnIndex("key"));
					}
					cursor.close();
					// A missing username or key is treated as not logged in, and no request is
					// sent.
					if(username.length()==0||key.length()==0){
						dbHelper5.close();
						Toast.makeText(MineSetActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
					}else{
						
				        AsyncHttpClient client = new AsyncHttpClient();
				        // The key goes in the query string while username and client go as form
				        // fields.
				        String url = WebAdd.webUrl+"?act=logout&op=index&key="+key;
				        RequestParams params = new RequestParams();
				        params.put("username", username);
				        params.put("client", "android");
				        client.post(url,params,new AsyncHttpResponseHandler(){
				            @Override
				            public void onSuccess(int statusCode, Header[] headers,
				                                  byte[] responseBody) {
				                try {
				                	String responseStr = new String(responseBody);
				                	JSONObject jo = new JSONObject(responseStr);
				                    JSONObject listJson;
				                    listJson = jo.getJSONObject("datas");
									if(listJson.has("error")) {
										if (listJson.getString("error").equals("请登录")) {
											Intent intent2 = new Intent(Broadcast.broadcastLgout);
											LocalBroadcastManager.getInstance(MineSetActivity.this).sendBroadcast(intent2);
										} else {

											Toast.makeText(MineSetActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
										}
									}else if(listJson.has("msg")){
										// Both member_info and userkey rows are removed before the
										// logout broadcast, so receivers that read the database
										// see the logged-out state.
										db5.delete("member_info","id=?", new String[]{"1"});
										db5.delete("userkey","id=?", new String[]{"1"});
										dbHelper5.close();
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(MineSetActivity.this).sendBroadcast(intent);
										MineSetActivity.this.finish();
									}else{
										Toast.makeText(MineSetActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
									}
				                } catch (JSONException e) {
				                	Toast.makeText(MineSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();;
				                }
				            }

				            @Override
				            public void onFailure(int statusCode, Header[] headers,
				                                  byte[] responseBody, Throwable error) {
				            	error.printStackTrace();
				            	Toast.makeText(MineSetActivity.this,"网络异常",Toast.LENGTH_LONG).show();
				            }
				        });
					}
					break;

				default:
					// This also catches taps on the blank separator rows at positions 0, 5 and 9.
					Toast.makeText(MineSetActivity.this,"此功能暂未开通",Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	/**
	 * 设置listview数据源
	 */
	private void setMineData() {
		// The order of the adds below defines the click positions used in onItemClick.
		Map<String,Object> map1;
		
		map1 = new HashMap<String,Object>();
		// Separator rows have an empty title, no itemTitle2, and are added to both lists.
		map1.put("itemTitle", "");
		mylist.add(map1);
		splitList.add(map1);
		
		Map<String,Object> map9;
		
		map9 = new HashMap<String,Object>();
		map9.put("itemTitle", "帮助中心");
		map9.put("itemTitle2", "");
		mylist.add(map9);
		
		Map<String,Object> map7;
		
		map7 = new HashMap<String,Object>();
		map7.put("itemTitle", "意见反馈");
		map7.put("itemTitle2", "");
		mylist.add(map7);
		
		Map<String,Object> map3;
		map3 = new HashMap<String,Object>();
		map3.put("itemTitle", "在线客服");
		map3.put("itemTitle2", "");
		mylist.add(map3);
		
		Map<String,Object> map2;
		map2 = new HashMap<String,Object>();
		map2.put("itemTitle", "关于我们");
		map2.put("itemTitle2", "");
		mylist.add(map2);

		Map<String,Object> map6;
		map6 = new HashMap<String,Object>();
		map6.put("itemTitle", "");
		mylist.add(map6);
		splitList.add(map6);
		
		
		Map<String,Object> map4;
		
		map4 = new HashMap<String,Object>();
		map4.put("itemTitle", "版本升级 ");
		// If the package lookup throws, the row shows an empty version.
		String versionName="";
		try {
			versionName=getVersionName();
		} catch (Exception e) {
		}
		map4.put("itemTitle2", versionName);
		mylist.add(map4);
		
		
		Map<String,Object> map10;
		map10 = new HashMap<String,Object>();
		map10.put("itemTitle", "客服电话");
		map10.put("itemTitle2", "01000000000");
		mylist.add(map10);
		
		Map<String,Object> map5;
		
		map5 = new HashMap<String,Object>();
		map5.put("itemTitle", "分享好友");
		map5.put("itemTitle2", "");
		mylist.add(map5);
		
		Map<String,Object> map08;
		
		map08 = new HashMap<String,Object>();
		map08.put("itemTitle", "");
		mylist.add(map08);
		splitList.add(map08);
		
		Map<String,Object> map8;
		
		map8 = new HashMap<String,Object>();
		// The logout row puts its text in itemTitle2 and leaves itemTitle empty.
		map8.put("itemTitle2", "退出登录");
		map8.put("itemTitle", "");
		mylist.add(map8);		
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
	
	
	/**
	 * 获取当前程序的版本名
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// Flag 0 asks for only the basic package info of this app, which is enough for
		// versionName.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * Scans every installed package in turn and returns true on the first exact package-name
	 * match; a null list or no match gives false.
	 */
	public static boolean isQQClientAvailable(Context context) {  
        final PackageManager packageManager = context.getPackageManager();  
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);  
        if(pinfo != null){  
            for(int i=0;i < pinfo.size();i++){  
            String pn = pinfo.get(i).packageName;  
                if(pn.equals("com.tencent.mobileqq")){
                     return true;  
                }  
            } 
        }
         return false;  
    }  
	
}
