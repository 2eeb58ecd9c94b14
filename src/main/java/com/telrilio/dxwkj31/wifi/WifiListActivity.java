/*
 * Lists the SSIDs in the Wi-Fi scan results that the system WifiManager holds when the screen is
 * created, one plain text row each. Nothing here starts a scan or refreshes the list later. The
 * back image finishes the screen, and onResume and onPause report the screen to StatService.
 */
package com.telrilio.dxwkj31.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.telrilio.dxwkj31.R;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi networks that the device's WifiManager reports. */
public class WifiListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_list);
		ImageView back_text = (ImageView) findViewById(R.id.techan_back);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<String> names = new ArrayList<String>();
		// Each result is one access point, so a network seen through several shows once for each,
		// and an empty result gives an empty list.
		for (ScanResult result : wifiManager.getScanResults()) {
			names.add(result.SSID);
		}
		ListView wifi_listview = (ListView) findViewById(R.id.wifi_listview);
		wifi_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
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
