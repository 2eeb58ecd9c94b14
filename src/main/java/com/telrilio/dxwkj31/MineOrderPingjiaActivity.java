/*
 * Lets the user rate an order with four star bars and a text comment, then posts the rating to the
 * server's evaluate endpoint. The submit view reads the session key from row id 1 of the local
 * userkey table. It takes the order id from the launching intent's "order_id" extra and passes
 * both, with the rounded ratings, to tuByAsyncHttpClientGet. The reply's "datas" object decides
 * the result: an "error" shows a message or sends a logout broadcast, and a "msg" is shown before
 * the screen closes.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderPingjiaActivity extends Activity {
	private MineAddListEditorAdapter mAdapter;
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_pingjia);
		initViews();
	}

	private void initViews() {
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		final EditText com_info = (EditText) findViewById(R.id.com_info);
		TextView mine_add_add = (TextView) findViewById(R.id.mine_add_add);
		final RatingBar fenshu = (RatingBar) findViewById(R.id.fenshu);
		final RatingBar miaoshu = (RatingBar) findViewById(R.id.miaoshu);
		final RatingBar fuwu = (RatingBar) findViewById(R.id.fuwu);
		final RatingBar fahuo = (RatingBar) findViewById(R.id.fahuo);
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mine_add_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				DatabaseHelper dbHelper5 = new DatabaseHelper(MineOrderPingjiaActivity.this,
						"xw_lxs");//打开数据库,若不存在则会进行创建
				// Read access is enough because this handler only queries the stored key.
				SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
				Cursor cursor = db5.query("userkey", new String[] { "id",
						"username", "key" }, "id=?", new String[] { "1" }, null, null,
						null, null);
				// The key stays empty when no login row exists, and the request is still sent with
				// that empty key.
				String key = "";
				// If several rows matched id 1, the key from the last one would be used.
				while (cursor.moveToNext()) {
					// 获取对应的字段值
					key = cursor.getString((cursor.getColumnIndex("key")));
				}
				// Cursor and helper are closed before the asynchronous request, which does not
				// need the database.
				cursor.close();
				dbHelper5.close();
				// getStringExtra returns null when the launching intent carried no "order_id"
				// extra.
				String order_id = getIntent().getStringExtra("order_id");
				// Math.round turns each float star rating into an int, e.g. 3.5 becomes 4 and 2.4
				// becomes 2.
				tuByAsyncHttpClientGet(key, order_id,
						Math.round(fenshu.getRating()), Math.round(miaoshu.getRating()), 
						Math.round(fuwu.getRating()), Math.round(fahuo.getRating()),
						com_info.getText().toString());
			}
		});
	}

	public void tuByAsyncHttpClientGet(String key, String order_id,
			int score, int store_desccredit, int store_servicecredit, int store_deliverycredit, String comment) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The key is sent twice: once in the query string and once among the POST parameters.
		String url = WebAdd.webUrl
				+ "?act=member_evaluate&op=add"
				+ "&key=" + key;
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("order_id", order_id);
		params.put("score", score);
		params.put("comment", comment);
		params.put("store_desccredit", store_desccredit);
		params.put("store_servicecredit", store_servicecredit);
		params.put("store_deliverycredit", store_deliverycredit);
		// Unlike a status-checked handler, this onSuccess parses the body whatever status code
		// arrived.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					JSONObject listJson = new JSONObject(new String(
							responseBody)).getJSONObject("datas");
					if (listJson.has("error")) {
						// Only this exact error text triggers the logout broadcast; other errors
						// are shown as toasts.
						if (listJson.getString("error").equals("请登录")) {
							// 需要重新登陆.
							Intent intent = new Intent(
									Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(
									MineOrderPingjiaActivity.this)
									.sendBroadcast(intent);
						} else {
							Toast.makeText(MineOrderPingjiaActivity.this,
									listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} else if (listJson.has("msg")) {
						Toast.makeText(MineOrderPingjiaActivity.this,
								listJson.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(MineOrderPingjiaActivity.this, "解析失败,请重试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MineOrderPingjiaActivity.this, "解析失败", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network or HTTP failure shows a long toast and leaves the screen open, so the
				// user can submit again.
				error.printStackTrace();
				Toast.makeText(MineOrderPingjiaActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below must stay paired for page
		// statistics.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
