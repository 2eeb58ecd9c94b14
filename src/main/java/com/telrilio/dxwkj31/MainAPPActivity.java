/*
 * Initialises the shared image loader, posts a request for the entries with spad_code K, and loads
 * the image of each matching entry into the splash view, with one bundled drawable as placeholder
 * and fallback. Separately from that request, a Timer started in initViews opens MyActivity with a
 * fade and finishes this screen after 3000 ms. The timer field is the state the lifecycle methods
 * share: onPause cancels and clears it, and onResume starts a new one only when it is clear, so
 * the delay restarts in full after each return.
 */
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
    /**
     * Target of the downloaded image; assigned in initViews before the request is sent, so the
     * response handler always finds it set.
     */
    ImageView imageView;
    // The hand-over timer: cancelled when the splash is left, started again when it comes back.
    Timer timer;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ImageLoader.getInstance() is a process-wide singleton; it has to be initialised here,
		// before initViews can reach displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.activity_app_main);
        initViews();

	};
    private void initViews() {
        imageView = (ImageView) findViewById(R.id.imagemainapp);
        // The same drawable stands in while loading, for a null or empty URL and after a failed
        // download; loaded images are kept both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.index_new)
                .showImageForEmptyUri(R.drawable.index_new)
                .showImageOnFail(R.drawable.index_new).cacheInMemory(true)
                .cacheOnDisc(true).build();
        AsyncHttpClient xinpinclient = new AsyncHttpClient();
        String xinpinurl = WebAdd.webUrl + "?act=index&op=getSpadList";
        RequestParams xinpinparams = new RequestParams();
        // Asks the server only for entries of code K; the loop below checks the same code again on
        // each returned entry.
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
                            // A datas object that holds an error key is ignored without any
                            // message, so the view keeps the stub drawable.
                            if (!listJson.has("error")) {
                                // spad_num only serves as a presence test; the list is read from
                                // spad_list, and if that key is missing getJSONArray throws and
                                // the catch below shows the parse toast.
                                if (listJson.has("spad_num")) {
                                    JSONArray jsonArray = listJson
                                            .getJSONArray("spad_list");
                                    if (jsonArray.length() != 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray
                                                    .getJSONObject(i);
                                            if (jsonObject.getString("spad_code").equals("K")) {
                                                // An entry lacking any of these keys fails the parse.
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
                                                // Exceptions from displayImage are swallowed so that
                                                // one bad entry does not stop the loop over the
                                                // remaining entries.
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
                            // Reached on malformed JSON or any missing key; entries before the
                            // failing one have already started their image loads.
                            Toast.makeText(MainAPPActivity.this, "解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Network or HTTP failures only print the trace and show a toast; the
                        // hand-over scheduled below goes ahead regardless.
                        error.printStackTrace();
                        Toast.makeText(MainAPPActivity.this, "网络异常",
                                Toast.LENGTH_LONG).show();
                    }
                });
        // Called right after the request is queued, not from its callbacks, so the 3000 ms count
        // starts at creation and does not wait for the response or the image.
        getHomeActivity();
    }

    private void getHomeActivity() {
        // onResume relies on this field being non-null after onCreate, so that it does not
        // schedule a second hand-over.
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread once the delay has passed.
                Intent intent = new Intent(MainAPPActivity.this,MyActivity.class);
                startActivity(intent);
                // Placed straight after startActivity so the fade applies to this transition.
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // Finishing removes the splash from the back stack, so Back from MyActivity does
                // not return here.
                finish();
            }
        };
        // One-shot task; a later onResume creates a new Timer rather than reusing this one.
        timer.schedule(task, 3000);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start here and stop in onPause, paired with the lifecycle.
		StatService.onResume(MainAPPActivity.this);
		// After onCreate the timer is already set, so the first resume schedules nothing. Only
		// after onPause has cleared it does a resume start a new full delay: for example, leave at
		// 2 s and come back later, and the hand-over happens 3 s after the return.
		if (timer == null) {
			getHomeActivity();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(MainAPPActivity.this);
		// Cancelling drops the pending task, so leaving before the delay ends never opens
		// MyActivity in the background; setting the field to null is what onResume checks.
		timer.cancel();
		timer = null;
	}
}
