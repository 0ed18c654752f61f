package com.netease.androidcrashhandler.javacrash;

/**
 * Told of each uncaught Java crash and each ANR.
 */
public interface JavaCrashCallBack {
    /**
     * For an uncaught crash, called on the crashing thread before the earlier handler.
     */
    void crashCallBack(Throwable throwable);
}
