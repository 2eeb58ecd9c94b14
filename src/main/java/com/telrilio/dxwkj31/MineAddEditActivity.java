/*
 * Edits one stored shipping address and sends the changes to the server. The current values arrive
 * as intent extras and fill the form. The session key is read from a local SQLite table before any
 * request is built. A three-level region picker (province, city, district) is filled from the
 * server's area_list operation: loading provinces loads cities for the first province, and that in
 * turn loads districts for the first city. The three lists dataPro, dataShi and dataQu are kept
 * index-aligned with the three wheels, so a wheel position maps straight to a list entry. The ids
 * sheng, shi and qu hold the region that will be saved.
 */
package com.telrilio.dxwkj31;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineAddEditActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener {
	/**
	 * The three wheels form the cascade; this activity listens to all three, but onChanged reacts
	 * only to the province and city wheels.
	 */
	private WheelView mViewProvince;  
    private WheelView mViewCity;  
    private WheelView mViewDistrict;
    /**
     * The picker panel holding the three wheels; it starts hidden, the diqu row shows it and the
     * confirm button hides it again.
     */
    LinearLayout xuanze;
    /**
     * Session key taken from the userkey table; it is appended to every request URL, and the
     * province request also sends it as a parameter.
     */
    private String key;
    /**
     * Each entry maps "area_id" and "area_name" for one row of area_list. Entry i is the item at
     * position i of the matching wheel's adapter.
     */
    final List<Map<String,String>> dataPro = new ArrayList<Map<String,String>>();
    final List<Map<String,String>> dataShi = new ArrayList<Map<String,String>>();
    final List<Map<String,String>> dataQu = new ArrayList<Map<String,String>>();
    /**
     * Province, city and district ids that will be posted. They start as the address's stored ids,
     * so saving without using the picker keeps the old region. A value of 0 counts as "not chosen"
     * and blocks saving.
     */
    private int sheng;private int shi;private int qu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.mine_add_edit);
    	// initViews fills the form and starts the province request; initData has no body.
    	initViews();
    	initData();
    }

	private void initViews() {

		// The caller must supply these extras. is_default is compared with equals, and the three
		// region ids plus address_id are parsed with Integer.valueOf, so a missing or non-numeric
		// value throws. true_name, area_id and address_id are final because the click listeners
		// below capture them.
		Intent intent=this.getIntent();
		final String address_id=intent.getStringExtra("address_id");
		final String true_name=intent.getStringExtra("true_name");
		String mob_phone=intent.getStringExtra("mob_phone");
		final String area_id=intent.getStringExtra("area_id");
		String city_id=intent.getStringExtra("city_id");
		String area_info=intent.getStringExtra("area_info");
		String address=intent.getStringExtra("address");
		String is_default=intent.getStringExtra("is_default");
		String tel_phone=intent.getStringExtra("tel_phone");
		String province_id=intent.getStringExtra("province_id");
		
		ImageView back_text = (ImageView)findViewById(R.id.techan_back);
		TextView mine_add_add=(TextView)findViewById(R.id.mine_add_add);
		final EditText mine_add_name=(EditText)findViewById(R.id.mine_add_name);
		final EditText mine_add_phone=(EditText)findViewById(R.id.mine_add_phone);
		final EditText add_info=(EditText)findViewById(R.id.add_info);
		final TextView mine_add_address_s=(TextView)findViewById(R.id.mine_add_address_s);
		final TextView mine_add_address_shi=(TextView)findViewById(R.id.mine_add_address_shi);
		final TextView mine_add_address_qu=(TextView)findViewById(R.id.mine_add_address_qu);
		final CheckBox mine_add_choice=(CheckBox)findViewById(R.id.mine_add_choice);
		final TextView mine_add_detail=(TextView)findViewById(R.id.mine_add_detail);
		Button btn_confirm=(Button)findViewById(R.id.btn_confirm);
		mViewProvince = (WheelView) findViewById(R.id.id_province);  
        mViewCity = (WheelView) findViewById(R.id.id_city);  
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        xuanze=(LinearLayout)findViewById(R.id.xuanze);
        // Hidden until the region row is tapped, so the picker opens only on request.
        xuanze.setVisibility(View.GONE);

		mViewProvince.addChangingListener(this);  
        //注册change事件  
        mViewCity.addChangingListener(this);  
        //注册change事件  
        mViewDistrict.addChangingListener(this);  
        mine_add_detail.setText(area_info);
        mine_add_name.setText(true_name);
    	mine_add_phone.setText(mob_phone);
    	add_info.setText(address);
    	// Only the string "1" checks the default box; any other value leaves it unchecked.
    	if(is_default.equals("1")){
    		mine_add_choice.setChecked(true);
    	}
        // Example: extras with province_id "12", city_id "130" and area_id "1405" give sheng=12,
        // shi=130 and qu=1405. These ids are sent unchanged unless the picker is confirmed.
        sheng=Integer.valueOf(province_id);
        shi=Integer.valueOf(city_id);
        qu=Integer.valueOf(area_id);
        mine_add_detail.setVisibility(View.VISIBLE);
        mine_add_address_s.setVisibility(View.GONE);
        mine_add_address_shi.setVisibility(View.GONE);
        mine_add_address_qu.setVisibility(View.GONE);
        RelativeLayout diqu=(RelativeLayout)findViewById(R.id.diqu);
    	DatabaseHelper dbhHelper = new DatabaseHelper(this,"xw_lxs");
		SQLiteDatabase db5 = dbhHelper.getReadableDatabase();
		// Reads the row with id "1". The loop keeps the key of the last row returned, and key
		// stays "" if no row matches.
		Cursor cursor = db5.query("userkey", new String[]{"id","username","key"}, "id=?", new String[]{"1"}, null, null, null, null);
		key="";
		while(cursor.moveToNext()){
			key = cursor.getString(cursor.getColumnIndex("key"));			
		}
		cursor.close();
		dbhHelper.close();
		// This must come after key is read, because the area_list URL is built from key at call
		// time.
		initdateProvinces();
		// Each wheel shows six rows at once.
		mViewProvince.setVisibleItems(6);
        mViewCity.setVisibleItems(6);
        mViewDistrict.setVisibleItems(6);
        diqu.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
               xuanze.setVisibility(View.VISIBLE);  
            }  
        }); 
	    back_text.setOnClickListener(new View.OnClickListener() {  
	           @Override  
	           public void onClick(View v) {  
	               finish();
	           }  
	        }); 
	    btn_confirm.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
               // The panel closes even when the check below leaves the region unchanged.
               xuanze.setVisibility(View.GONE);
               // The wheel positions index into the three lists: while one is empty (not loaded,
               // failed or empty reply) nothing is chosen and the stored region stays.
               if (dataPro.isEmpty() || dataShi.isEmpty() || dataQu.isEmpty()) {
                   return;
               }
               // The current wheel positions pick the entries from the aligned lists. Each list is
               // rebuilt together with its adapter, so getCurrentItem() is a valid index here. The
               // ids are parsed to int, so a non-numeric area_id from the server would throw.
               sheng=Integer.valueOf(dataPro.get(mViewProvince.getCurrentItem()).get("area_id"));
      		shi=Integer.valueOf(dataShi.get(mViewCity.getCurrentItem()).get("area_id"));
      		qu=Integer.valueOf(dataQu.get(mViewDistrict.getCurrentItem()).get("area_id"));
      		mine_add_address_s.setText(dataPro.get(mViewProvince.getCurrentItem()).get("area_name"));
      		mine_add_address_shi.setText(dataShi.get(mViewCity.getCurrentItem()).get("area_name"));
      		mine_add_address_qu.setText(dataQu.get(mViewDistrict.getCurrentItem()).get("area_name"));
      		// Swaps the display from the stored area_info text to the three newly chosen names.
      		// That visibility is later what decides which area_info gets sent.
      		mine_add_detail.setVisibility(View.GONE);
      		mine_add_address_s.setVisibility(View.VISIBLE);
      		mine_add_address_shi.setVisibility(View.VISIBLE);
      		mine_add_address_qu.setVisibility(View.VISIBLE);
            }  
        }); 
	    mine_add_add.setOnClickListener(new View.OnClickListener() {  
	           @Override  
	           public void onClick(View v) {  
	          
	        	   // The mobile number is checked first. The completeness check runs only after it
	        	   // passes, so an invalid number shows the phone message even when other fields
	        	   // are empty.
	        	   if(Utility.isMobileNO(mine_add_phone.getText().toString())){
	        		   // Name, phone and street address must be non-empty, and all three region
	        		   // ids must be non-zero.
	        		   if(mine_add_name.getText().toString().length()>0&&mine_add_phone.getText().toString().length()>0&&add_info.getText().toString().length()>0&&sheng!=0&&shi!=0&&qu!=0){
	              		    AsyncHttpClient client = new AsyncHttpClient(); 
	              	        String url =WebAdd.webUrl+"?act=member_address&op=address_edit&key="+key;  
	              	  
	              	        RequestParams params = new RequestParams();  	
	              	        // address_id identifies the record being edited, and it is sent as an
	              	        // int.
	              	        params.put("address_id", Integer.valueOf(address_id));
	              	        params.put("true_name", mine_add_name.getText().toString());
	              	        params.put("mob_phone", mine_add_phone.getText().toString());
	              	        // Both phone fields carry the mobile number from the form.
	              	        params.put("tel_phone", mine_add_phone.getText().toString());
	              	        params.put("province_id", String.valueOf(sheng));
	              	        params.put("city_id", String.valueOf(shi));
	              	        params.put("area_id", String.valueOf(qu));
	              	        // is_default is sent as 1 or 0 from the checkbox.
	              	        if(mine_add_choice.isChecked()){	  
	              	        	params.put("is_default", 1);
	              	        }else{
	              	        	params.put("is_default", 0);
	              	        }
	                        // While the stored text is still visible (the picker was not
	                        // confirmed), that text is sent as it is. Otherwise the three names
	                        // are joined with no separator, for example "A"+"B"+"C" gives "ABC".
	                        if(mine_add_detail.getVisibility()==View.VISIBLE){
	                        	params.put("area_info", mine_add_detail.getText().toString());
	                        }else{
	                        	params.put("area_info", mine_add_address_s.getText().toString()+mine_add_address_shi.getText().toString()+mine_add_address_qu.getText().toString());
	                        }
	              	        params.put("address", add_info.getText().toString());  
	              	   
	              	        // The request runs asynchronously, and the outcome is reported only
	              	        // through the callbacks below.
	              	        client.post(url,params, new AsyncHttpResponseHandler() {  
	              	
	              	        	@Override  
	              	            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {  
	              	            	
	              	            	// A success callback with a status other than 200 does
	              	            	// nothing: no toast and no navigation.
	              	            	if(statusCode==200){		
	              	    				
	              	            		try {  	            			
	              	            			// The reply must have a top-level "datas" object. If
	              	            			// it does not, or the body is not JSON, the catch
	              	            			// below shows a parse-failure toast.
	              	            			JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
	              	            			// An "error" value equal to the login-required message
	              	            			// broadcasts a logout. Any other error text is shown
	              	            			// to the user as it is.
	              	            			if(listJson.has("error")){
	              	    						if(listJson.getString("error").equals("请登录")){
	              	    							Intent intent = new Intent(Broadcast.broadcastLgout);
	              	    							LocalBroadcastManager.getInstance(MineAddEditActivity.this).sendBroadcast(intent);
	              	    						}else{
	              	    							Toast.makeText(MineAddEditActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
	              	    						}
	              	    					}else if(listJson.has("msg")){ 
	              	    						// A "msg" key means success: the screen closes and
	              	    						// broadcastAddress is sent locally to whoever
	              	    						// listens for it.
	              	    						Toast.makeText(MineAddEditActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
			              	     				finish();	              	    						
			              	    				Intent intent = new Intent(Broadcast.broadcastAddress);
			              						LocalBroadcastManager.getInstance(MineAddEditActivity.this).sendBroadcast(intent);
	              	    					}else{	              	            			
	              	            			// A reply with neither "error" nor "msg" is treated as
	              	            			// unparseable.
	              	            			Toast.makeText(MineAddEditActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
	              	            			}
	              	    				} catch (JSONException e) {  	            		
	              	    					Toast.makeText(MineAddEditActivity.this, "解析失败", Toast.LENGTH_SHORT).show();	            		
	              	            		}         		
	              	            	}  	            	           	
	              	            }  
	              	          
	              	           
	              	            // Network or HTTP failures log the throwable and show a generic
	              	            // network toast; the form stays as it is.
	              	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
	              	            	
	              	            	error.printStackTrace();	            	
	              	            	Toast.makeText(MineAddEditActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	              	            }  
	              	        });  
	              	  }else{
	              		  Toast.makeText(MineAddEditActivity.this, "请填写或者选择完整内容", Toast.LENGTH_SHORT).show();
	                    }   
	        	   }else{
	        		   Toast.makeText(MineAddEditActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
	        	   }
	           }  
	        }); 
	    
	}

	@Override  
    public void onChanged(WheelView wheel, int oldValue, int newValue) {  
		if (wheel == mViewProvince) {  
            updateCities();  
        } else if (wheel == mViewCity) {  
            updateAreas();  
        }  
    }  
	/**
	 * Requests the top-level area list with no area_id and fills the province wheel. This is the
	 * start of the cascade, and it runs once from initViews.
	 */
	private void initdateProvinces() {
    	AsyncHttpClient client = new AsyncHttpClient(); 
        String url =WebAdd.webUrl+"?act=member_address&op=area_list&key="+key;  
        RequestParams params = new RequestParams();  	
        params.put("key", key);
        client.post(url,params, new AsyncHttpResponseHandler() {  
    	
        	@Override  
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {  
            	
            	if(statusCode==200){		
    				
            		try {  	            			
            			JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
            			if(listJson.has("error")){
    						// Unlike the other handlers here, this login-required branch also
    						// opens MineLoginActivity after broadcasting the logout.
    						if(listJson.getString("error").equals("请登录")){
    							Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(MineAddEditActivity.this).sendBroadcast(intent);
    							Intent intent1 = new Intent();					
								intent1.setClass(MineAddEditActivity.this,MineLoginActivity.class);
								startActivity(intent1);
    						}else{
    							Toast.makeText(MineAddEditActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
    						}
    					}else if(listJson.has("area_list")){   
    				        JSONArray jsonArray2 = listJson.getJSONArray("area_list");        
    				        // mString[i] and dataPro.get(i) describe the same area, which keeps
    				        // wheel position i aligned with list index i.
    				        String [] mString = new String[jsonArray2.length()];
    				        for(int i=0;i<jsonArray2.length();i++){            	  
    				        	JSONObject jsonObject=jsonArray2.getJSONObject(i);
    				        	String area_id=jsonObject.getString("area_id");
    				        	String area_name=jsonObject.getString("area_name");
    			                 Map<String,String> item = new HashMap<String,String>();    				                  
    			                 item.put("area_id", area_id);
    			                 item.put("area_name", area_name);    				                 
    					         dataPro.add(item);
    					         mString[i]=area_name;  		         				         
    				         } 				         
    				        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(MineAddEditActivity.this,mString));
    				        // The wheel is reset to the first province, and its cities are then
    				        // loaded explicitly.
    				        mViewProvince.setCurrentItem(0);
    				        updateCities();	               	        	                 	
						}else{
							Toast.makeText(MineAddEditActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
							}
					} catch (JSONException e) {
						Toast.makeText(MineAddEditActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
    					 }
            				
    				}
            }  	
        	
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {               		
            	error.printStackTrace();	            	
            	Toast.makeText(MineAddEditActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }  
        });  
	}  
	/** 
     * 根据当前的市，更新区WheelView的信息 
     */  
    private void updateAreas() {  
        // The id of the city at the current wheel position is the parent whose children are
        // requested. For example, with the city wheel at position 2, dataShi.get(2)'s area_id is
        // posted. This needs dataShi to be loaded and to hold that position.
        int pCurrent = mViewCity.getCurrentItem();  
        int area_id=Integer.valueOf(dataShi.get(pCurrent).get("area_id"));
        AsyncHttpClient client = new AsyncHttpClient(); 
        String url =WebAdd.webUrl+"?act=member_address&op=area_list&key="+key;  
  
        RequestParams params = new RequestParams();  	
        // Only area_id is sent as a parameter here; the key travels in the URL.
        params.put("area_id", area_id);
        client.post(url,params, new AsyncHttpResponseHandler() {  
    	
        	@Override  
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {  
            	
            	if(statusCode==200){		
    				
            		try {  	            			
            			JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
            			if(listJson.has("error")){
    						if(listJson.getString("error").equals("请登录")){
    							Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(MineAddEditActivity.this).sendBroadcast(intent);
    						}else{
    							Toast.makeText(MineAddEditActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
    						}
    					}else if(listJson.has("area_list")){   
    				        JSONArray jsonArray2 = listJson.getJSONArray("area_list");
    				        // The list is cleared before refilling so its indices match the new
    				        // adapter. If an error or parse failure happens first, the old list
    				        // and adapter are both kept.
    				        dataQu.clear();
    				        String [] mString = new String[jsonArray2.length()];
    				        for(int i=0;i<jsonArray2.length();i++){            	  
    				        	JSONObject jsonObject=jsonArray2.getJSONObject(i);
    				        	String area_id=jsonObject.getString("area_id");
    				        	String area_name=jsonObject.getString("area_name");
    				        	 
    			                 Map<String,String> item = new HashMap<String,String>();                   
    			                 item.put("area_id", area_id);
    			                 item.put("area_name", area_name);
    			                 dataQu.add(item);
    			                 mString[i]=area_name;
    					
    				         }
    				        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(MineAddEditActivity.this,mString));
    				        // Position 0 is the default district, so confirming straight away
    				        // picks the first district of the city.
    				        mViewDistrict.setCurrentItem(0);
						}else{
							Toast.makeText(MineAddEditActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
							}
					} catch (JSONException e) {
						Toast.makeText(MineAddEditActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
    					 }
           
    				
    				}
            }    	
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {               		
            	error.printStackTrace();	            	
            	Toast.makeText(MineAddEditActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }  
        });  
       
  
    }  
    /** 
     * 根据当前的省，更新市WheelView的信息 
     */  
    private void updateCities() {  
        int pCurrent = mViewProvince.getCurrentItem();  
        // Uses the current province's id as the parent for the city request; dataPro must already
        // hold that position.
        int area_id=Integer.valueOf(dataPro.get(pCurrent).get("area_id"));
        AsyncHttpClient client = new AsyncHttpClient(); 
        String url =WebAdd.webUrl+"?act=member_address&op=area_list&key="+key;  
  
        RequestParams params = new RequestParams();  	
        params.put("area_id", area_id);
        client.post(url,params, new AsyncHttpResponseHandler() {
    	
        	@Override  
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {  
            	
            	if(statusCode==200){		
    				
            		try {  	            			
            			JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
            			if(listJson.has("error")){
    						if(listJson.getString("error").equals("请登录")){
    							Intent intent = new Intent(Broadcast.broadcastLgout);
    							LocalBroadcastManager.getInstance(MineAddEditActivity.this).sendBroadcast(intent);
    						}else{
    							Toast.makeText(MineAddEditActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
    						}
    					}else if(listJson.has("area_list")){   
    				        JSONArray jsonArray2 = listJson.getJSONArray("area_list");
    				        String [] mString = new String[jsonArray2.length()];
    				        // Cleared only once a valid area_list has arrived, so a failed reply
    				        // leaves the previous cities in place.
    				        dataShi.clear();
    				        
    				        for(int i=0;i<jsonArray2.length();i++){            	  
    				        	JSONObject jsonObject=jsonArray2.getJSONObject(i);
    				        	String area_id=jsonObject.getString("area_id");
    				        	String area_name=jsonObject.getString("area_name");
    				    	
    			                 Map<String,String> item = new HashMap<String,String>();                   
    			                 item.put("area_id", area_id);
    			                 item.put("area_name", area_name);
    					         dataShi.add(item);
    					         mString[i]=area_name;
    				        	}             	        	                 	        	
    				        
    				         // The new adapter replaces the old city list, and the wheel returns
    				         // to the first city.
    				         mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(MineAddEditActivity.this,mString));
    				         mViewCity.setCurrentItem(0); 
    				         // Districts are reloaded for the first city of the new province,
    				         // which completes the cascade after a province change.
    				         updateAreas();
						}else{
							Toast.makeText(MineAddEditActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
							}
					} catch (JSONException e) {
						Toast.makeText(MineAddEditActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
    					 }
            				
    				}
            }    	
           public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {               		
            	error.printStackTrace();	            	
            	Toast.makeText(MineAddEditActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }   
        });       
    }  
	
    private void initData() {
    }

    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	public void onResume() {
		super.onResume();
		// The StatService page statistics are kept in pairs: onResume here and onPause below mark
		// when this screen is visible.
		StatService.onResume(this);
	}
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
