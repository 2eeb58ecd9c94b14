package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the Sina Weibo SDK (it can't be had here); Weibo is never installed on this host. */
public class WeiboShareSDK {
    /**
     * Registration and sending always return false in this stub, while the real SDK hands them to
     * the Weibo client.
     */
    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return false;
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(BaseResponse.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(BaseResponse.EXTRA_ERR_CODE, -1);
                response.errMsg = intent.getStringExtra(BaseResponse.EXTRA_ERR_MSG);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
