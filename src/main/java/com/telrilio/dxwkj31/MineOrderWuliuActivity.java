/*
 * onCreate reads the stored login key from the app's database, then searchDeliver posts the
 * order_id extra to the shop server's search_deliver call. The callback turns the answer into a
 * single text block: the carrier and tracking number followed by one line per delivery entry, or
 * an error message. A 请登录 error also sends the logout broadcast.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The delivery (物流) of the order in the extra order_id, as the shop server tells it. */
public class MineOrderWuliuActivity extends Activity {
	private TextView wuliu_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_wuliu);
		wuliu_info = (TextView) findViewById(R.id.wuliu_info);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the database named xw_lxs, whose userkey table holds the login key in row 1.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "xw_lxs");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("userkey", new String[] { "id", "username", "key" }, "id=?",
				new String[] { "1" }, null, null, null, null);
		// Stays empty if no row 1 exists, and the request is still sent with an empty key.
		String key = "";
		// id is the primary key, so the query returns at most one row.
		while (cursor.moveToNext()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
		}
		cursor.close();
		searchDeliver(key, getIntent().getStringExtra("order_id"));
	}

	private void searchDeliver(String key, String order_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The key goes in the URL, while order_id goes in the POST body.
		String url = WebAdd.webUrl + "?act=member_order&op=search_deliver&key=" + key;
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
					if (listJson.has("error")) {
						// The server's error text replaces the delivery text.
						String error = listJson.getString("error");
						if (error.equals("请登录")) {
							LocalBroadcastManager.getInstance(MineOrderWuliuActivity.this)
									.sendBroadcast(new Intent(Broadcast.broadcastLgout));
						}
						wuliu_info.setText(error);
					} else if (listJson.has("deliver_info")) {
						// The first line is the carrier and tracking number, e.g. two entries in
						// deliver_info give three lines in all.
						StringBuilder text = new StringBuilder(listJson.getString("express_name") + " "
								+ listJson.getString("shipping_code"));
						JSONArray info = listJson.getJSONArray("deliver_info");
						for (int i = 0; i < info.length(); i++) {
							text.append('\n').append(info.getString(i));
						}
						wuliu_info.setText(text);
					} else {
						// Reached when datas has neither an error nor deliver_info.
						wuliu_info.setText("解析失败,请重试");
					}
				} catch (JSONException e) {
					// Also reached when express_name or shipping_code is missing, since getString
					// throws for a missing key.
					wuliu_info.setText("解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Called when the request itself fails.
				wuliu_info.setText("网络异常");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
