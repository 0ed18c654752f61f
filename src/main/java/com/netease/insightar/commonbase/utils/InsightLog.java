/*
 * Wraps android.util.Log with a shared prefix, a global on/off switch and a minimum level: a call
 * prints only when its level constant is at least the current level. The level starts at
 * LEVEL_VERBOSE (2), so every message prints until setLevel raises it.
 */
package com.netease.insightar.commonbase.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class InsightLog {
    public static final int ASSERT = 7;
    private static final int LEVEL_INFO = 4;
    private static final int LEVEL_DEBUG = 3;
    private static final int LEVEL_VERBOSE = 2;
    private static final int LEVEL_WARN = 5;
    private static final int LEVEL_ERROR = 6;
    private static final String logTag = "InsightLog";
    private static final String LOG_PREFIX = " -ar- java - ";
    private static int level = LEVEL_VERBOSE;
    private static boolean enabled = true;

    public static void d(String logTag, String msg) {
        if (!enabled)
            return;
        // d writes with Log.i, so debug messages appear at Android's info priority.
        if (LEVEL_DEBUG >= level) {
            Log.i(logTag, LOG_PREFIX + msg);
        }
    }

    // errors are logged even when logging is disabled
    public static void e(String logTag, String msg) {
        if (LEVEL_ERROR >= level) {
            Log.e(logTag, LOG_PREFIX + msg);
        }
    }

    public static void enableLog(boolean enabled_)
    {
        InsightLog.enabled = enabled_;
    }

    public static void i(String logTag, String msg) {
        if (!enabled)
            return;
        if (LEVEL_INFO >= level) {
            Log.i(logTag, LOG_PREFIX + msg);
        }
    }

    /**
     * Levels follow the android.util.Log numbering; for example setLevel(5) keeps w and e and
     * hides d and i, and any value above 6 silences e as well.
     */
    public static void setLevel(int l) {
        level = l;
    }

    public static void w(String logTag, String msg) {
        if (!enabled)
            return;

        if (LEVEL_WARN >= level) {
            Log.w(logTag, LOG_PREFIX + msg);
        }
    }
}
