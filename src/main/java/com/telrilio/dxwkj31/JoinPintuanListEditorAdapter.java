/*
 * Shows the open group-buy teams as list rows and lets the user join one. Each row shows the
 * leader's avatar, the leader's name (masked when it is a phone number), the places still open,
 * the end time, a join button and a member list that can be expanded. Rows come from setData as
 * maps and are read by key in getView. The join button reads the stored login key from the local
 * userkey table, posts a check_join_team request and, on success, opens
 * JoinPintuanMineOrderPayActivity with the row's fields. Each row's member list is fetched with a
 * team_member request into a nested JoinPintuanItemListEditorAdapter. ViewHolder.position ties
 * each reply to the row its view still shows.
 */
package com.telrilio.dxwkj31;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinPintuanListEditorAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Rows given by setData, read by position in getView. Every value is passed through toString,
	 * so a row that lacks a key getView reads throws a NullPointerException.
	 */
	private List<Map<String, Object>> mData;	
	private Context mContext;
	
	private static HashMap<Integer,Boolean> isSelected;
	
	/**
	 * Counts member-list requests sent from getView. Once it reaches mData.size() they are sent
	 * only for a view bound to another row. Only getView changes it, and setData does not reset it.
	 */
	int requestCount = 0;
	
	private Integer index=-1;
	
	/**
	 * Holds one row view's children and is stored as the view's tag, so a recycled view finds them
	 * without calling findViewById again.
	 */
	public class ViewHolder {		
		TextView name; 
		TextView detail; 
		TextView detail2; 
		Button canjia;
		TextView more;
		ImageView goods_image_url;
		ListViewForScrollView listview;
		Drawable background;//参团按钮原本的背景
		int position = -1;//成员列表所属的行
	}

	
	public JoinPintuanListEditorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	    mContext = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and does not notify observers.
	 */
	public void setData(List<Map<String, Object>> data) {
		mData = data;
	}

	@Override
	public int getCount() {		
		// Zero rows until setData has been called.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		// getView reads rows straight from mData by position, not through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("zhang", "position = " + position);
		ViewHolder holder = null;
		// A new row view is inflated only when the list offers none to recycle; otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(
					R.layout.join_pintuan_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.detail2 = (TextView) convertView.findViewById(R.id.detail2);
			holder.canjia = (Button) convertView.findViewById(R.id.canjia);
			// The button's background is taken right after inflation, before any full team turns
			// it gray. A recycled view can then restore it for an open team.
			holder.background = holder.canjia.getBackground();
			holder.goods_image_url = (ImageView) convertView.findViewById(R.id.goods_image_url);
			holder.more = (TextView) convertView.findViewById(R.id.more);
			holder.listview = (ListViewForScrollView) convertView.findViewById(R.id.listview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisplayImageOptions options;
		// The person icon is shown while loading, for an empty URI and on failure. Loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_person)
		.showImageForEmptyUri(R.drawable.icon_person)
		.showImageOnFail(R.drawable.icon_person)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		ImageLoader.getInstance().displayImage(mData.get(position).get("lead_avatar").toString(), holder.goods_image_url, options);//团长头像
		String name=mData.get(position).get("lead_name").toString();
		// When Utility.isMobileNO accepts the name, characters 3 to 6 become stars, e.g.
		// 13812345678 shows as 138****5678.
		if (Utility.isMobileNO(name)) {
			// 手机号中间四位打码
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (i >= 3 && i <= 6) {
					sb.append('*');
				} else {
					sb.append(c);
				}
			}
			holder.name.setText(sb.toString());//姓名
		} else {
			holder.name.setText(name);//姓名
		}
		String total_number = mData.get(position).get("total_number").toString();//拼团人数
		String team_number=mData.get(position).get("team_number").toString();//已参团人数
		// Remaining places = total - joined, e.g. 5 - 3 = 2 shows 还差2人成团. Zero or less disables
		// the button, and a view reused for an open team gets it back. Both values must be integer
		// strings, or parseInt throws.
		int num=Integer.parseInt(total_number)-Integer.parseInt(team_number);
		if(num<=0){
			holder.detail.setText("人数已满，拼团成功");
			holder.canjia.setEnabled(false);
			holder.canjia.setBackgroundColor(Color.GRAY);
			holder.canjia.setText("人数已满");
		}else{
		holder.detail.setText("还差"+String.valueOf(num)+"人成团");
		holder.canjia.setEnabled(true);
		holder.canjia.setBackground(holder.background);
		holder.canjia.setText("参加");
		}
		SimpleDateFormat youxiao_sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		long youxiao_twoDate = new Long(Long.parseLong(mData.get(position).get("end_time").toString()));          		
      	// Formats in Shanghai time with a Chinese locale. The year is left out, so only month, day
      	// and time are shown.
      	final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss",Locale.CHINA); 
      	sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
      	sdf.setLenient(true);
		// end_time is read as seconds since the epoch and multiplied by 1000 because format takes
		// milliseconds. A non-numeric value throws NumberFormatException.
		String d1=sdf.format(Long.parseLong(mData.get(position).get("end_time").toString())*1000);
		holder.detail2.setText(d1+"结束");
		 
		 // A new listener is set on every getView, replacing the one a recycled view had. The
		 // position it captures is therefore always the row now shown.
		 holder.canjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login key is read from the row with id 1 of userkey. It stays an empty
				// string when that row is missing.
				DatabaseHelper dbHelper = new DatabaseHelper(mContext, "xw_lxs");  
			    SQLiteDatabase db = dbHelper.getReadableDatabase();  
			    Cursor cursor = db.query("userkey", new String[]{"id","username","key"}, "id=?", new String[]{"1"}, null, null, null, null);  
			    String key="";
			    while(cursor.moveToNext()){  
			    	key=cursor.getString(cursor.getColumnIndex("key"));
			    }
			    cursor.close();
			    dbHelper.close();
			    
			    //判断是否可以参团
			    AsyncHttpClient client = new AsyncHttpClient(); 
    			// The key goes in the URL query and team_id is posted as a form field.
    			String url = WebAdd.webUrl+"?act=member_buy&op=check_join_team&key="+key; 
    			RequestParams params = new RequestParams();
    			params.put("team_id", mData.get(position).get("team_id").toString());
    			client.post(url,params,new AsyncHttpResponseHandler(){   
                    //返回成功  
                    @Override  
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
                         
                        try {  
                            JSONObject dataJson = new JSONObject(new String(responseBody));  
                            JSONObject listJson;
                            try{
                            listJson = dataJson.getJSONObject("datas");  
                            // A reply carrying an error shows it as a toast. The login-required
                            // message also sends the local logout broadcast.
                            if(listJson.has("error")){ 
                            	
                            	Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                            	if( listJson.getString("error").equals("请登录")){
                        			Intent intent = new Intent(Broadcast.broadcastLgout);
                        		    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        		    
                        		}else{
                        			Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                        		}
                            }else{
                            	
                            	// Status success opens the payment screen for this row. Any other
                            	// status shows msg, and a reply with no status does nothing.
                            	if(listJson.has("status")){
                            		if(listJson.getString("status").equals("success")){
                            			 Intent intent = new Intent(mContext, JoinPayPintuanMineOrderPayActivity.class);
                            			 intent.putExtra("groupbuy_id", mData.get(position).get("groupbuy_id").toString());
                            			 intent.putExtra("gc_id", mData.get(position).get("goods_id").toString());
                            			 // cart_id is the goods id plus a quantity of one, e.g.
                            			 // goods 42 gives 42|1.
                            			 intent.putExtra("cart_id", mData.get(position).get("goods_id").toString()+"|"+"1");
                            			 intent.putExtra("groupbuy_member_price", mData.get(position).get("groupbuy_member_price").toString());
                            			 intent.putExtra("groupbuy_lead_price", mData.get(position).get("groupbuy_lead_price").toString());
                            			 intent.putExtra("group_num", mData.get(position).get("total_number").toString());
                            			 intent.putExtra("team_id", mData.get(position).get("team_id").toString());
    									mContext.startActivity(intent);
                            		}else{
                            			Toast.makeText(mContext, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            		}
                            	}
                            	
                        		
                            }
                            }catch(JSONException e){
                            	// Reached when a field read above is missing or has the wrong
                            	// type. datas is read again for an error only. If datas is not an
                            	// object at all, the outer catch shows 解析失败.
                            	JSONObject listJson1;
                            	listJson1 = dataJson.getJSONObject("datas");  
                                if(listJson1.has("error")){ 
                                       if( listJson1.getString("error").equals("请登录")){
                                			Intent intent = new Intent(Broadcast.broadcastLgout);
                                		    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                		    
                                		}else{
                                			Toast.makeText(mContext, listJson1.getString("error"), Toast.LENGTH_SHORT).show();
                                		}
                                }
                            }

                        } catch (Exception e) {  
                                Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();  
                                
                        }  
                         
                    }  
                    //返回失败  
                    @Override  
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
                        error.printStackTrace();  
                        Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();  
                  
                    }  
                }); 
			    
			    
			}
		});
		// A final copy, so the listeners and the request callback below can reach this holder.
		final ViewHolder holder1=holder;
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the member list and swaps the link text to match. The starting
				// visibility comes from the layout.
				if(holder1.listview.getVisibility()==View.GONE){
					holder1.listview.setVisibility(View.VISIBLE);
					holder1.more.setText("收起参团详情");
				}else{
					holder1.listview.setVisibility(View.GONE);
					holder1.more.setText("查看参团详情");
				}
				
				
			}
		});

		// Member lists are fetched here, once per getView call, until the counter reaches the row
		// count, and whenever this view is bound to another row, which first drops the members it
		// showed.
		if(requestCount<mData.size() || holder1.position!=position){
		// Set before the request is sent, so the reply check compares against the latest row bound
		// to this view.
		holder1.position=position;
		// Clears the old row's members so they don't show while the new ones load.
		holder1.listview.setAdapter(null);
		AsyncHttpClient client = new AsyncHttpClient(); 
		String url = WebAdd.webUrl+"?act=groupbuy&op=team_member"; 
		RequestParams params = new RequestParams();
		params.put("team_id", mData.get(position).get("team_id").toString());

		  
        client.post(url,params,new AsyncHttpResponseHandler(){   
            //返回成功  
            @Override  
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {  
                JSONObject listJson;  
                // A reply for a row this view no longer shows is dropped.
                if(holder1.position!=position){
                    return;
                }
                
                try {  
                    JSONObject dataJson = new JSONObject(new String(responseBody));  
                    listJson = dataJson.getJSONObject("datas");  
                    if(listJson.has("error")){ 
                    	
                    	 
                    		if( listJson.getString("error").equals("请登录")){                    			
                    			Intent intent = new Intent(Broadcast.broadcastLgout);
                    		    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    		    
                    		}else{
                    			Toast.makeText(mContext, listJson.getString("error"), Toast.LENGTH_SHORT).show();
                    		}                    	     
                        
                    }else{
                    	if(listJson.has("member_list")){
                    	// Each reply builds a fresh inner adapter and list and sets it on the
                    	// nested list view.
                    	List<Map<String, String>> mDataInner=new ArrayList<Map<String, String>>();
                    	JSONArray jsonArray = listJson.getJSONArray("member_list");
                    	JoinPintuanItemListEditorAdapter joinPintuanItemListEditorAdapter = new JoinPintuanItemListEditorAdapter(mContext); 
                        holder1.listview.setAdapter(joinPintuanItemListEditorAdapter);
                    	mDataInner.clear();
            			if (!joinPintuanItemListEditorAdapter.isEmpty()) {
            				joinPintuanItemListEditorAdapter.notifyDataSetChanged();
            			}
    					// Each member is stored under the key names the team rows use. Its
    					// start_time is kept under end_time.
    					for (int i = 0; i < jsonArray.length(); i++) {                    					
    						JSONObject jsonObject = jsonArray.getJSONObject(i);
    						String member_name = jsonObject.getString("member_name");
    						String start_time=jsonObject.getString("start_time");
    						String mem_avatar=jsonObject.getString("mem_avatar");   //头像图片
    						Map<String, String> item = new HashMap<String, String>();	                                						
    						item.put("lead_name", member_name);
    						item.put("end_time", start_time);
    						item.put("lead_avatar", mem_avatar);
    						item.put("lead_flag", jsonObject.getString("lead_flag"));
    	                    mDataInner.add(item);
    						
    					}
    					
    					// The list is handed over only after all members are added, then redrawn.
    					joinPintuanItemListEditorAdapter.setData(mDataInner);
    					joinPintuanItemListEditorAdapter.notifyDataSetChanged();
    	      			

                       
                        
                    	}else{
                    		Toast.makeText(mContext, "解析失败,请重试", Toast.LENGTH_SHORT).show();   
                    	}	                
                    }
                } catch (JSONException e) {  
                        Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();  
                         
                }                   
            }  
            //返回失败  
            @Override  
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {  
                error.printStackTrace();  
                 Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show(); 
            }  
        }); 
		    // Counted once per member request sent, whatever its reply.
		    requestCount++;
		 }
		return convertView;
	}
}
