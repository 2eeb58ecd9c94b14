package com.baidu.mobstat;

import android.content.Context;

/** Stand-in for Baidu's statistics SDK, which can't be had here: it records nothing. */
public class StatService {
    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void onPageStart(Context context, String page) {}

    public static void onPageEnd(Context context, String page) {}
}
