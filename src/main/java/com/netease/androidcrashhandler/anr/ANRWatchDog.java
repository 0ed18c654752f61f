package com.netease.androidcrashhandler.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Posts a tick to the main looper and reports an ANR when the tick has not run within the timeout,
 * measured on the uptime clock as Android's own ANR timers are. One blocked span is reported once;
 * the watch goes on after the tick ran, and stops when interrupted.
 */
public class ANRWatchDog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError anrError);
    }

    private final long mTimeout;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ANRListener mANRListener;
    /**
     * Volatile because it is written on the main thread and read on the watchdog thread.
     */
    private volatile boolean mTicked;
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mTicked = true;
        }
    };

    public ANRWatchDog(long timeout) {
        super("|ANR-WatchDog|");
        setDaemon(true);
        mTimeout = timeout;
    }

    public void setANRListener(ANRListener listener) {
        mANRListener = listener;
    }

    @Override
    public void run() {
        // The clock is checked ten times per timeout.
        long step = mTimeout / 10;
        try {
            while (!isInterrupted()) {
                // Cleared before the post, so only this round's tick can set it.
                mTicked = false;
                long postTime = SystemClock.uptimeMillis();
                mUiHandler.post(mTicker);
                // The elapsed time is measured rather than the sleeps counted, so late wakeups do
                // not stretch the wait. For example, a 5000 ms timeout sleeps 500 ms at a time
                // until 5000 ms have passed.
                do {
                    sleep(step);
                } while (SystemClock.uptimeMillis() - postTime < mTimeout);
                if (!mTicked) {
                    // The listener must be set before start; it is called on this thread.
                    mANRListener.onAppNotResponding(new ANRError(Looper.getMainLooper().getThread()));
                    // This round's tick is still queued; the span ends when the tick runs.
                    while (!mTicked) {
                        sleep(step);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
