package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** Stand-in for the Sina Weibo SDK (it can't be had here); Weibo is never installed on this host. */
public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
