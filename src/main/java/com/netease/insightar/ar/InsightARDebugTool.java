/*
 * Static entry points that start and stop native recording of running data and fetch a native
 * debug string. They keep no Java-side state, so every call goes straight to the native library.
 */
package com.netease.insightar.ar;

/**
 * insightar debug tool
 */
public class InsightARDebugTool {

    /**
     * 开启数据记录
     */
    public static void recordRunningData() {
        recordRunningDataNative();
    }

    /**
     * 关闭数据记录
     */
    public static void stopRecord() {
        stopRecordNative();
    }

    public static String getDebugInfoString() {
        return getDebugInfoStringNative();
    }

    private static native void recordRunningDataNative();

    private static native void stopRecordNative();


    private static native String getDebugInfoStringNative();
}
