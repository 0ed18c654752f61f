package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * The plug-ins' shared worker thread, started on first use.
 */
public class HandlerThreadUtil {
    private static HandlerThread workerThread;

    public static synchronized HandlerThread getWorkerThread() {
        // Synchronized so two first calls start only one thread. A thread that has quit is
        // replaced, so callers should fetch it again instead of caching it.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("unisdk-worker");
            workerThread.start();
        }
        return workerThread;
    }
}
