package com.imagecycleview;

import android.content.Context;
import android.util.AttributeSet;

import com.telrilio.dxwkj31.Broadcast;

/** The 出行 tab's banner carousel: as SlideShowView, with its own ads and broadcast. */
public class HuodongSlideShowView extends SlideShowView {

	public HuodongSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs, "4", Broadcast.broadcastAD5);
	}
}
