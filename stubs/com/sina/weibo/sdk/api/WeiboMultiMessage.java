package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK (it can't be had here); Weibo is never installed on this host. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
