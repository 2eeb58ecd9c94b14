package com.tencent.tauth;

/** Stand-in for the QQ connect SDK's result listener (the SDK can't be had here). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
