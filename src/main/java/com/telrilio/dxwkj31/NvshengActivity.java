/*
 * Shows a page of image tiles, titled from the launching intent's "techanChandi" extra, where some
 * tiles claim a voucher and the rest open a product listing. On creation initViews reads the saved
 * login key from the local "userkey" table into the key field, which the three voucher tiles
 * share. A voucher tile with an empty key closes the page and opens MineLoginActivity. Otherwise
 * it POSTs a fixed voucher id to the member_voucher endpoint and turns the JSON reply into a
 * toast, or into a local logout broadcast. The product tiles start ProDetailActivity with a fixed
 * gc_id, and onResume/onPause report each visit to StatService.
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
 * All setup happens in onCreate through initViews, which wires every listener and captures the
 * login key once, so the page reflects the login state at the time it was created.
 */
public class NvshengActivity extends Activity {

	/**
	 * Login key shared by the voucher click handlers; the empty string means no stored login, and
	 * initViews assigns it before any listener can run, so it is never null when a handler tests
	 * its length.
	 */
	String key;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById call there
        // looks up views in this layout and would return null otherwise, making the following
        // setOnClickListener calls throw.
        setContentView(R.layout.nvshengjie);
        initViews();
        initData();
    }

	private void initData() {
		
	}

	private void initViews() {
		
		/**
		 * 获取传递过来的产地名字 显示到界面上
		 */
		TextView techan_title = (TextView) findViewById(R.id.techan_title);
		// The back image simply finishes the activity, returning to whatever screen launched it.
		ImageView techan_back = (ImageView) findViewById(R.id.techan_back);
		techan_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NvshengActivity.this.finish();
			}
		});

		// getStringExtra returns null when the launcher did not supply this extra.
		String title = getIntent().getStringExtra("techanChandi");
		techan_title.setText(title);
		
		/**
		 * 用来记录用户登录后的key
		 */
		key = "";
		// The helper is opened on the "xw_lxs" database; only a read is needed here, so the
		// readable handle is enough.
		DatabaseHelper dbHelper5 = new DatabaseHelper(NvshengActivity.this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		// Selects only the row whose id is 1, so a key saved under any other id is ignored.
		Cursor cursor = db5.query("userkey", new String[] { "id", "username", "key"},
				"id=?",new String[] { "1" }, null, null, null, null);
		// If several rows match, the last one read wins; if none match, key keeps the empty value
		// set just above.
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		// The cursor is closed before the helper, and closing the helper also closes the db5
		// handle it returned.
		cursor.close();
		dbHelper5.close();
		
		ImageView nvshengjie_02 = (ImageView) findViewById(R.id.nvshengjie_02);
		nvshengjie_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty key sends the user to log in instead of calling the server, since the
				// request below needs the key in its URL.
				if(key.length()==0){
					// finish() only schedules the close, so the toast and startActivity after it
					// still run with this activity as their context.
					NvshengActivity.this.finish();
					Toast.makeText(NvshengActivity.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NvshengActivity.this,MineLoginActivity.class);
					startActivity(intent);
				}else{
					// A new client is built per click, so each tap sends its own independent
					// request and nothing is shared between taps.
					AsyncHttpClient client = new AsyncHttpClient();
					// The key travels in the query string, while voucher_id and use_point go in
					// the POST body built next.
					String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get&key=" + key;
					RequestParams params = new RequestParams();
					// This tile always asks for voucher 21, with use_point set to 0; the other two
					// voucher tiles differ only in this id.
					params.put("voucher_id", 21);
					params.put("use_point", 0);
					client.post(url,params,new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// The body is decoded with the platform default charset before
								// parsing; malformed JSON throws and lands in the catch below.
								JSONObject jo = new JSONObject(new String(responseBody));
								// getJSONObject throws JSONException if "datas" is missing or not
								// an object, which also shows the parse-failure toast.
								JSONObject listJson = jo.getJSONObject("datas");
								// The reply is checked in a fixed order: "error" first, then
								// "msg", then a generic retry toast. For example
								// {"datas":{"msg":"ok"}} shows "ok", while
								// {"datas":{"error":"x","msg":"ok"}} shows only "x".
								if(listJson.has("error")){
									String error_str = listJson.getString("error");
									// An error text equal to the login-prompt string means the
									// server rejected the key, so a logout broadcast is sent
									// instead of a toast.
									if(error_str.equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										// LocalBroadcastManager delivers only to receivers
										// registered in this app's process for the
										// Broadcast.broadcastLgout action.
										LocalBroadcastManager.getInstance(NvshengActivity.this).sendBroadcast(intent);
									}else{
										Toast.makeText(NvshengActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else if(listJson.has("msg")){
									Toast.makeText(NvshengActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(NvshengActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(NvshengActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Network errors and non-success status codes end here; the trace is
							// printed and a long toast is shown, and nothing is retried.
							error.printStackTrace();
							Toast.makeText(NvshengActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		
		ImageView nvshengjie_03 = (ImageView) findViewById(R.id.nvshengjie_03);
		// Behaves exactly like the nvshengjie_02 handler, including the login check and reply
		// handling, but requests voucher 22.
		nvshengjie_03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(key.length()==0){
					NvshengActivity.this.finish();
					Toast.makeText(NvshengActivity.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NvshengActivity.this,MineLoginActivity.class);
					startActivity(intent);
				}else{
					AsyncHttpClient client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get&key=" + key;
					RequestParams params = new RequestParams();
					// Voucher id for this tile; the URL, use_point and response handling are
					// unchanged.
					params.put("voucher_id", 22);
					params.put("use_point", 0);
					client.post(url,params,new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jo = new JSONObject(new String(responseBody));
								JSONObject listJson = jo.getJSONObject("datas");
								// Same error/msg/fallback order as the first voucher tile, so a
								// change to the reply format must be made in all three handlers.
								if(listJson.has("error")){
									String error_str = listJson.getString("error");
									if(error_str.equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(NvshengActivity.this).sendBroadcast(intent);
									}else{
										Toast.makeText(NvshengActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else if(listJson.has("msg")){
									Toast.makeText(NvshengActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(NvshengActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(NvshengActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Failure handling is identical in all three voucher handlers.
							error.printStackTrace();
							Toast.makeText(NvshengActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		
		ImageView nvshengjie_04 = (ImageView) findViewById(R.id.nvshengjie_04);
		// Third voucher tile; same flow as the two above with voucher 23.
		nvshengjie_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(key.length()==0){
					NvshengActivity.this.finish();
					Toast.makeText(NvshengActivity.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NvshengActivity.this,MineLoginActivity.class);
					startActivity(intent);
				}else{
					AsyncHttpClient client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get&key=" + key;
					RequestParams params = new RequestParams();
					// Only this value distinguishes the request from the other voucher tiles.
					params.put("voucher_id", 23);
					params.put("use_point", 0);
					client.post(url,params,new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jo = new JSONObject(new String(responseBody));
								JSONObject listJson = jo.getJSONObject("datas");
								// A "请登录" error here also triggers the logout broadcast rather
								// than a toast.
								if(listJson.has("error")){
									String error_str = listJson.getString("error");
									if(error_str.equals("请登录")){
										Intent intent = new Intent(Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(NvshengActivity.this).sendBroadcast(intent);
									}else{
										Toast.makeText(NvshengActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								}else if(listJson.has("msg")){
									Toast.makeText(NvshengActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(NvshengActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(NvshengActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Toast.makeText(NvshengActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		
		ImageView nvshengjie_06 = (ImageView)findViewById(R.id.nvshengjie_06);
		// From here on each tile opens ProDetailActivity and needs no login, since the key is
		// never read in these handlers.
		nvshengjie_06.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				// gc_id is passed as a String extra, so the receiving activity must read it with
				// getStringExtra.
				intent8.putExtra("gc_id", "100574");
				// techanName is always sent as an empty string, never omitted, so the receiver
				// gets "" rather than null.
				intent8.putExtra("techanName", "");
				// setClass after the extras yields an explicit intent; the order of these calls
				// does not matter.
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_07 = (ImageView)findViewById(R.id.nvshengjie_07);
		// Same product-tile pattern; only the gc_id value differs between tiles.
		nvshengjie_07.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100443");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_08 = (ImageView)findViewById(R.id.nvshengjie_08);
		// Another product tile, identical except for its gc_id.
		nvshengjie_08.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100563");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_09 = (ImageView)findViewById(R.id.nvshengjie_09);
		// Product tile; each tap starts a new ProDetailActivity on top of this page without
		// finishing it.
		nvshengjie_09.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100569");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_10 = (ImageView)findViewById(R.id.nvshengjie_10);
		// Product tile with its own gc_id; the intent carries no other extras.
		nvshengjie_10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100422");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_11 = (ImageView)findViewById(R.id.nvshengjie_11);
		// Same pattern as the other product tiles.
		nvshengjie_11.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100391");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_12 = (ImageView)findViewById(R.id.nvshengjie_12);
		// Product tile; the layout id and the gc_id are the only values to change when retargeting
		// it.
		nvshengjie_12.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100548");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_13 = (ImageView)findViewById(R.id.nvshengjie_13);
		// Product tile following the shared pattern.
		nvshengjie_13.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100567");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_14 = (ImageView)findViewById(R.id.nvshengjie_14);
		// Product tile; this page stays in the back stack, so back returns here.
		nvshengjie_14.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100409");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_15 = (ImageView)findViewById(R.id.nvshengjie_15);
		// Product tile with a fixed gc_id.
		nvshengjie_15.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100431");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_16 = (ImageView)findViewById(R.id.nvshengjie_16);
		// Product tile; same extras as the others.
		nvshengjie_16.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100415");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_17 = (ImageView)findViewById(R.id.nvshengjie_17);
		// Product tile following the shared pattern.
		nvshengjie_17.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100526");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_18 = (ImageView)findViewById(R.id.nvshengjie_18);
		// Product tile; the layout has no listener for ids 05 or 19 here.
		nvshengjie_18.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100564");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_20 = (ImageView)findViewById(R.id.nvshengjie_20);
		// Product tile with its own gc_id.
		nvshengjie_20.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100573");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_21 = (ImageView)findViewById(R.id.nvshengjie_21);
		// Product tile following the shared pattern.
		nvshengjie_21.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100572");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_22 = (ImageView)findViewById(R.id.nvshengjie_22);
		// Product tile; same intent construction as above.
		nvshengjie_22.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100570");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_23 = (ImageView)findViewById(R.id.nvshengjie_23);
		// Product tile with a fixed gc_id.
		nvshengjie_23.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100571");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_24 = (ImageView)findViewById(R.id.nvshengjie_24);
		// Product tile following the shared pattern.
		nvshengjie_24.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100575");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_25 = (ImageView)findViewById(R.id.nvshengjie_25);
		// Product tile; identical apart from its gc_id.
		nvshengjie_25.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100576");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
		ImageView nvshengjie_26 = (ImageView)findViewById(R.id.nvshengjie_26);
		// Last product tile; adding another means copying this block with a new view id and gc_id.
		nvshengjie_26.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100577");
				intent8.putExtra("techanName", "");
				intent8.setClass(NvshengActivity.this, ProDetailActivity.class);
				startActivity(intent8);
			}
		});
		
	}
	
	/**
	 * StatService.onResume and onPause are called in pairs, so each visit to this page is recorded
	 * with a start and an end.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The visit start is recorded after super.onResume returns, and the activity itself is
		// passed as the page being tracked.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the visit opened in onResume, so time away from this page is not counted.
		StatService.onPause(this);
	}
	
}
