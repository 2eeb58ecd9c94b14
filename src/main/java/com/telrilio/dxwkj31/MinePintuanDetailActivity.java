/*
 * Shows one group-buy team: header texts and the image come from the launching intent's extras,
 * and the member list is fetched from the server by team_id. onCreate sets the layout and calls
 * initViews, which binds the extras, wires the back and "more" buttons and posts the member
 * request. On a good reply a new JoinPintuanItemListEditorAdapter is attached to the list view and
 * filled with one map per member. Pause and resume are forwarded to the statistics service.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePintuanDetailActivity extends Activity {
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_pintuan_detail);
		initViews();
		initData();
	}

	private void initViews() {
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MinePintuanDetailActivity.this.finish();

			}
		});
		// All header values are read as String extras under the keys the list adapter's detail
		// button puts in.
		Intent intent = getIntent();
		ImageView imageView = (ImageView) findViewById(R.id.image);
		TextView name = (TextView) findViewById(R.id.name);
		TextView renshu = (TextView) findViewById(R.id.renshu);
		TextView tuangoujia = (TextView) findViewById(R.id.tuangoujia);
		TextView yuanjia = (TextView) findViewById(R.id.yuanjia);
		TextView shengle = (TextView) findViewById(R.id.shengle);
		TextView title = (TextView) findViewById(R.id.title);
		TextView title2 = (TextView) findViewById(R.id.title2);

		name.setText(intent.getStringExtra("name"));
		renshu.setText(intent.getStringExtra("renshu"));
		title.setText(intent.getStringExtra("title"));
		title2.setText(intent.getStringExtra("title2"));
		tuangoujia.setText(intent.getStringExtra("tuangoujia"));
		yuanjia.setText(intent.getStringExtra("yuanjia"));
		shengle.setText(intent.getStringExtra("shengle"));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_empty)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(intent.getStringExtra("image"), imageView, options);
		Button gengduo = (Button) findViewById(R.id.gengduo);
		gengduo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the team list screen without passing any extras.
				Intent intent = new Intent(MinePintuanDetailActivity.this, MinePintuanListActivity.class);
				MinePintuanDetailActivity.this.startActivity(intent);
			}
		});

		//添加数据

		final ListView listView = (ListView) findViewById(R.id.listview);
		AsyncHttpClient client = new AsyncHttpClient();
		String url= WebAdd.webUrl+"?act=groupbuy&op=team_member";
		RequestParams params = new RequestParams();
		// Only team_id is sent; unlike the delete call, this request carries no user key.
		params.put("team_id", intent.getStringExtra("team_id"));
		client.post(url, params, new AsyncHttpResponseHandler() {
			// Same reply shape as other calls here: "datas" holding "error" (logout broadcast for
			// the login-required message, otherwise a toast), "member_list", or neither.
			public void onSuccess(int statusCode, Header[] header, byte[] arg2) {
				String ssr = new String(arg2);
				try {
					JSONObject json = new JSONObject(ssr);
					JSONObject listJson = json.getJSONObject("datas");
					if(listJson.has("error")){
						if(listJson.getString("error").equals("请登录")){
							Intent logoutIntent = new Intent(Broadcast.broadcastLgout);
							LocalBroadcastManager.getInstance(MinePintuanDetailActivity.this).sendBroadcast(logoutIntent);
						}else{
							Toast.makeText(MinePintuanDetailActivity.this, listJson.getString("error"), Toast.LENGTH_SHORT).show();
						}

					}else if(listJson.has("member_list")) {

						List<Map<String, String>> mDataInner = new ArrayList<Map<String, String>>();
						JSONArray jsonArray = listJson.getJSONArray("member_list");

						// A fresh adapter is made and attached on each successful reply, before
						// its data is filled.
						JoinPintuanItemListEditorAdapter joinPintuanItemListEditorAdapter = new JoinPintuanItemListEditorAdapter(MinePintuanDetailActivity.this);
						listView.setAdapter(joinPintuanItemListEditorAdapter);
						mDataInner.clear();
						if (!joinPintuanItemListEditorAdapter.isEmpty()) {
							joinPintuanItemListEditorAdapter.notifyDataSetChanged();
						}
						// Each member becomes a map under lead_name, end_time, lead_avatar and
						// lead_flag, with end_time carrying the member's start_time; any missing
						// field throws JSONException, leaving the attached adapter without data
						// and showing the parse-failure toast.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							String member_name = jsonObject.getString("member_name"); //团长
							String start_time = jsonObject.getString("start_time");//开团时间
							String mem_avatar = jsonObject.getString("mem_avatar");//头像
							Map<String, String> item = new HashMap<String, String>();
							item.put("lead_name", member_name);
							item.put("end_time", start_time);
							item.put("lead_avatar", mem_avatar);
							item.put("lead_flag", jsonObject.getString("lead_flag"));
							mDataInner.add(item);
						}
						// Data is handed over only after every member parsed, then the list is
						// refreshed.
						joinPintuanItemListEditorAdapter.setData(mDataInner);
						joinPintuanItemListEditorAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MinePintuanDetailActivity.this, "解析失败,请重试", Toast.LENGTH_SHORT).show();
					}

				}  catch (JSONException e) {
					Toast.makeText(MinePintuanDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(MinePintuanDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});


	}

	private void initData() {
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume so the statistics service can track time
		// spent on this screen.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在onResume方法中调用
		StatService.onResume(this);
	}
}
