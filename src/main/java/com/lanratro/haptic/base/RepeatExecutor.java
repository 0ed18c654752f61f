/*
 * Keeps repeat settings under the object lock and runs repeat work on its own HandlerThread.
 * start2 checks and stores its arguments, quits any earlier worker through stop, then posts
 * MSG_REPEAT to a RepeatHandler built with this instance on the new looper.
 */
package com.lanratro.haptic.base;

import android.os.Handler;
import android.os.HandlerThread;

public class RepeatExecutor {
    private static final String THREAD_NAME = "RepeatExecutor";
    static final int MSG_REPEAT = 101;
    static final int MSG_STOP = 102;

    private HandlerThread workerThread;

    Handler handler;
    RepeatListener listener;
    int count, delay, interval;

    /**
     * Defaults to 0xFF, which is 255, the top of the range that configure accepts.
     */
    private int amplitude = 0xFF;
    private int offset = 0;

    public synchronized int getAmplitude() {
        return amplitude;
    }

    public synchronized void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Each argument is checked on its own, and offset is always stored. For example, configure(-1,
     * 300, 5) changes only offset.
     */
    public synchronized void configure(int delay, int amplitude, int offset) {
        if (delay >= 0) {
            this.delay = delay;
        }

        if (amplitude >= 0 && amplitude <= 255) {
            this.amplitude = amplitude;
        }

        this.offset = offset;
    }

    public synchronized void start2(int count, int delay, int interval, RepeatListener listener) {
        // Rejected arguments return silently and leave any running worker untouched.
        if (count < 1 || interval < 0 || listener == null) {
            return;
        }

        try {
            this.count = count;
            this.delay = delay;
            this.interval = interval;
            this.listener = listener;

            // A new worker thread is created on every call, after the previous one is quit.
            // Messages are handled on this thread's looper, not on the caller's thread.
            stop();
            workerThread = new HandlerThread(THREAD_NAME);
            workerThread.start();
            handler = new RepeatHandler(this, workerThread.getLooper());
            handler.sendEmptyMessage(MSG_REPEAT);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public synchronized int getOffset() {
        return offset;
    }

    public synchronized void stop() {
        try {
            if (workerThread != null) {
                // quit ends the looper, and messages still queued on it are dropped rather than
                // delivered.
                workerThread.quit();
                workerThread = null;
            }

            handler = null;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
