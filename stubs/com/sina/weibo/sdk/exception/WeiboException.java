package com.sina.weibo.sdk.exception;

/** Stand-in for the Sina Weibo SDK (it can't be had here); Weibo is never installed on this host. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
