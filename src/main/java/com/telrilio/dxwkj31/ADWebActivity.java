/*
 * Shows the web page whose address is in the url extra, with JavaScript on, and closes when the
 * back image is tapped. The activity reports its resumes and pauses to the Baidu statistics
 * library.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

/** A web page: the extra url, with the extra title in the header. */
public class ADWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_web);
		TextView techan_title = (TextView) findViewById(R.id.techan_title);
		// A missing title extra leaves the header empty.
		techan_title.setText(getIntent().getStringExtra("title"));
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the page follows load inside this WebView instead of
		// being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the statistics library can time the visit.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
