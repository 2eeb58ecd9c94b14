/*
 * Shows the static rules layout and closes when the back image is tapped. It also reports resumes
 * and pauses to the Baidu statistics library.
 */
package com.telrilio.dxwkj31;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;

/** The group-buy (拼团) rules: a static page. */
public class PintuanRulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pintuan_rules);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity returns to the screen that opened it.
				finish();
			}
		});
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
