/*
 * Holds the action strings that tag broadcast intents, such as broadcastLgout, which the activity
 * screens send through LocalBroadcastManager when the server asks for a login.
 */
package com.telrilio.dxwkj31;

public class Broadcast {
    /**
     * Each value is a distinct action string; a receiver gets an intent only if its filter uses
     * the same string.
     */
    public static String broadcastLogin="android.intent.action.CART_BROADCAST";
    public static String broadcastShopCar="android.intent.action.CART_BROADCAST2";
    public static String broadcastAddress="android.intent.action.CART_BROADCAST3";
    public static String broadcastAddressToBuy="android.intent.action.CART_BROADCAST4";
    public static String broadcastAD1="android.intent.action.CART_BROADCAST5";
    public static String broadcastAD5="android.intent.action.CART_BROADCAST6";
    public static String broadcastADTeChan="android.intent.action.CART_BROADCAST7";
    public static String broadcastLgout="android.intent.action.CART_BROADCAST8";   //统一注销登录
    public static String broadcastPayToCar="android.intent.action.CART_BROADCAST9";
    public static String broadcastSearchToTechan="android.intent.action.CART_BROADCAST10";
    public static String broadcastAdapterToFinish="android.intent.action.CART_BROADCAST11";
    public static String broadcastAdapterToNotify="android.intent.action.CART_BROADCAST12";

}
