/*
 * Runs a two-step phone sign-up. First the user requests an SMS code for a mobile number and types
 * it in. Then the user sets a password, which is hashed and posted together with that code.
 * phone_num is filled only when the server confirms it sent a code, and the Next button compares
 * the typed number against it before it shows the password panel. On a successful register reply
 * the returned key is stored in the local userkey table, four voucher claims are fired, a login
 * broadcast goes out, the username and Wi-Fi MAC are posted as JSON to a second endpoint, and the
 * activity finishes.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MineRegisterActivity extends Activity {
	
	/**
	 * Kept as a field rather than a local because the TimeCount callbacks must reach this button
	 * long after initViews has returned.
	 */
	Button mine_login_get_num; 
	private TimeCount time;//倒计时对象
	/**
	 * phone_num is the mobile number echoed back by the smscode endpoint and stays empty until a
	 * send succeeds; message_code is the code the user typed, captured when Next passes its check.
	 */
	private String phone_num,message_code;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_register);
        
        initViews();
        initData();
    }

	private void initData() {
		phone_num = "";
		message_code = "";
	}

	private void initViews() {
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		final LinearLayout top = (LinearLayout) findViewById(R.id.top);
		final LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
		final EditText mine_login_name = (EditText) findViewById(R.id.mine_login_name);
		final EditText mine_login_psw = (EditText) findViewById(R.id.mine_login_psw);
		final EditText mine_login_psws = (EditText) findViewById(R.id.mine_login_psws);
		final EditText mine_login_psws2 = (EditText) findViewById(R.id.mine_login_psws2);
		Button mine_login_re = (Button) findViewById(R.id.mine_login_re);
		Button next = (Button) findViewById(R.id.mine_login_bt);
		mine_login_get_num = (Button) findViewById(R.id.mine_login_get_num);
		
		// Only the top panel (phone number and code) is visible at first; the bottom panel
		// (password fields) is revealed by the Next button.
		bottom.setVisibility(View.GONE);
		back_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MineRegisterActivity.this.finish();
			}
		});
		
		mine_login_re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both password fields must be non-empty before they are compared; the first
				// password field mine_login_psw is reused as the SMS code input, so only psws and
				// psws2 are passwords here.
				if(mine_login_psws.getText().toString().length()>0&&mine_login_psws2.getText().toString().length()>0){
					if(!mine_login_psws.getText().toString().equals(mine_login_psws2.getText().toString())){
						Toast.makeText(MineRegisterActivity.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
					}else{
						// The phone number doubles as the username, and the password is hashed
						// twice: MD5 of (MD5(password) followed by the phone number). For password
						// "abc" and phone "13800000000", the 32-character hash of "abc" is joined
						// with the phone and hashed again. The name field is read at this moment,
						// so the sent username is whatever it holds now.
						register(mine_login_name.getText().toString(),  
								Md5.get32MD5(Md5.get32MD5(mine_login_psws.getText().toString())+mine_login_name.getText().toString()), "android");
					}
				}else{
					Toast.makeText(MineRegisterActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// 60000 ms in total, ticking every 1000 ms; onTick divides by 1000 with truncation, so
		// 59999 ms remaining displays as "59s".
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		mine_login_get_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only numbers accepted by Utility.isMobileNO are sent; the countdown is not
				// started here but only after the server confirms the send.
				if(Utility.isMobileNO(mine_login_name.getText().toString())){
					sendSmsCode(mine_login_name.getText().toString());
				}else{
					Toast.makeText(MineRegisterActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mine_login_name.getText().toString().length()>0&&mine_login_psw.getText().toString().length()>0){
					// The typed number must equal the one the server confirmed, so editing the
					// number after requesting a code blocks Next; the code itself is not checked
					// locally and goes to the server with register.
					if(mine_login_name.getText().toString().equals(phone_num)){
						message_code = mine_login_psw.getText().toString();//验证码随注册一起交服务器校验
						top.setVisibility(View.GONE);
						bottom.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(MineRegisterActivity.this, "请输入正确的手机号和验证码", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(MineRegisterActivity.this, "请输入手机号或验证码", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	public void sendSmsCode(final String phone) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = WebAdd.webUrl+"?act=login&op=smscode";
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Any other status reaching onSuccess is ignored without feedback.
                if(statusCode == 200){
                    try {
                        String responseStr = new String(responseBody);
                        JSONObject jo = new JSONObject(responseStr);
                        JSONObject listJson;
                        listJson = jo.getJSONObject("datas");
						// Replies carry a "datas" object holding either an "error" string or the
						// confirmed "mobile"; a missing "datas" throws JSONException and shows the
						// generic failure toast.
						if(listJson.has("error")) {
							// This exact error text is answered with a logout broadcast instead of
							// a toast.
							if (listJson.getString("error").equals("请登录")) {
								Intent intent2 = new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(MineRegisterActivity.this).sendBroadcast(intent2);
							} else {

								Toast.makeText(MineRegisterActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						}else if(listJson.has("mobile")){
                        	// Starting the timer here disables the send button for 60 seconds only
                        	// after a confirmed send.
                        	time.start();
							phone_num = listJson.getString("mobile");

						}else{
							Toast.makeText(MineRegisterActivity.this, "发送失败,请重试", Toast.LENGTH_SHORT).show();
						}
                    } catch (JSONException e) {
                        Toast.makeText(MineRegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(MineRegisterActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
            }
        });
    }

	/**
	 * 注册
	 */
	public void register(final String userName, String userPass, String appclient) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl+"?act=login&op=register";
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", userPass);
		// The same hash is sent as both password and confirmation because the two entries were
		// already compared on the client.
		params.put("password_confirm", userPass);
		params.put("mobile", userName);
		// Sends the code captured by the Next button; it is still the empty string from initData
		// if Next never passed.
		params.put("code", message_code);
		params.put("client", appclient);
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					if(statusCode == 200){
						String responseStr = new String(responseBody);
						JSONObject jo = new JSONObject(responseStr);
						JSONObject listJson;
						listJson = jo.getJSONObject("datas");
						if(listJson.has("error")){
							if(listJson.getString("error").equals("请登录")){
								Intent intent2= new Intent(Broadcast.broadcastLgout);
								LocalBroadcastManager.getInstance(MineRegisterActivity.this).sendBroadcast(intent2);
							}else{

								Toast.makeText(MineRegisterActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						}else if(listJson.has("key")){
							Toast.makeText(MineRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							ContentValues values = new ContentValues();
							// The row always uses id 1 and is deleted before being inserted, so
							// the table keeps one current user in that slot and an older session
							// is replaced.
							values.put("id", 1);
							values.put("username", listJson.getString("username"));
							values.put("key", listJson.getString("key"));
							DatabaseHelper dbHelper = new DatabaseHelper(MineRegisterActivity.this, "xw_lxs");
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.delete("userkey","id=?", new String[]{"1"});
							db.insert("userkey", null, values); // 插入数据
							dbHelper.close();
							// Each voucher claim is a separate asynchronous request with the same
							// key; their toasts may arrive after this activity has finished.
							lingqudaijinquan(listJson.getString("key"),13);
							lingqudaijinquan(listJson.getString("key"),14);
							lingqudaijinquan(listJson.getString("key"),15);
							lingqudaijinquan(listJson.getString("key"),16);
							Intent intent = new Intent(Broadcast.broadcastLogin);
							intent.putExtra("type", "1");
							LocalBroadcastManager.getInstance(MineRegisterActivity.this).sendBroadcast(intent);
                            /**
                             * 添加以后自动把user注册到同步平台
                             */
                            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							String macStr;
                            // getMacAddress can return null, in which case the literal text "null"
                            // is sent as the mac value.
                            if(wifiInfo.getMacAddress()!=null){
                                macStr=wifiInfo.getMacAddress();
                            }else{
                                macStr="null";
                            }
                            try {
                                JSONObject head = new JSONObject();
                                head.put("userCode",listJson.getString("username"));
                                head.put("mac",macStr);
                                // A JSONException while building the body is swallowed, so finish
                                // below still runs.
                                httpUrlJsonQry(WebAdd.openUrl + "regist",head);
                            }catch (org.json.JSONException e){

                            }
							// Finishing right after queuing the requests does not cancel them;
							// their handlers still run and toast with this activity as context.
							MineRegisterActivity.this.finish();
						}else{
							Toast.makeText(MineRegisterActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MineRegisterActivity.this, "解析失败", Toast.LENGTH_SHORT).show();;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(MineRegisterActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 倒计时
	 *
	 */
	class TimeCount extends CountDownTimer { 
		public TimeCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			mine_login_get_num.setText("重新发送");
			mine_login_get_num.setClickable(true);
			mine_login_get_num.setEnabled(true);
			mine_login_get_num.setBackgroundColor(Color.parseColor("#3190e8"));
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			mine_login_get_num.setEnabled(false);
			mine_login_get_num.setBackgroundColor(Color.parseColor("#a3a3a3"));
			mine_login_get_num.setClickable(false);
			mine_login_get_num.setText(millisUntilFinished /1000+"s重新发送");
		}
	}
	@Override
	public void onResume() { 
	    super.onResume();
	    StatService.onResume(this);
	}


	@Override
	public void onPause() { 
	    super.onPause();
	    StatService.onPause(this);
	}

	/**
	 * Posts the object as a raw UTF-8 JSON body rather than form parameters. The reply's "ret"
	 * value is mapped to a toast: "0" success, "1" empty username, "2" user exists, "-1" error.
	 * Any other value, a parse failure, or a network failure shows nothing to the user.
	 */
	public void httpUrlJsonQry(String url, JSONObject jsonObject){
		AsyncHttpClient client = new AsyncHttpClient();
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));

					// get(...).toString() makes a numeric ret and a string ret compare the same
					// way as text.
					String retflag=jo.get("ret").toString();
					if(retflag.equals("0")){
						Toast.makeText(MineRegisterActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
					}else if(retflag.equals("1")){
						Toast.makeText(MineRegisterActivity.this,"用户名不能为空",Toast.LENGTH_SHORT).show();
					}else if(retflag.equals("2")){
						Toast.makeText(MineRegisterActivity.this,"用户已存在",Toast.LENGTH_SHORT).show();
					}else if(retflag.equals("-1")){
						Toast.makeText(MineRegisterActivity.this,"异常信息",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Claims one voucher for the account identified by key, which travels in the query string,
	 * while voucher_id and use_point 0 go as form fields. The reply is shown as either its "error"
	 * or its "msg" text.
	 */
	private void lingqudaijinquan(String key, int potid) {


		AsyncHttpClient client = new AsyncHttpClient();
		String url = WebAdd.webUrl+"?act=member_voucher&op=voucher_get&key="+key;
		RequestParams params = new RequestParams();
		params.put("voucher_id", potid);
		params.put("use_point", 0);
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					String responseStr = new String(responseBody);
					JSONObject jo = new JSONObject(responseStr);
					JSONObject listJson;
					listJson = jo.getJSONObject("datas");
					if(listJson.has("error")){
						if(listJson.getString("error").equals("请登录")){
							Intent intent2= new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(MineRegisterActivity.this).sendBroadcast(intent2);
						}else{

							Toast.makeText(MineRegisterActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}else if(listJson.has("msg")){

						Toast.makeText(MineRegisterActivity.this, listJson.getString("msg"), Toast.LENGTH_SHORT).show();

					}else{
						Toast.makeText(MineRegisterActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(MineRegisterActivity.this, "解析失败", Toast.LENGTH_SHORT).show();;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(MineRegisterActivity.this,"网络异常",Toast.LENGTH_LONG).show();
			}
		});
	}
}
