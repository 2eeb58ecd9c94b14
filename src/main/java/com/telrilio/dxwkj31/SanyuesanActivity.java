/*
 * Shows a promotion screen whose title comes from the launching Intent, with image tiles that
 * either claim a voucher or open a product listing. During creation, initViews reads the stored
 * user key once from the local userkey table and keeps it in the key field. The three voucher
 * tiles read that field later, at click time. A voucher tap with an empty key closes the screen
 * and opens MineLoginActivity; otherwise it POSTs the voucher id and key to the server and reports
 * the JSON reply by toast, or sends a logout broadcast when the server asks for login. Every other
 * tile starts ProDetailActivity with a fixed gc_id, and onResume/onPause report the page to the
 * statistics service.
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
 * Activity whose only state is the key field; all behaviour is wired up once, in onCreate, through
 * anonymous click listeners.
 */
public class SanyuesanActivity extends Activity{
	
	/**
	 * Login key loaded from the userkey table in initViews; the empty string means no logged-in
	 * user. Listeners read this field through the activity when tapped, not a copy taken when they
	 * were created.
	 */
	String key;
	/**
	 * The layout must be inflated before initViews, because every findViewById there resolves
	 * against R.layout.sanyuesan; an id missing from it would yield null, and the following
	 * setOnClickListener call would throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanyuesan);
		initViews();
		initData();
	}

	private void initData() {
	
		
	}

	/**
	 * Binds the title, back button and every tile, and loads the key before any listener can fire,
	 * since clicks cannot arrive until onCreate has returned.
	 */
	private void initViews() {
		TextView techan_title = (TextView) findViewById(R.id.techan_title);
		ImageView techan_back = (ImageView) findViewById(R.id.techan_back);
		// Back only finishes this activity, returning to whatever screen started it.
		techan_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SanyuesanActivity.this.finish();
				
			}
		});
		
		// The title comes from the techanChandi extra; if the launching Intent lacks it,
		// getStringExtra returns null and the TextView shows empty text.
		String title = getIntent().getStringExtra("techanChandi");
		techan_title.setText(title);

		// Load the logged-in user's key; stays empty when no user row exists
	key = "";
		
		// Opens the database named xw_lxs through the app's DatabaseHelper; the read happens
		// synchronously on the UI thread during onCreate.
		DatabaseHelper dbHelper5 = new DatabaseHelper(
				SanyuesanActivity.this, "xw_lxs");
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		
		// Selects the row whose id is 1 from userkey, passing the id as a bound argument. Only the
		// key column is used below, although id and username are fetched too.
		Cursor cursor = db5.query("userkey", new String []{
				"id","username","key",
		}, 
				"id" + "=?", new String [] {"1"}, null, null, null, null);
		// If several rows matched, the last one read wins; with none, the loop body never runs and
		// key stays empty, which the voucher taps treat as logged out.
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		// Cursor and helper are closed straight away; key now holds a plain String, so nothing
		// later depends on the database staying open.
		cursor.close();
		dbHelper5.close();
		ImageView nvshengjie_02 = (ImageView) findViewById(R.id.nvshengjie_02);
		// First of three voucher tiles; it and the next two differ only in the voucher_id they
		// send: 24, 25 and 26.
		nvshengjie_02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty key this screen is finished before the login screen starts, so it
				// is not left in the back stack behind the login screen.
				if(key.length()==0){
					SanyuesanActivity.this.finish();
					Toast.makeText(SanyuesanActivity.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SanyuesanActivity.this, MineLoginActivity.class);
					startActivity(intent);

				}else {
					AsyncHttpClient client = new AsyncHttpClient();
					// The key travels in the query string while voucher_id and use_point go in the
					// POST body; WebAdd.webUrl supplies the base address.
					String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get&key="+ key;
					RequestParams params = new RequestParams();

					// voucher_id selects which voucher to claim; use_point is sent as 0 by every
					// voucher tile.
					params.put("voucher_id", 24);
					params.put("use_point", 0);
					// Because the client is created here on the main thread, AsyncHttpClient runs
					// the request in the background but delivers onSuccess or onFailure back on
					// the main thread. That is why the toasts and broadcast below can touch the UI
					// directly.
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// The body is decoded with the platform default charset before
								// parsing. Malformed JSON or a missing datas object throws
								// JSONException and lands in the catch below.
								JSONObject jsonObject = new JSONObject(new String(
										responseBody));
								JSONObject listJson = jsonObject
										.getJSONObject("datas");
								// The shape of the reply picks the outcome, and datas.error takes
								// priority over datas.msg. For example, {"datas":{"msg":"ok"}}
								// shows ok, while {"datas":{}} falls through to the generic retry
								// toast.
								if (listJson.has("error")) {
									// A login-required error broadcasts logout instead of a toast.
									if (listJson.getString("error").equals("请登录")) {
										// The logout broadcast goes through LocalBroadcastManager,
										// so only receivers registered in this app process for the
										// Broadcast.broadcastLgout action hear it. This activity
										// does not navigate anywhere itself on this path.
										Intent intent = new Intent(
												Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(SanyuesanActivity.this)
												.sendBroadcast(intent);
									} else {
										// Any other error text from the server is shown verbatim
										// as a short toast.
										Toast.makeText(SanyuesanActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								} else if (listJson.has("msg")) {
									// A msg without an error is shown as the server's own result
									// text.
									Toast.makeText(SanyuesanActivity.this,
											listJson.getString("msg"), Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(SanyuesanActivity.this, "解析失败,请重试",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Both unparseable bodies and a missing datas object end here with
								// a short toast; the HTTP status code is not consulted on the
								// success path.
								Toast.makeText(SanyuesanActivity.this, "解析失败", Toast.LENGTH_SHORT)
										.show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							// onFailure covers connection errors and non-2xx responses. The stack
							// trace is logged and a long toast is shown, with no retry and no
							// change to key.
							error.printStackTrace();
							Toast.makeText(SanyuesanActivity.this, "网络异常", Toast.LENGTH_LONG)
									.show();
						}
					});
				
				}
				
			}
		});
		
		ImageView nvshengjie_03 = (ImageView) findViewById(R.id.nvshengjie_03);
		// Same flow as the first voucher tile, sending voucher_id 25 instead of 24.
		nvshengjie_03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(key.length()==0){
					SanyuesanActivity.this.finish();
					Toast.makeText(SanyuesanActivity.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SanyuesanActivity.this, MineLoginActivity.class);
					startActivity(intent);

				}else {
					AsyncHttpClient client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get&key="+ key;
					RequestParams params = new RequestParams();

					params.put("voucher_id", 25);
					params.put("use_point", 0);
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jsonObject = new JSONObject(new String(
										responseBody));
								JSONObject listJson = jsonObject
										.getJSONObject("datas");
								if (listJson.has("error")) {
									if (listJson.getString("error").equals("请登录")) {
										Intent intent = new Intent(
												Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(SanyuesanActivity.this)
												.sendBroadcast(intent);
									} else {
										Toast.makeText(SanyuesanActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								} else if (listJson.has("msg")) {
									Toast.makeText(SanyuesanActivity.this,
											listJson.getString("msg"), Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(SanyuesanActivity.this, "解析失败,请重试",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(SanyuesanActivity.this, "解析失败", Toast.LENGTH_SHORT)
										.show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							error.printStackTrace();
							Toast.makeText(SanyuesanActivity.this, "网络异常", Toast.LENGTH_LONG)
									.show();
						}
					});
				
				}
				
			}
		});
		
		ImageView nvshengjie_04 = (ImageView) findViewById(R.id.nvshengjie_04);
		// Same flow again with voucher_id 26; any change to voucher reply handling has to be made
		// in all three listeners, since each holds its own copy.
		nvshengjie_04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(key.length()==0){
					SanyuesanActivity.this.finish();
					Toast.makeText(SanyuesanActivity.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SanyuesanActivity.this, MineLoginActivity.class);
					startActivity(intent);

				}else {
					AsyncHttpClient client = new AsyncHttpClient();
					String url = WebAdd.webUrl + "?act=member_voucher&op=voucher_get&key="+ key;
					RequestParams params = new RequestParams();

					// The id sent here must match a voucher the server knows; an unknown id is
					// reported through the server's error or msg field like any other reply.
					params.put("voucher_id", 26);
					params.put("use_point", 0);
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jsonObject = new JSONObject(new String(
										responseBody));
								JSONObject listJson = jsonObject
										.getJSONObject("datas");
								if (listJson.has("error")) {
									if (listJson.getString("error").equals("请登录")) {
										Intent intent = new Intent(
												Broadcast.broadcastLgout);
										LocalBroadcastManager.getInstance(SanyuesanActivity.this)
												.sendBroadcast(intent);
									} else {
										Toast.makeText(SanyuesanActivity.this,
												listJson.getString("error"), Toast.LENGTH_SHORT).show();
									}
								} else if (listJson.has("msg")) {
									Toast.makeText(SanyuesanActivity.this,
											listJson.getString("msg"), Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(SanyuesanActivity.this, "解析失败,请重试",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(SanyuesanActivity.this, "解析失败", Toast.LENGTH_SHORT)
										.show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							error.printStackTrace();
							Toast.makeText(SanyuesanActivity.this, "网络异常", Toast.LENGTH_LONG)
									.show();
						}
					});
				
				}
				
			}
		});
		
		ImageView nvshengjie_05 = (ImageView) findViewById(R.id.nvshengjie_05);
		// From this tile on, each listener starts ProDetailActivity with a fixed gc_id and an
		// empty techanName. Only the gc_id string differs between these tiles, and none of them
		// checks the login key.
		nvshengjie_05.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new Intent is built on each tap, so repeated taps start separate
				// ProDetailActivity instances under the default launch behaviour.
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100589");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView nvshengjie_06 = (ImageView) findViewById(R.id.nvshengjie_06);
		nvshengjie_06.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100503");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
	
			}
		});
		ImageView nvshengjie_07 = (ImageView) findViewById(R.id.nvshengjie_07);
		nvshengjie_07.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100586");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		
		ImageView nvshengjie_08 = (ImageView) findViewById(R.id.nvshengjie_08);
		nvshengjie_08.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100587");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		
		// Tiles sanyuesan01 through sanyuesan20 follow the same pattern as the nvshengjie product
		// tiles above, each bound to its own gc_id string.
		ImageView sanyuesan01 = (ImageView) findViewById(R.id.sanyuesan01);
		sanyuesan01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100464");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan02 = (ImageView) findViewById(R.id.sanyuesan02);
		sanyuesan02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100581");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan03 = (ImageView) findViewById(R.id.sanyuesan03);
		sanyuesan03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100336");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan04 = (ImageView) findViewById(R.id.sanyuesan04);
		sanyuesan04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100371");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan05 = (ImageView) findViewById(R.id.sanyuesan05);
		sanyuesan05.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100393");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan06 = (ImageView) findViewById(R.id.sanyuesan06);
		sanyuesan06.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100588");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan07 = (ImageView) findViewById(R.id.sanyuesan07);
		sanyuesan07.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100555");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan08 = (ImageView) findViewById(R.id.sanyuesan08);
		sanyuesan08.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100451");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan09 = (ImageView) findViewById(R.id.sanyuesan09);
		sanyuesan09.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100412");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan10 = (ImageView) findViewById(R.id.sanyuesan10);
		sanyuesan10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100440");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan11 = (ImageView) findViewById(R.id.sanyuesan11);
		sanyuesan11.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100397");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan12 = (ImageView) findViewById(R.id.sanyuesan12);
		sanyuesan12.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100402");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan13 = (ImageView) findViewById(R.id.sanyuesan13);
		sanyuesan13.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100582");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan14 = (ImageView) findViewById(R.id.sanyuesan14);
		sanyuesan14.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100579");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan15 = (ImageView) findViewById(R.id.sanyuesan15);
		sanyuesan15.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100488");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan16 = (ImageView) findViewById(R.id.sanyuesan16);
		sanyuesan16.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100428");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan17 = (ImageView) findViewById(R.id.sanyuesan17);
		sanyuesan17.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100590");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan18 = (ImageView) findViewById(R.id.sanyuesan18);
		sanyuesan18.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100591");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		ImageView sanyuesan19 = (ImageView) findViewById(R.id.sanyuesan19);
		sanyuesan19.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100585");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		// Last tile bound in initViews; any tile added to the layout needs its own listener here,
		// or taps on it do nothing.
		ImageView sanyuesan20 = (ImageView) findViewById(R.id.sanyuesan20);
		sanyuesan20.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent8 = new Intent();
				intent8.putExtra("gc_id", "100584");
				intent8.putExtra("techanName", "");
				intent8.setClass(SanyuesanActivity.this, ProDetailActivity.class);
				startActivity(intent8);
				
			}
		});
		
	}
	/**
	 * Opens the statistics page session each time this screen comes to the foreground; it must
	 * stay paired with the onPause call below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Closes the session opened in onResume; removing either call without the other leaves the
	 * statistics service with unbalanced page records.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
