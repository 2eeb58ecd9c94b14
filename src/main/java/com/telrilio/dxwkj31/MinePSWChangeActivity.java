/*
 * Lets a logged-in user change the password: the first field is passed as the old password and the
 * second as the new one. changePassword reads the username and key from row id 1 of the local
 * userkey table. It hashes both passwords with that username, the same way the login screen does,
 * and posts them with the key in the query string. The reply's "datas" object decides the result:
 * an "error" shows a message or sends a logout broadcast, and a "msg" is shown before the screen
 * closes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePSWChangeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_psw_change);
		initViews();

	}

	private void initViews() {
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		Button mine_login_bt = (Button) findViewById(R.id.mine_login_bt);
		final EditText mine_login_name = (EditText) findViewById(R.id.mine_login_name);
		final EditText mine_login_psw = (EditText) findViewById(R.id.mine_login_psw);
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		mine_login_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both fields must be non-empty; otherwise only a toast is shown.
				if (mine_login_name.getText().toString() != null
						&& mine_login_name.getText().toString().length() > 0
						&& mine_login_psw.getText().toString() != null
						&& mine_login_psw.getText().toString().length() > 0) {
					changePassword(mine_login_name.getText()
							.toString(),
							mine_login_psw.getText()
									.toString(), "android");
				} else {
					Toast.makeText(MinePSWChangeActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	public void changePassword(String oldPassword, String newPassword,
			String appclient) {

		// The stored username is needed to build both hashes, and the key is needed for the URL.
		DatabaseHelper dbHelper5 = new DatabaseHelper(MinePSWChangeActivity.this,
				"xw_lxs");// 打开数据库,若不存在则会进行创建
		SQLiteDatabase db5 = dbHelper5.getReadableDatabase();
		Cursor cursor = db5.query("userkey", new String[] { "id", "username",
				"key" }, "id=?", new String[] { "1" }, null, null, null, null);
		String key = "";
		String name = "";
		// With no login row, name and key stay empty strings, and the request is still sent.
		while (cursor.moveToNext()) {
			// 获取对应的字段值
			name = cursor.getString((cursor.getColumnIndex("username")));
			key = cursor.getString((cursor.getColumnIndex("key")));
		}


		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl + "?act=member_index&op=modify_password&key=" + key;
		RequestParams params = new RequestParams();
		// The hash matches the login screen's, e.g. user "ann" with old password "p" sends
		// get32MD5(get32MD5("p") + "ann").
		params.put("old_psw", Md5.get32MD5(Md5.get32MD5(oldPassword)+ name));
		params.put("new_psw", Md5.get32MD5(Md5.get32MD5(newPassword)+ name));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// A reply with any other status code produces no feedback.
				if (statusCode == 200) {
					try {
						JSONObject listJson = new JSONObject(
								new String(responseBody))
								.getJSONObject("datas");
						// Only the exact text "请登录" triggers the logout broadcast; other error
						// text is shown as a toast.
						if (listJson.has("error")) {
							if (listJson.getString("error").equals("请登录")) {
								// 需要重新登陆.
								Intent intent = new Intent(
										Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(
										MinePSWChangeActivity.this)
										.sendBroadcast(intent);
							} else {
								Toast.makeText(MinePSWChangeActivity.this,
										listJson.getString("error"),
										Toast.LENGTH_SHORT).show();
							}

						} else if (listJson.has("msg")) {
							Toast.makeText(MinePSWChangeActivity.this,
									listJson.getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(MinePSWChangeActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(MinePSWChangeActivity.this, "解析失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On network or HTTP failure the stack trace is logged and a toast shown, and the
				// screen stays open.
				error.printStackTrace();
				Toast.makeText(MinePSWChangeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired for page statistics.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
