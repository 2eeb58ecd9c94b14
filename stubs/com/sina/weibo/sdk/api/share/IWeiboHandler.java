package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK (it can't be had here); Weibo is never installed on this host. */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
