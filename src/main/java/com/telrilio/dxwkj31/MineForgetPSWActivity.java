/*
 * Drives a two-step password reset by SMS code. sendSmsCode posts the phone number, and on a
 * server reply with "mobile" it stores that value in phone_num and starts a 60-second countdown
 * that locks the code button. The "next" button only advances if the typed phone equals phone_num,
 * so a code must be requested first; it then keeps the typed code in message_code and swaps the
 * top panel for the bottom one. Submit checks that the two passwords match, hashes the password
 * and calls resetPassword, which sends the phone, hash and code. On success it opens the login
 * screen.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 忘记密码
 * 
 */
public class MineForgetPSWActivity extends Activity {
	/**
	 * Shared with TimeCount, which disables it on each tick and re-enables it when the countdown
	 * finishes.
	 */
	Button     mine_login_get_num;          //获取验证码按钮
	/**
	 * Set only from the server's "mobile" reply, not from the text field. It stays "" until a send
	 * succeeds, so "next" cannot pass with a non-empty phone before then.
	 */
	private String phone_num;               //输入短信的手机号
	/**
	 * Captured when "next" is pressed and read later by resetPassword as the "code" parameter.
	 */
	private String message_code;           //输入短信的验证码
	private TimeCount      time;                    //获取验证码倒计时类
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_forget);
		// The listeners read phone_num and message_code only at click time, so setting them after
		// the views are wired is fine.
		initViews();
		initData();
	}
	private void initData() {
		phone_num = "";
		message_code = "";
	}
	private void initViews() {
		ImageView  back_text=(ImageView) findViewById(R.id.techan_back);
		final LinearLayout top = (LinearLayout) findViewById(R.id.top);
		final LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
		final EditText mine_login_name=(EditText) findViewById(R.id.mine_login_name);
		final EditText mine_login_psw=(EditText) findViewById(R.id.mine_login_psw);
		final EditText  mine_login_psws=(EditText) findViewById(R.id.mine_login_psws);
		final EditText  mine_login_psws2=(EditText) findViewById(R.id.mine_login_psws2);
		Button  mine_login_re=(Button) findViewById(R.id.mine_login_re);
		Button                   next = (Button) findViewById(R.id.mine_login_bt);
		mine_login_get_num = (Button) findViewById(R.id.mine_login_get_num);
		// The password panel starts hidden and is only revealed by a successful "next".
		bottom.setVisibility(View.GONE);
		//返回栏目监听
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//提交密码更改的地方
		mine_login_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mine_login_psws.getText().toString().length() > 0
						&& mine_login_psws2.getText().toString().length() > 0) {
					if (!mine_login_psws.getText().toString()
							.equals(mine_login_psws2.getText().toString())) {
						Toast.makeText(MineForgetPSWActivity.this,
								"两次输入密码不一致", Toast.LENGTH_LONG)
								.show();
					} else {
						// The hash is built as MD5(MD5(password) + phone). For password "abc" and
						// phone P, it is get32MD5(get32MD5("abc") + P), so the same password gives
						// different hashes for different phones.
						resetPassword(
								mine_login_name.getText().toString(),
								Md5.get32MD5(Md5.get32MD5(mine_login_psws
										.getText().toString())
										+ mine_login_name.getText().toString()),
								"android");
					}
				} else {
					Toast.makeText(MineForgetPSWActivity.this, "请输入密码",
							Toast.LENGTH_LONG).show();
				}
				
			}
		});

		/*********************     获取验证码倒计时类      ******************/
		time = new TimeCount(60000, 1000);
		
		/****************       获取验证码      ***********************/
		mine_login_get_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No request is made unless Utility.isMobileNO accepts the text.
				if (Utility.isMobileNO(mine_login_name.getText().toString())) {
					sendSmsCode(mine_login_name.getText()
							.toString());
				} else {
					Toast.makeText(MineForgetPSWActivity.this, "请输入手机号",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		/**************       下一步动作界面显示          *******************/
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mine_login_name.getText().toString().length() > 0
						&& mine_login_psw.getText().toString().length() > 0) {
					// Only the phone is checked locally. The code itself is checked by the server
					// during the reset, so a wrong code is only reported after submit.
					if (mine_login_name.getText().toString().equals(phone_num)) {
						message_code = mine_login_psw.getText().toString();// 验证码随重置一起交服务器校验
						top.setVisibility(View.GONE);
						bottom.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(MineForgetPSWActivity.this,
								"请输入正确的手机号和验证码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MineForgetPSWActivity.this, "请输入手机号或验证码",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/*****************          发送网络请求      ******************/
	public void sendSmsCode(String mobile) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl + "?act=login&op=checkMobile";
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed; any other success status leaves the screen unchanged
				// with no message.
				if (statusCode == 200) {
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						JSONObject listJson = js.getJSONObject("datas");
						// A server error of "请登录" is turned into a logout broadcast instead of
						// being shown.
						if (listJson.has("error")) {
							if (listJson.getString("error").equals("请登录")) {
								Intent intent2 = new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(MineForgetPSWActivity.this).sendBroadcast(intent2);
							} else {
								Toast.makeText(MineForgetPSWActivity.this,
										listJson.getString("error"), Toast.LENGTH_SHORT)
										.show();
							}
						} else if (listJson.has("mobile")) {
							// The countdown starts only when the server confirms the number. The
							// number recorded is the one the server echoes back.
							time.start();// 开始计时
							phone_num = listJson.getString("mobile");
						} else {
							Toast.makeText(MineForgetPSWActivity.this,
									"发送失败,请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MineForgetPSWActivity.this, "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Network or HTTP errors leave phone_num unchanged and the timer stopped, so the
				// user can retry at once.
				error.printStackTrace();
				Toast.makeText(MineForgetPSWActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void resetPassword(String userName, String userPass,
			String appclient) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl + "?act=login&op=reSetPassWord";
		RequestParams params = new RequestParams();
		params.put("password", userPass);
		// The same hash is sent as both the password and its confirmation, since the match was
		// already checked before calling.
		params.put("password_confirm", userPass);
		params.put("mobile", userName);
		// Uses the code stored by "next", not the current text of the field.
		params.put("code", message_code);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						JSONObject listJson = js.getJSONObject("datas");
						// Error handling mirrors sendSmsCode: "请登录" broadcasts logout, and any
						// other error text is toasted.
						if (listJson.has("error")) {
							if (listJson.getString("error").equals("请登录")) {
								Intent intent2 = new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(MineForgetPSWActivity.this).sendBroadcast(intent2);
							} else {
								Toast.makeText(MineForgetPSWActivity.this,
										listJson.getString("error"), Toast.LENGTH_SHORT)
										.show();
							}
						} else if (listJson.has("msg")) {
							Toast.makeText(MineForgetPSWActivity.this,
									listJson.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							// finish() only schedules this screen's removal, so the broadcast and
							// startActivity below still run on this context. The logout broadcast
							// lets other listeners drop the old session before the login screen
							// opens.
							MineForgetPSWActivity.this.finish();
							Intent intent2 = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(MineForgetPSWActivity.this).sendBroadcast(intent2);
							Intent intent = new Intent();
							intent.setClass(MineForgetPSWActivity.this,
									MineLoginActivity.class);
							MineForgetPSWActivity.this.startActivity(intent);
						} else {
							Toast.makeText(MineForgetPSWActivity.this,"解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MineForgetPSWActivity.this, "解析失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Toast.makeText(MineForgetPSWActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Baidu statistics must be paired: onResume here and onPause below, for each visible
		// period.
		StatService.onResume(this);// 百度统计
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度统计
	}
	
	/*****************          获取验证码倒计时       ******************/
	class TimeCount extends CountDownTimer {
		/**
		 * milliseconds： 表示总的倒计时时间 intervals： 表示时间间隔
		 */
		public TimeCount(long milliseconds, long intervals) {
			super(milliseconds, intervals);
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button so a new code can be requested after the minute ends.
			mine_login_get_num.setText("重新发送");
			mine_login_get_num.setClickable(true);
			mine_login_get_num.setEnabled(true);
			mine_login_get_num.setBackgroundColor(Color.parseColor("#3190e8"));
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Runs on every tick, so the button stays locked for the whole countdown. Integer
			// division truncates the seconds shown: 45500 ms remaining gives "45s重新发送".
			mine_login_get_num.setEnabled(false);
			mine_login_get_num.setBackgroundColor(Color.parseColor("#a3a3a3"));
			mine_login_get_num.setClickable(false);
			mine_login_get_num.setText(millisUntilFinished / 1000 + "s重新发送");
		}
	}
}
