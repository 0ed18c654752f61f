package com.netease.androidcrashhandler.anr;

/**
 * An ANR: the main thread's stack at the moment the watch found it blocked.
 */
public class ANRError extends Error {

    public ANRError(Thread mainThread) {
        super("Application Not Responding: " + mainThread.getName() + " is blocked");
        // The trace is the main thread's, not that of the thread that built the error.
        setStackTrace(mainThread.getStackTrace());
    }
}
