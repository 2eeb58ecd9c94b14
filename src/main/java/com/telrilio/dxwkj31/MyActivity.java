package com.telrilio.dxwkj31;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

/**
 * The main screen: one BaseFragment per title of BaseFragment.titles, switched from the tab bar at
 * the bottom. The home tab shows first. BaseFragment reads the login key and loads a tab's data
 * when it makes the tab's view, so the tabs not chosen are detached and the chosen one is made anew.
 */
public class MyActivity extends FragmentActivity {
	private BaseFragment[] fragments = new BaseFragment[BaseFragment.titles.length];
	private TextView[] tabs = new TextView[BaseFragment.titles.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		LinearLayout tab_bar = (LinearLayout) findViewById(R.id.tab_bar);
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			String title = BaseFragment.titles[i];
			// A fragment the system recreated has lost its title: it is found by its tag.
			fragments[i] = (BaseFragment) fm.findFragmentByTag(title);
			if (fragments[i] == null) {
				fragments[i] = new BaseFragment();
			}
			fragments[i].setTitle(title);
			fragments[i].setIconId(R.drawable.tab_icon);
			tabs[i] = new TextView(this);
			tabs[i].setText(title);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, fragments[i].getIconId(), 0, 0);
			tabs[i].setSelected(fragments[i].isAdded() && !fragments[i].isDetached());
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			tab_bar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (savedInstanceState == null) {
			select(0);
		}
	}

	private void select(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index && fragments[i].isDetached()) {
				transaction.attach(fragments[i]);
			} else if (i == index && !fragments[i].isAdded()) {
				transaction.add(R.id.tab_content, fragments[i], BaseFragment.titles[i]);
			} else if (i != index && fragments[i].isAdded()) {
				transaction.detach(fragments[i]);
			}
			tabs[i].setSelected(i == index);
		}
		transaction.commit();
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
