package com.netease.mcount.util;

import android.os.SystemClock;
import android.util.Log;

import com.netease.mcount.ConfigManager;

/**
 * Logging, agent keys and the corrected clock.
 */
public class Logger {

    private static final String TAG = "MCount";

    public static String buildInstanceKey(String appKey, String appSecret) {
        // "|" joins the parts, so "k1" and "s1" give "k1|s1".
        return appKey + "|" + appSecret;
    }

    public static String buildKey(String appKey, String libTag) {
        // Same format, with libTag in the secret's place.
        return buildInstanceKey(appKey, libTag);
    }

    /**
     * Printed only when the agent is in debug mode or was initialized with debug level 1.
     */
    public static void debug(String appKey, String appSecret, String message) {
        ConfigManager config = ConfigManager.getInstance(appKey, appSecret);
        if (config.debugMode || config.debugLevel == 1) {
            Log.d(TAG, "[" + appKey + "] " + message);
        }
    }

    public static void log(String appKey, String libTag, String message) {
        // libTag is not printed.
        Log.i(TAG, "[" + appKey + "] " + message);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The wall time corrected by the server's offset, advanced by the elapsed realtime since the
     * offset was set.
     */
    public static long correctedTime() {
        // elapsedRealtime ignores wall-clock changes. Example: correctedTimeMillis 1,000,000 with
        // base 5,000 gives 1,003,000 when elapsedRealtime reads 8,000.
        return ConfigManager.correctedTimeMillis + SystemClock.elapsedRealtime() - ConfigManager.baseElapsedRealtime;
    }
}
