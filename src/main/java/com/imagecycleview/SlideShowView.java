/*
 * Each view makes one 140dp ImageView and asks the server for its ad list as soon as it is built.
 * Only entries whose ad_code equals the view's own code are kept. When the answer or a failure
 * arrives, announce broadcasts whether any were kept and, if so, shows the first and starts the
 * cycle. The cycle, the tap handler and show share the banners list and the current index.
 * Subclasses pass only a different ad code and broadcast action, and detaching the view stops the
 * cycle.
 */
package com.imagecycleview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrilio.dxwkj31.ADWebActivity;
import com.telrilio.dxwkj31.Broadcast;
import com.telrilio.dxwkj31.HuodongActivity;
import com.telrilio.dxwkj31.HuodongmubanActivity;
import com.telrilio.dxwkj31.NvshengActivity;
import com.telrilio.dxwkj31.QianggouActivity;
import com.telrilio.dxwkj31.R;
import com.telrilio.dxwkj31.SanyuesanActivity;
import com.telrilio.dxwkj31.TuangouActivity;
import com.telrilio.dxwkj31.WebAdd;
import com.telrilio.dxwkj31.YouhuiDetailActivity;
import com.telrilio.dxwkj31.YuanxiaoActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab's banner carousel. It loads its banners from the shop server's ad list, shows them
 * one after another every few seconds, opens a banner's page or link on a tap, and tells the tab
 * through a local broadcast (extra type "1") that it has banners to show, or (type "0") that it has none.
 */
public class SlideShowView extends FrameLayout {
	/**
	 * Delay in milliseconds both before the first change of banner and between later changes.
	 */
	private static final int CYCLE_MILLIS = 4000;
	/** The pages a banner of ad_type "2" to "9" opens; a banner of any other ad_type opens its link. */
	private static final Class<?>[] PAGES = { HuodongActivity.class, QianggouActivity.class, TuangouActivity.class,
			NvshengActivity.class, SanyuesanActivity.class, YuanxiaoActivity.class, HuodongmubanActivity.class,
			YouhuiDetailActivity.class };

	/**
	 * Sent as the ad_code request parameter and used again to filter the answer; "3" unless a
	 * subclass passes its own.
	 */
	private final String adCode;
	/**
	 * Action of the local broadcast that announce sends.
	 */
	private final String action;
	private final ImageView image;
	/**
	 * Filled only by load's success callback, so it is empty until the answer arrives; the tap
	 * handler checks for that.
	 */
	private final List<JSONObject> banners = new ArrayList<JSONObject>();
	/**
	 * Index of the banner on screen, written only by show and read by the tap handler and the
	 * cycle.
	 */
	private int current;
	/**
	 * Shows icon_empty while loading or when a banner has no image URL, icon_error when loading
	 * fails, and caches images in memory and on disc.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_empty).showImageForEmptyUri(R.drawable.icon_empty)
			.showImageOnFail(R.drawable.icon_error).cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Advances one banner and re-posts itself; with 3 banners and current 2, (2 + 1) % 3 = 0 wraps
	 * back to the first. It is only posted when there are at least two banners, so the modulo
	 * never sees zero.
	 */
	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			show((current + 1) % banners.size());
			postDelayed(this, CYCLE_MILLIS);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, "3", Broadcast.broadcastAD1);
	}

	protected SlideShowView(Context context, AttributeSet attrs, String adCode, String action) {
		super(context, attrs);
		this.adCode = adCode;
		this.action = action;
		// The image's height is 140 density-independent pixels converted to pixels, e.g. 280 px at
		// density 2.0.
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (140 * getResources().getDisplayMetrics().density)));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!banners.isEmpty()) {
					JSONObject banner = banners.get(current);
					String type = banner.optString("ad_type");
					Intent intent;
					// The pattern must match the whole string, so only a single digit from 2 to 9
					// picks a page; "1", "10" or an empty type opens the link instead. For example
					// '2' - '2' = 0 picks HuodongActivity, and '9' - '2' = 7 picks the last of the
					// eight pages.
					if (type.matches("[2-9]")) {
						// each page reads the extras it needs: the title, the header image, a template or bundle id
						intent = new Intent(getContext(), PAGES[type.charAt(0) - '2']);
						// The same ad_name goes out under two keys, and ad_url goes out as gc_id.
						intent.putExtra("techanChandi", banner.optString("ad_name"));
						intent.putExtra("techanName", banner.optString("ad_name"));
						intent.putExtra("img", banner.optString("ad_img"));
						intent.putExtra("gc_id", banner.optString("ad_url"));
					} else {
						// The web page gets the banner's name as its header and ad_url as the
						// address to load.
						intent = new Intent(getContext(), ADWebActivity.class);
						intent.putExtra("title", banner.optString("ad_name"));
						intent.putExtra("url", banner.optString("ad_url"));
					}
					getContext().startActivity(intent);
				}
			}
		});
		// Loading starts in the constructor, so each view instance makes one request.
		load();
	}

	private void load() {
		RequestParams params = new RequestParams();
		params.put("ad_code", adCode);
		new AsyncHttpClient().get(WebAdd.webUrl + "?act=index&op=getAdList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Expects {"datas": {"ad_list": [...]}}; a body without datas throws and ends
					// in the catch.
					JSONObject listJson = new JSONObject(new String(responseBody)).getJSONObject("datas");
					if (listJson.has("ad_list")) {
						JSONArray list = listJson.getJSONArray("ad_list");
						for (int i = 0; i < list.length(); i++) {
							// Any entry without ad_code also throws, and the catch then drops the
							// entries already kept.
							if (list.getJSONObject(i).getString("ad_code").equals(adCode)) {
								banners.add(list.getJSONObject(i));
							}
						}
					}
				} catch (JSONException e) {
					// A half-read list is discarded, so announce reports "0" rather than showing
					// some of the banners.
					banners.clear();
				}
				// Runs whether parsing worked or not, so the tab always hears back.
				announce();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The list is still empty here, so the broadcast carries "0".
				announce();
			}
		});
	}

	private void announce() {
		Intent intent = new Intent(action);
		intent.putExtra("type", banners.isEmpty() ? "0" : "1");
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		if (!banners.isEmpty()) {
			// The first banner appears at once; the cycle is posted only when there is more than
			// one banner to rotate.
			show(0);
			if (banners.size() > 1) {
				postDelayed(cycle, CYCLE_MILLIS);
			}
		}
	}

	private void show(int index) {
		current = index;
		// current is set before the image starts loading, so a tap during the load opens the
		// banner being shown.
		ImageLoader.getInstance().displayImage(banners.get(index).optString("ad_img"), image, options);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending cycle; without this it would keep re-posting itself after the view
		// leaves the window.
		removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}
}
