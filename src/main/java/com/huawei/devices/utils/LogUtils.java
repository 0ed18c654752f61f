package com.huawei.devices.utils;

import android.util.Log;

/**
 * Log lines of the haptics kit.
 */
public final class LogUtils
{
    /**
     * Both methods pass straight to android.util.Log under the caller's tag.
     */
    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
