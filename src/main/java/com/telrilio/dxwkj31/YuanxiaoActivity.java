/*
 * Builds a promotional screen whose header comes from the launching Intent and whose image tiles
 * either claim a voucher from the web service or open a product detail screen. While the screen is
 * created, initViews copies a login key from the local SQLite table userkey into the key field.
 * Each voucher tile reads that field on tap and, when it is empty, closes this screen and opens
 * MineLoginActivity instead of calling the server. Voucher replies are JSON that becomes Toast
 * messages or a logout broadcast. The other tiles only start ProDetailActivity with two string
 * extras, and onResume/onPause report visits to StatService.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides key and the views; every listener is an anonymous inner class that
 * reaches the activity through YuanxiaoActivity.this.
 */
public class YuanxiaoActivity extends Activity {
	/**
	 * Login key, assigned only in initViews, so all three voucher tiles see the value read at
	 * creation; an empty string is the signal for no stored login.
	 */
	String key;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because findViewById searches only the inflated layout and
        // would return null before it, making the first setOnClickListener call throw.
        this.setContentView(R.layout.qingrenjie_yuanxiaojie);
        // initViews runs before initData, so by the time initData is called the key field is
        // already loaded.
        initViews();
        initData();
    }

	private void initData() {
		
	}
	/**
	 * Does all setup synchronously on the main thread: finds each view, attaches its listener, and
	 * performs the database read partway through.
	 */
	private void initViews() {
		TextView techan_title = (TextView)findViewById(R.id.techan_title);
		ImageView techan_back =  (ImageView)findViewById(R.id.techan_back);
		// The back arrow just finishes this activity, returning to whatever screen started it.
		techan_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 Intent intent = getIntent();
		 // The header text arrives under the extra "techanChandi"; when the caller omits it,
		 // getStringExtra returns null.
		 String title = intent.getStringExtra("techanChandi");
		 techan_title.setText(title);
		 
		 // Reset to empty before the query so that, when table userkey has no row with id 1, key
		 // stays empty and the voucher tiles take the login branch.
		 key = "";
		 //从数据库获取key
		 SQLiteDatabase db5 = new DatabaseHelper(this, "xw_lxs").getReadableDatabase(); 
	  		  		
	  		// Selects only the row whose id is 1, with the id bound as a selection argument; of
	  		// the three columns requested, only key is read.
	  		Cursor cursor=db5.query("userkey", 
					new String[] { "id","username","key"},
					"id=?",
				new String[] { "1" },
				null, null, null, null);
	  		// The loop keeps the last matching row, so if two rows had id 1 the later one would
	  		// win; with a single row it runs once.
	  		while(cursor.moveToNext()){
				 key = cursor.getString(cursor.getColumnIndex("key"));
			  }
	  		// Cursor and database are closed as soon as the value is copied, so a later change to
	  		// the table is not seen by this screen until it is created again.
	  		cursor.close();
	  		db5.close();
		
		
		ImageView app0201 = (ImageView)findViewById(R.id.app0201);
		// First voucher tile; its handler, like the other two, decides on each tap between the
		// login redirect and a POST to the server.
		app0201.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty key means not logged in: this screen closes and the login screen opens.
				if(key.length()==0){
					finish();
	 					Toast.makeText(YuanxiaoActivity.this, "请登录", Toast.LENGTH_SHORT).show();
	 					Intent intent = new Intent(YuanxiaoActivity.this,MineLoginActivity.class);
	 					startActivity(intent);
	 				}else{
					// A new client is built on each tap, so repeated taps send independent
					// requests and each reply produces its own Toast.
					AsyncHttpClient client = new AsyncHttpClient();	
					// The key travels in the query string of the URL, while voucher_id and
					// use_point go in the POST form body built below.
					String url =  WebAdd.webUrl+"?act=member_voucher&op=voucher_get&key="+key;
					RequestParams params = new RequestParams();
					// --add 添加请求参数
					params.put("voucher_id",18);
					params.put("use_point",0);
					// AsyncHttpResponseHandler delivers its callbacks on the thread that created
					// it, here the main thread, which is why the callbacks can show Toasts
					// directly.
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// Decodes the body with the platform default charset and requires
								// a top-level object named datas; a body that is not JSON or lacks
								// datas throws JSONException and ends in the catch below.
								JSONObject jo = new JSONObject(new String(responseBody));
								JSONObject listJson = jo.getJSONObject("datas");
								// Checks error before msg, so a reply carrying both takes only the
								// error path; for example {"datas":{"msg":"ok"}} shows ok, and
								// {"datas":{}} falls through to the retry message.
								if (listJson.has("error")) {
									// Only an error text exactly equal to the login prompt
									// triggers the logout broadcast; LocalBroadcastManager
									// delivers it only within this app's process, and this screen
									// shows no message in that case.
									if(listJson.getString("error").equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
		        						LocalBroadcastManager.getInstance(YuanxiaoActivity.this).sendBroadcast(intent);
									}else{
										// Any other error text from the server is shown as
										// received.
										Toast.makeText(YuanxiaoActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								} else if(listJson.has("msg")){
									Toast.makeText(YuanxiaoActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}else{
									// Reached when datas exists but has neither an error nor a msg
									// entry.
									Toast.makeText(YuanxiaoActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Covers malformed JSON and a missing datas object; both end in
								// the same short message.
								Toast.makeText(YuanxiaoActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Called for connection failures and for non-2xx responses alike; both
							// end in the same network-error Toast, and responseBody is not
							// examined.
							error.printStackTrace();
							Toast.makeText(YuanxiaoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}			
			}
		});
		
		// Second voucher tile: the same flow as the first, differing only in sending voucher_id 19
		// instead of 18.
		ImageView app0202 = (ImageView)findViewById(R.id.app0202);
		app0202.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The emptiness test reads the field at tap time rather than a copy taken when the
				// listener was attached.
				if(key.length()==0){
					finish();
	 					Toast.makeText(YuanxiaoActivity.this, "请登录", Toast.LENGTH_SHORT).show();
	 					Intent intent = new Intent(YuanxiaoActivity.this,MineLoginActivity.class);
	 					startActivity(intent);
	 				}else{
					AsyncHttpClient client = new AsyncHttpClient();	
					String url =  WebAdd.webUrl+"?act=member_voucher&op=voucher_get&key="+key;
					RequestParams params = new RequestParams();
					// --add 添加请求参数
					params.put("voucher_id",19);
					params.put("use_point",0);
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jo = new JSONObject(new String(responseBody));
								JSONObject listJson = jo.getJSONObject("datas");
								// Replies are interpreted with the same precedence as the first
								// tile: error, then msg, then the retry message.
								if (listJson.has("error")) {
									if(listJson.getString("error").equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
		        						LocalBroadcastManager.getInstance(YuanxiaoActivity.this).sendBroadcast(intent);
									}else{
										Toast.makeText(YuanxiaoActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								} else if(listJson.has("msg")){
									Toast.makeText(YuanxiaoActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(YuanxiaoActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(YuanxiaoActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(YuanxiaoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}		
			}
		});
		
		// Third voucher tile, sending voucher_id 20; everything else matches the first two.
		ImageView app0203 = (ImageView)findViewById(R.id.app0203);
		app0203.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(key.length()==0){
					// finish() is called before the Toast and startActivity; the activity still
					// works as Context for both because finishing only schedules its destruction.
					finish();
	 					Toast.makeText(YuanxiaoActivity.this, "请登录", Toast.LENGTH_SHORT).show();
	 					Intent intent = new Intent(YuanxiaoActivity.this,MineLoginActivity.class);
	 					startActivity(intent);
	 				}else{
					AsyncHttpClient client = new AsyncHttpClient();	
					String url =  WebAdd.webUrl+"?act=member_voucher&op=voucher_get&key="+key;
					RequestParams params = new RequestParams();
					// --add 添加请求参数
					params.put("voucher_id",20);
					params.put("use_point",0);
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jo = new JSONObject(new String(responseBody));
								JSONObject listJson = jo.getJSONObject("datas");
								if (listJson.has("error")) {
									if(listJson.getString("error").equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
		        						LocalBroadcastManager.getInstance(YuanxiaoActivity.this).sendBroadcast(intent);
									}else{
										Toast.makeText(YuanxiaoActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								} else if(listJson.has("msg")){
									Toast.makeText(YuanxiaoActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(YuanxiaoActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(YuanxiaoActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// The stack trace goes to the log only; the user sees the
							// long-duration Toast.
							error.printStackTrace();
							Toast.makeText(YuanxiaoActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}			
			}
		});
		
		// From here on, each tile opens ProDetailActivity with two extras: gc_id, passed as a
		// String rather than a number, and techanName, a text string; these taps do not check the
		// login key.
		ImageView app03 = (ImageView)findViewById(R.id.app03);
		app03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 // putExtra accepts any key, so a misspelled extra name is not caught here and the
				 // receiving screen would simply find no value.
				 intent8.putExtra("gc_id", "100510");
				 intent8.putExtra("techanName", "费列罗FERRERO ROCHER巧克力（意大利进口）");
				 // setClass makes this an explicit Intent, so the target is resolved inside this
				 // app without intent filters.
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);		
			}
		});
		
		// Same pattern as the tile above; only the gc_id and techanName values change from tile to
		// tile.
		ImageView APP_04 = (ImageView)findViewById(R.id.APP_04);
		APP_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100511");
				 intent8.putExtra("techanName", "法国红葡萄酒");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_05 = (ImageView)findViewById(R.id.APP_05);
		APP_05.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100561");
				 intent8.putExtra("techanName", "大款德芙");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		// The _01 and _02 suffixes mark separate views in the layout, each with its own listener
		// and its own gc_id.
		ImageView APP_06_01 = (ImageView)findViewById(R.id.APP_06_01);
		APP_06_01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100558");
				 intent8.putExtra("techanName", "单心德芙");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_06_02 = (ImageView)findViewById(R.id.APP_06_02);
		APP_06_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100560");
				 intent8.putExtra("techanName", "双心德芙");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_07_01 = (ImageView)findViewById(R.id.APP_07_01);
		APP_07_01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100502");
				 intent8.putExtra("techanName", "丹麦皇冠曲奇饼干(印尼进口)");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_07_02 = (ImageView)findViewById(R.id.APP_07_02);
		APP_07_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100521");
				 intent8.putExtra("techanName", "松露巧克力礼盒");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_08 = (ImageView)findViewById(R.id.APP_08);
		APP_08.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100551");
				 intent8.putExtra("techanName", "马来西亚燕窝");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_09 = (ImageView)findViewById(R.id.APP_09);
		APP_09.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100549");
				 intent8.putExtra("techanName", "野生细蜂蜜");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		// Each view variable here is local; the listener keeps no reference to the view, only to
		// the activity through YuanxiaoActivity.this.
		ImageView APP_10_01 = (ImageView)findViewById(R.id.APP_10_01);
		APP_10_01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100550");
				 intent8.putExtra("techanName", "茉莉花冰糖");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_10_02 = (ImageView)findViewById(R.id.APP_10_02);
		APP_10_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100507");
				 intent8.putExtra("techanName", "老姜黑糖");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_10_03 = (ImageView)findViewById(R.id.APP_10_03);
		APP_10_03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100437");
				 intent8.putExtra("techanName", "马来西亚富达车厘子干420g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_10_04 = (ImageView)findViewById(R.id.APP_10_04);
		APP_10_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100539");
				 intent8.putExtra("techanName", "自然元素长白山天然蓝莓干150g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_10_05 = (ImageView)findViewById(R.id.APP_10_05);
		APP_10_05.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100552");
				 intent8.putExtra("techanName", "广澳夏果 夏威夷果特大果350g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		
		ImageView APP_10_06 = (ImageView)findViewById(R.id.APP_10_06);
		APP_10_06.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100541");
				 intent8.putExtra("techanName", "鲜农源新疆四星和田骏枣500gx2袋");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_11_02 = (ImageView)findViewById(R.id.APP_11_02);
		APP_11_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100559");
				 intent8.putExtra("techanName", "进口零食大礼包 13包");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_11_03 = (ImageView)findViewById(R.id.APP_11_03);
		APP_11_03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100553");
				 intent8.putExtra("techanName", "桂林特产金顺昌松塔千层酥奶油味300g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_11_04 = (ImageView)findViewById(R.id.APP_11_04);
		APP_11_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100447");
				 intent8.putExtra("techanName", "马来西亚杰克牌袋装烧烤味薯片60g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_11_05 = (ImageView)findViewById(R.id.APP_11_05);
		APP_11_05.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100554");
				 intent8.putExtra("techanName", "越南特产进口U8芒果酱夹心软糖 260g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_12_01 = (ImageView)findViewById(R.id.APP_12_01);
		APP_12_01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100466");
				 intent8.putExtra("techanName", "柳州特产桂之印螺蛳粉280g*2 微辣");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_12_02 = (ImageView)findViewById(R.id.APP_12_02);
		APP_12_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100410");
				 // The techanName value is passed exactly as written, including its trailing
				 // space.
				 intent8.putExtra("techanName", "越南 G7咖啡 ");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		ImageView APP_12_03 = (ImageView)findViewById(R.id.APP_12_03);
		APP_12_03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100432");
				 intent8.putExtra("techanName", "越婆婆腰果400g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
		
		// Last tile wired in initViews; after this the method returns and the screen responds to
		// taps.
		ImageView APP_12_04 = (ImageView)findViewById(R.id.APP_12_04);
		APP_12_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent8 = new Intent();
				 intent8.putExtra("gc_id", "100396");
				 intent8.putExtra("techanName", "金姐木瓜丁 750g");
				 intent8.setClass(YuanxiaoActivity.this, ProDetailActivity.class);
				 startActivity(intent8);
			}
		});
	}
	
	
	/**
	 * StatService.onResume and onPause are called in matching lifecycle methods so the library can
	 * pair entry and exit for this page; super is called first in both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		// Paired with the onResume call above; leaving out either one would leave the library with
		// an unmatched page start or end.
		super.onPause();
		StatService.onPause(this);
	}
}
