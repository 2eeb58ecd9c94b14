package com.telrilio.dxwkj31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. It shows one image fetched from the server, then hands over to MyActivity about
 * three seconds after creation, or after it comes back to the front if it was left before that.
 */
public class MainAPPActivity extends Activity {
    ImageView imageView;
    // The hand-over timer: cancelled when the splash is left, started again when it comes back.
    Timer timer;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.activity_app_main);
        initViews();

	};
    private void initViews() {
        imageView = (ImageView) findViewById(R.id.imagemainapp);
        // One drawable covers loading, an empty URL and a failed load, so the view is never blank.
        // The result is cached in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.index_new)
                .showImageForEmptyUri(R.drawable.index_new)
                .showImageOnFail(R.drawable.index_new).cacheInMemory(true)
                .cacheOnDisc(true).build();
        AsyncHttpClient xinpinclient = new AsyncHttpClient();
        String xinpinurl = WebAdd.webUrl + "?act=index&op=getSpadList";
        RequestParams xinpinparams = new RequestParams();
        // The server is asked for entries with spad_code "K". Each entry's code is checked again
        // in the loop below.
        xinpinparams.put("spad_code", "K");
        xinpinclient.post(xinpinurl, xinpinparams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            JSONObject dataJson = new JSONObject(new String(
                                    responseBody));
                            JSONObject listJson = dataJson
                                    .getJSONObject("datas");
                            // If "datas" carries an "error" key, nothing is shown and no message
                            // appears, so the stub image stays.
                            if (!listJson.has("error")) {
                                if (listJson.has("spad_num")) {
                                    // The gate tests "spad_num" but the list itself is read from
                                    // "spad_list". If that key is absent, JSONException is thrown
                                    // and the parse-failure toast is shown.
                                    JSONArray jsonArray = listJson
                                            .getJSONArray("spad_list");
                                    if (jsonArray.length() != 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray
                                                    .getJSONObject(i);
                                            // Every matching entry is loaded into the same view,
                                            // so the last match in the list is the one that
                                            // remains.
                                            if (jsonObject.getString("spad_code").equals("K")) {
                                                // With org.json, getString throws when a key is
                                                // absent. Any entry lacking one of these keys ends
                                                // the loop through the catch below.
                                                jsonObject
                                                        .getString("id");
                                                jsonObject
                                                        .getString("spad_title");
                                                jsonObject
                                                        .getString("spad_order");
                                                String ad_img = jsonObject
                                                        .getString("spad_img");
                                                jsonObject
                                                        .getString("spad_url");
                                                jsonObject
                                                        .getString("spad_id");
                                                jsonObject
                                                        .getString("spad_name");
                                                jsonObject
                                                        .getString("spad_price");
                                                // If the image loader throws, the exception is
                                                // swallowed and the stub image stays.
                                                try {
                                                    ImageLoader.getInstance()
                                                            .displayImage(
                                                                    ad_img,
                                                                    imageView,
                                                                    options);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(MainAPPActivity.this,
                                            "解析失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            Toast.makeText(MainAPPActivity.this, "解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                        Toast.makeText(MainAPPActivity.this, "网络异常",
                                Toast.LENGTH_LONG).show();
                    }
                });
        // The countdown starts as soon as the request is queued. Navigation does not wait for the
        // response.
        getHomeActivity();
    }

    private void getHomeActivity() {
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // run() executes on the Timer's own thread 3000 ms after scheduling.
                Intent intent = new Intent(MainAPPActivity.this,MyActivity.class);
                startActivity(intent);
                // This replaces the default transition with a fade. It takes effect because it
                // directly follows startActivity.
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // Finishing removes the splash from the back stack, so Back from MyActivity does
                // not return here.
                finish();
            }
        };
        timer.schedule(task, 3000);
    }

	@Override
	public void onResume() {
		super.onResume();
		// StatService needs onResume and onPause calls paired for each activity so page time is
		// recorded.
		StatService.onResume(MainAPPActivity.this);
		if (timer == null) {
			getHomeActivity();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(MainAPPActivity.this);
		timer.cancel();
		timer = null;
	}
}
