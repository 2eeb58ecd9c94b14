package com.telrilio.dxwkj31;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.regex.Pattern;

public class Utility {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** Sets the grid's height to hold all its rows, for a grid inside a ScrollView. */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			height += measure(adapter.getView(i, null, gridView), 0);
		}
		setHeight(gridView, height);
	}

	/** Sets the list's height to hold all its rows, for a list inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListHeight(listView, 0);
	}

	/**
	 * As setListViewHeightBasedOnChildren, but measures each row at the list's own width once it
	 * has one, so rows whose text wraps are given their full height.
	 */
	public static void setListViewHeightBasedOnChildrenchange(ListView listView) {
		int width = listView.getWidth();
		setListHeight(listView, width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST) : 0);
	}

	private static void setListHeight(ListView listView, int widthSpec) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			height += measure(adapter.getView(i, null, listView), widthSpec);
		}
		setHeight(listView, height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
	}

	private static int measure(View item, int widthSpec) {
		if (item.getLayoutParams() == null) {
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
