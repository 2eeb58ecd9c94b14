package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK (it can't be had here); Weibo is never installed on this host. */
public class BaseResponse {
    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";

    public int errCode;
    public String errMsg;
}
