/*
 * Lists the teams already open for one group buy and lets the user start a new team. onCreate
 * reads the group-buy ids and prices from the intent extras and the login key from the local
 * userkey table. It then posts a team_list request and turns each returned team into a row map for
 * JoinPintuanListEditorAdapter. group_num becomes every row's total_number and both prices are
 * added. The submit button posts check_start_team and, on success, opens
 * PintuanMineOrderPayActivity with the same extras. onResume and onPause report the page to Baidu
 * StatService.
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

public class JoinPintuanMineOrderPayActivity extends Activity{
    private ListView mine_order_pay_listview; 
    /**
     * Filled from the team_list reply and handed to the adapter as this same list.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();	
    private JoinPintuanListEditorAdapter mAdapter;
    /**
     * Stays null when userkey has no row with id 1. String concatenation then puts the text null
     * into the request URL.
     */
    String key;
    String groupbuy_lead_price;
    String groupbuy_member_price;
    /**
     * Total places per team, taken from the intent because team rows only carry record_num.
     */
    String group_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_pintuan_mine_order_pay);
		
		initViews();
	}
	/**
	 * Reads the extras and the key first, because the request callback and the submit listener
	 * below use them.
	 */
	private void initViews() {
		 
				Intent intent = getIntent();
				String gc_id = intent.getStringExtra("gc_id");//商品id
				String groupbuy_id = intent.getStringExtra("groupbuy_id");
				// Passed through unchanged to the next screen when a team is started.
				String cart_id = intent.getStringExtra("cart_id");
				groupbuy_lead_price = intent.getStringExtra("groupbuy_lead_price");//团长价
				groupbuy_member_price = intent.getStringExtra("groupbuy_member_price");//团员价
				group_num = intent.getStringExtra("group_num");//拼团人数
				DatabaseHelper dbHelper = new DatabaseHelper(this, "xw_lxs");  
			    SQLiteDatabase db = dbHelper.getReadableDatabase();  
			    Cursor cursor = db.query("userkey", new String[]{"id","username","key"}, "id=?", new String[]{"1"}, null, null, null, null);  
			    
			    while(cursor.moveToNext()){  
			    	key=cursor.getString(cursor.getColumnIndex("key"));
			    }
			    cursor.close();
			    dbHelper.close();
			
		
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		Button tijiao=(Button) findViewById(R.id.tijiao);
		mine_order_pay_listview=(ListView) findViewById(R.id.mine_order_pay_listview);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The team list is fetched without the login key, by groupbuy_id alone.
		AsyncHttpClient client = new AsyncHttpClient(); 
		String url = WebAdd.webUrl+"?act=groupbuy&op=team_list"; 
		RequestParams params = new RequestParams();
		params.put("groupbuy_id", groupbuy_id);

		  
        client.post(url,params,new AsyncHttpResponseHandler(){   
            //返回成功  
            @Override  
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
            	JSONArray jsonArray;  
                JSONObject listJson;  
                try {  
                    JSONObject dataJson = new JSONObject(new String(responseBody));  
                   
                    try {  
                    	// datas must be an array here. When the server sends an error object
                    	// instead, getJSONArray throws and the catch below reads it as an object.
                    	jsonArray = dataJson.getJSONArray("datas");
                    	// The adapter is created and set once per reply, before its rows exist.
                    	mAdapter = new JoinPintuanListEditorAdapter(JoinPintuanMineOrderPayActivity.this);  
                        
                        mine_order_pay_listview.setAdapter(mAdapter);
                        // An empty array still reaches setData, so the list shows zero rows.
                        if(jsonArray.length()==0){
                        	
                        }else{
                        	for (int i = 0; i < jsonArray.length(); i++) {
                        		
                        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        					
        					String team_id = jsonObject.getString("team_id");
                            String groupbuy_id = jsonObject.getString("groupbuy_id");
                            String lead_id = jsonObject.getString("lead_id");
                            String lead_name = jsonObject.getString("lead_name");
                            // record_num is the joined count the adapter subtracts from
                            // total_number, e.g. group_num 5 and record_num 3 show two places
                            // left.
                            String team_number = jsonObject.getString("record_num");
                            String total_number = group_num;
                            String start_time =jsonObject.getString("start_time");
                            String end_time = jsonObject.getString("end_time");
                            String status = jsonObject.getString("status");
                            String goods_id = jsonObject.getString("goods_id");
                            String mem_url = jsonObject.getString("mem_url");
                            
                            String lead_avatar=jsonObject.getString("lead_avatar");
                            Map<String, Object> item = new HashMap<String, Object>();  
                           
                            item.put("team_id", team_id); 
                            item.put("groupbuy_id", groupbuy_id);
                            item.put("lead_id", lead_id); 
                            item.put("lead_name", lead_name);                            
                            item.put("team_number", team_number);                            
                            item.put("total_number", total_number);                             
                            item.put("start_time",start_time); 
                            item.put("status", status);                             
                            item.put("end_time", end_time); 
                            item.put("goods_id", goods_id);
                            item.put("mem_url", mem_url);
                            item.put("lead_avatar", lead_avatar);
                            item.put("groupbuy_lead_price", groupbuy_lead_price);
                            item.put("groupbuy_member_price", groupbuy_member_price);
                            mData.add(item); 
        					
        				}
                        }
                      
                    	
        				// The rows are handed over only after the whole array is parsed. A
        				// JSONException part-way through skips this step.
        				mAdapter.setData(mData); 
                    } catch (JSONException e) {  
                            // If datas is not an object either, getJSONObject throws again and the
                            // outer catch shows 解析失败.
                            listJson = dataJson.getJSONObject("datas");  
                            if (listJson.has("error")) {
                                if (listJson.getString("error").equals("请登录")) {
                                	
                                	// A login-required error shows a toast and also sends the
                                	// local logout broadcast that other screens can listen for.
                                	Toast.makeText(JoinPintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        			Intent intent = new Intent(Broadcast.broadcastLgout);
                        		    LocalBroadcastManager.getInstance(JoinPintuanMineOrderPayActivity.this).sendBroadcast(intent);
                        		} else {  
                                    Toast.makeText(JoinPintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();  
                                }  
                            }  
                         
                    }
                }
                catch (Exception e) {  
                        Toast.makeText(JoinPintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();  
                        
                }                   
            }  
            //返回失败  
            @Override  
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
                error.printStackTrace();  
                Toast.makeText(JoinPintuanMineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();  
            }  
        }); 

        
		// Asks the server whether a new team may be started for this group buy. The key goes in
		// the URL and groupbuy_id from the intent is posted.
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				//判断是否可以开团
			    AsyncHttpClient client = new AsyncHttpClient(); 
			    
   			String url = WebAdd.webUrl+"?act=member_buy&op=check_start_team&key="+key; 
   			RequestParams params = new RequestParams();
   			params.put("groupbuy_id", groupbuy_id);
   			client.post(url,params,new AsyncHttpResponseHandler(){   
                   //返回成功  
                   @Override  
                   public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
                        
                       try {  
                           JSONObject dataJson = new JSONObject(new String(responseBody));  
                           JSONObject listJson;
                           try{
                           listJson = dataJson.getJSONObject("datas");  
                           // Only the login-required error is acted on here, with a toast and the
                           // logout broadcast. Any other error message is not shown.
                           if(listJson.has("error")){ 
                           	if( listJson.getString("error").equals("请登录")){
                           		Toast.makeText(JoinPintuanMineOrderPayActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                       			Intent intent = new Intent(Broadcast.broadcastLgout);
                       		    LocalBroadcastManager.getInstance(JoinPintuanMineOrderPayActivity.this).sendBroadcast(intent);
                       		    
                       		}
                           }else{
                           	
                           	// Status success opens PintuanMineOrderPayActivity with the intent's
                           	// own values and no team_id. Any other status shows msg.
                           	if(listJson.has("status")){
                           		if(listJson.getString("status").equals("success")){
                           			 Intent intent = new Intent(JoinPintuanMineOrderPayActivity.this, PintuanMineOrderPayActivity.class);
                           			 intent.putExtra("groupbuy_id", groupbuy_id);
											intent.putExtra("gc_id", gc_id);
											intent.putExtra("cart_id", cart_id);
											intent.putExtra("groupbuy_member_price", groupbuy_member_price);
                           			 intent.putExtra("groupbuy_lead_price", groupbuy_lead_price);
                           			 intent.putExtra("group_num", group_num);
                           			 
   									startActivity(intent);
                           		}else{
                           			Toast.makeText(JoinPintuanMineOrderPayActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
                           		}
                           	}
                           	
                       		
                           }
                           }catch(JSONException e){
                           	// Reached when a field above is missing or mistyped. Only an error in
                           	// datas is reported; a datas that is not an object falls to the outer
                           	// catch.
                           	JSONObject listJson1;
                           	listJson1 = dataJson.getJSONObject("datas");  
                               if(listJson1.has("error")){ 
                                      if( listJson1.getString("error").equals("请登录")){
                               			Intent intent = new Intent(Broadcast.broadcastLgout);
                               		    LocalBroadcastManager.getInstance(JoinPintuanMineOrderPayActivity.this).sendBroadcast(intent);
                               		    
                               		}else{
                               			Toast.makeText(JoinPintuanMineOrderPayActivity.this, listJson1.getString("error"), Toast.LENGTH_SHORT).show();
                               		}
                               }
                           }

                       } catch (Exception e) {  
                               Toast.makeText(JoinPintuanMineOrderPayActivity.this, "解析失败", Toast.LENGTH_SHORT).show();  
                               
                       }  
                        
                   }  
                   //返回失败  
                   @Override  
                   public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
                       error.printStackTrace();  
                       Toast.makeText(JoinPintuanMineOrderPayActivity.this, "网络异常", Toast.LENGTH_LONG).show();  
                 
                   }  
               }); 
			
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the statistics service sees when this page
		// starts and stops being visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	 
}
