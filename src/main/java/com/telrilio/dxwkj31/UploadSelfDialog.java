/*
 * Shows a dialog in the MyDialog style built from two image views, and tapping outside it does not
 * close it. Tapping the top image calls the no listener and tapping the bottom image calls the yes
 * listener, each only if one is set. The listeners are read at click time, so they may be set
 * before or after the dialog is shown.
 */
package com.telrilio.dxwkj31;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UploadSelfDialog extends Dialog {

	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;

	private String titleStr;

	private String messageStr;

	/**
	 * Labels stored by the two-argument setters; a null label keeps the previous one.
	 */
	private String yesStr, noStr;

	private Button yes, no;
	private TextView titleTv;
	private ImageView imageViewTop, imageViewBo;
	private TextView messageTv;

	public void setYesOnclickListener(String str,
			onYesOnclickListener onYesOnclickListener) {
		if (str != null) {
			yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}

	public void setNoOnclickListener(String str,
			onNoOnclickListener onNoOnclickListener) {
		if (str != null) {
			noStr = str;
		}
		this.noOnclickListener = onNoOnclickListener;
	}

	public void setNoOnclickListener(onNoOnclickListener onNoOnclickListener) {
		this.noOnclickListener = onNoOnclickListener;
	}

	public void setYesOnclickListener(onYesOnclickListener onYesOnclickListener) {
		this.yesOnclickListener = onYesOnclickListener;
	}

	public UploadSelfDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	/**
	 * setContentView must come before initView, which looks up the images, and initView before
	 * initEvent, which attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuploaddialog);

		setCanceledOnTouchOutside(false);

		initView();
		initData();
		initEvent();

	}

	private void initEvent() {
		// Neither handler dismisses the dialog; closing it is left to the listener or the back
		// key.
		imageViewTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (noOnclickListener != null) {
					noOnclickListener.onNoClick();
				}
			}
		});
		imageViewBo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
				}
			}
		});
	}

	private void initData() {

	}

	private void initView() {
		imageViewTop = (ImageView) findViewById(R.id.imageview_top);
		imageViewBo = (ImageView) findViewById(R.id.imageview_bo);
	}

	public void setTitle(String title) {
	}

	public void setMessage(String message) {
	}

	public interface onYesOnclickListener {
		public void onYesClick();
	}

	public interface onNoOnclickListener {
		public void onNoClick();
	}
}
