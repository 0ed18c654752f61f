package com.netease.mpay.oversea.widget.log;

import android.util.Log;

/**
 * Stand-in for the account SDK's error log (not rebuilt): it writes to logcat.
 */
public class ErrorLogger {

    private static final String TAG = "MpayOversea";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }
}
