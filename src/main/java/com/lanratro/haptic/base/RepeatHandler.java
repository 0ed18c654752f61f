package com.lanratro.haptic.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The loop of a RepeatExecutor: each MSG_REPEAT calls the listener and comes again after the
 * interval while the count lasts; then MSG_STOP ends the executor's worker thread.
 */
class RepeatHandler extends Handler {
    private final RepeatExecutor executor;

    RepeatHandler(RepeatExecutor executor, Looper looper) {
        super(looper);
        this.executor = executor;
    }

    @Override
    public void handleMessage(Message msg) {
        RepeatListener listener;
        int interval;
        boolean again;
        // State is read under the executor's lock, but onRepeat runs after the lock is let go, so
        // the listener never holds it.
        synchronized (executor) {
            // A stopped or restarted executor no longer runs this handler's loop.
            if (executor.handler != this) {
                return;
            }
            if (msg.what == RepeatExecutor.MSG_STOP) {
                executor.stop();
                return;
            }
            listener = executor.listener;
            interval = executor.interval;
            // The call that brings count to 0 is the last; for example, count 3 gives three calls,
            // then MSG_STOP.
            again = --executor.count > 0;
        }
        listener.onRepeat();
        if (again) {
            sendEmptyMessageDelayed(RepeatExecutor.MSG_REPEAT, interval);
        } else {
            sendEmptyMessage(RepeatExecutor.MSG_STOP);
        }
    }
}
