/*
 * Callback pair notified when network connectivity is gained or lost.
 */
package com.telrilio.dxwkj31.wifi.view;

/**
 * <p>Description:网络状态改变回调</p>
 *
 */
public interface OnNetworkChangeListener {

    void onNetWorkConnect();

    void onNetWorkDisConnect();
}
