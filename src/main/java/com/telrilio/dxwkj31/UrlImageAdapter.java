package com.telrilio.dxwkj31;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/** A SimpleAdapter whose image values are URLs, loaded with Universal Image Loader. */
class UrlImageAdapter extends SimpleAdapter {
	/** The app's usual options: a placeholder while loading or without a URL, another on failure. */
	static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_empty).showImageForEmptyUri(R.drawable.icon_empty)
			.showImageOnFail(R.drawable.icon_error).cacheInMemory(true).cacheOnDisc(true).build();

	UrlImageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		ImageLoader.getInstance().displayImage(value, v, OPTIONS);
	}
}
