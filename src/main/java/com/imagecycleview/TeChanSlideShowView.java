package com.imagecycleview;

import android.content.Context;
import android.util.AttributeSet;

import com.telrilio.dxwkj31.Broadcast;

/** The 特产 tab's banner carousel: as SlideShowView, with its own ads and broadcast. */
public class TeChanSlideShowView extends SlideShowView {

	public TeChanSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs, "6", Broadcast.broadcastADTeChan);
	}
}
