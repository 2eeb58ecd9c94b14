/*
 * onCreate turns the type extra into the method's name, shows that payment is in progress and
 * starts a single request. The request's outcome replaces the status line with success, the
 * server's error, a parse failure or a network failure. A 请登录 error also sends the logout
 * broadcast.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the orders of pay_sn with the method chosen at checkout (extra type: 0 WeChat, 1 Alipay,
 * 2 UnionPay, 3 翼支付) through the shop server's member_payment/pay, and shows its answer.
 */
public class MineOrderPayWebActivity extends Activity {
	/**
	 * Indexed by the type extra, so the order must match the checkout's numbering.
	 */
	static final String[] PAY_NAMES = { "微信支付", "支付宝", "银联", "翼支付" };

	private TextView show2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_pay_web2);
		show2 = (TextView) findViewById(R.id.show2);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String type = getIntent().getStringExtra("type");
		// For example type "1" gives 支付宝; a missing, non-numeric or out-of-range type throws here.
		final String payName = PAY_NAMES[Integer.parseInt(type)];
		show2.setText(payName + ":支付中");
		pay(getIntent().getStringExtra("key"), getIntent().getStringExtra("pay_sn"), payName);
	}

	private void pay(String key, String pay_sn, final String payName) {
		AsyncHttpClient client = new AsyncHttpClient();
		// pay_sn and key go in the URL, and key is sent again as a request parameter.
		String url = WebAdd.webUrl + "?act=member_payment&op=pay&pay_sn=" + pay_sn + "&key=" + key;
		RequestParams params = new RequestParams();
		params.put("key", key);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
					// An error field in datas means the payment failed; its text is shown after
					// the method's name.
					if (listJson.has("error")) {
						String error = listJson.getString("error");
						if (error.equals("请登录")) {
							// Also tells listeners of broadcastLgout that the login is no longer
							// valid.
							LocalBroadcastManager.getInstance(MineOrderPayWebActivity.this)
									.sendBroadcast(new Intent(Broadcast.broadcastLgout));
						}
						show2.setText(payName + ":" + error);
					} else {
						// Success is assumed whenever datas has no error field.
						show2.setText(payName + ":支付成功");
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or has no datas object.
					show2.setText(payName + ":解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Called when the request itself fails.
				show2.setText(payName + ":网络异常");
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
