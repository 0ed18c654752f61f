package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

/** The GM bridge's log: debug lines only when isDebug is set, warnings always. */
public class NgLog {
    /**
     * Off by default, and static, so one switch covers every tag.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
