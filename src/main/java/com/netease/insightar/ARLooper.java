/*
 * Drives a native update about every 30 ms on the thread that created the instance, using a
 * Handler message that reschedules itself. startRepeating begins the chain and stopRepeating ends
 * it.
 */
package com.netease.insightar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ARLooper
{
    private boolean running = false;
    private boolean stopped = false;
    private static final int MSG_REPEAT = 0;
    /**
     * Bound to the creating thread's looper, so every tick and native update runs there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Rescheduling before the native call keeps the period near 30 ms; after stopRepeating
            // the tick already queued still runs one last update.
            if (!stopped) {
                handler.sendEmptyMessageDelayed(MSG_REPEAT, 30);
            }
            Log.i("","looper");
            onARLooperUpdate();
        }
    };

    public void startRepeating() {
        // Repeated calls queue no second chain of ticks.
        if (running) return;
        running = true;
        handler.sendEmptyMessageDelayed(MSG_REPEAT, 30);
    }

    public void stopRepeating() {
        // running is never cleared, so a later startRepeating on this instance returns without
        // queuing a tick.
        stopped = true;
    }

    private native void onARLooperUpdate();
}
