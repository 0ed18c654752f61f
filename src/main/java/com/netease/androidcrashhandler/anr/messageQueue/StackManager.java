/*
 * Each start call launches its own daemon thread that writes the newest stack and its wall-clock
 * time into two volatile fields, which the getters read from any thread; the fields hold only the
 * latest sample.
 */
package com.netease.androidcrashhandler.anr.messageQueue;

import android.os.Looper;

/**
 * Samples the main thread's stack every STACK_TIMEOUT_TIME ms, so that any message running longer
 * than that has a sample taken inside it.
 */
public class StackManager {
    private static StackManager sStackManager;
    private volatile String mStackInfo;
    private volatile long mStackInfoUpdateTime;

    public static StackManager getInstance() {
        if (sStackManager == null) {
            sStackManager = new StackManager();
        }
        return sStackManager;
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The first sample comes one interval after start, so until then
                        // getStackInfo returns null and the time is 0.
                        Thread.sleep(LooperMessageLoggingManager.STACK_TIMEOUT_TIME);
                        StringBuilder stack = new StringBuilder();
                        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                            stack.append(element).append('\n');
                        }
                        mStackInfo = stack.toString();
                        // Wall-clock time, not the uptime clock, so compare it only with
                        // System.currentTimeMillis.
                        mStackInfoUpdateTime = System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        });
        thread.setName("StackManagerThread");
        // A daemon, so this endless loop does not hold the process open.
        thread.setDaemon(true);
        thread.start();
    }

    public String getStackInfo() {
        return mStackInfo;
    }

    public long getStackInfoUpdateTime() {
        return mStackInfoUpdateTime;
    }
}
