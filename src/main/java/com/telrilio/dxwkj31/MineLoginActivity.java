/*
 * Shows a login screen that posts the username and a hashed password to the server's login
 * endpoint. On success it stores the returned username and key as row id 1 of the local userkey
 * table. Click handlers wire the back, forgot-password and register views. The login button checks
 * that both fields are non-empty before calling loginByAsyncHttpClientPost. The reply's "datas"
 * object decides the outcome: an "error" field shows a message or sends a logout broadcast, while
 * a "key" field saves the credentials, sends a login broadcast and closes the screen.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class MineLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_login);
		initViews();

	}

	private void initViews() {

		TextView mine_login_re = (TextView) findViewById(R.id.mine_login_re);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		TextView mine_login_fo = (TextView) findViewById(R.id.mine_login_fo);
		Button mine_login_bt = (Button) findViewById(R.id.mine_login_bt);
		final EditText mine_login_name = (EditText) findViewById(R.id.mine_login_name);
		final EditText mine_login_psw = (EditText) findViewById(R.id.mine_login_psw);
		// Back just closes this screen and leaves any stored credentials untouched.
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});
		mine_login_fo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(MineLoginActivity.this,
						MineForgetPSWActivity.class);
				startActivity(intent);
				// Finishing after starting the forgot-password screen means going back from it
				// does not return here.
				finish();

			}
		});
		mine_login_re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(MineLoginActivity.this,
						MineRegisterActivity.class);
				startActivity(intent);
				// Same pattern as forgot-password: the register screen replaces this one on the
				// back stack.
				finish();

			}
		});
		mine_login_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Both fields must be non-empty, otherwise only a toast appears and no request is
				// sent.
				if (mine_login_name.getText().toString() != null
						&& mine_login_name.getText().toString().length() > 0
						&& mine_login_psw.getText().toString() != null
						&& mine_login_psw.getText().toString().length() > 0) {

					// The sent password is hashed twice with the username appended in between,
					// e.g. name "ann" and password "p" gives get32MD5(get32MD5("p") + "ann");
					// "android" is sent as the client value.
					loginByAsyncHttpClientPost(mine_login_name.getText()
							.toString(),
							Md5.get32MD5(Md5.get32MD5(mine_login_psw.getText()
									.toString()) + mine_login_name.getText().toString()), "android");
				} else {
					Toast.makeText(MineLoginActivity.this, "请输入用户名密码", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	public void loginByAsyncHttpClientPost(String userName, String userPass,
			String appclient) {

		// The request is asynchronous, so this method returns at once and the handler callbacks
		// run later on this activity.
		AsyncHttpClient client = new AsyncHttpClient();
		// Only act and op go in the query string; the credentials travel in the POST body.
		String url = WebAdd.webUrl + "?act=login&op=index";
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", userPass);
		params.put("client", appclient);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A reply reaching onSuccess with any other status code produces no toast and no
				// state change.
				if (statusCode == 200) {
					try {
						// A body that is not JSON or lacks a "datas" object throws JSONException
						// and ends in the generic parse-failure toast.
						JSONObject listJson = new JSONObject(new String(
								responseBody)).getJSONObject("datas");
						if (listJson.has("error")) {
							// Only this exact error text triggers the logout broadcast; any other
							// error text is shown to the user as is.
							if (listJson.getString("error").equals("请登录")) {
								// 需要重新登陆.
								Intent intent = new Intent(
										Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(
										MineLoginActivity.this)
										.sendBroadcast(intent);
							} else {
								Toast.makeText(MineLoginActivity.this,
										listJson.getString("error"),
										Toast.LENGTH_SHORT).show();
							}

						} else if (listJson.has("key")) {
							Toast.makeText(MineLoginActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							ContentValues values = new ContentValues();
							// The fixed id 1 is the row other screens query to find the session
							// key.
							values.put("id", 1);
							values.put("username",
									listJson.getString("username"));
							values.put("key", listJson.getString("key"));

							DatabaseHelper dbHelper = new DatabaseHelper(MineLoginActivity.this,
									"xw_lxs");//打开数据库,若不存在则会进行创建
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							// Deleting id 1 before inserting means a repeated login replaces the
							// earlier key rather than adding another row with id 1.
							db.delete("userkey", "id=?",
									new String[] { "1" });
							db.insert("userkey", null, values);
							dbHelper.close();
							// The login broadcast goes out after the database write, so receivers
							// that read userkey already see the new key.
							Intent intent = new Intent(
									Broadcast.broadcastLogin);
							LocalBroadcastManager.getInstance(
									MineLoginActivity.this).sendBroadcast(
									intent);
							finish();

						} else {
							Toast.makeText(MineLoginActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(MineLoginActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On network or HTTP failure the stack trace is logged and a toast shown; nothing
				// is stored.
				error.printStackTrace();
				Toast.makeText(MineLoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired so the statistics
		// library can time this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
