/*
 * The list is static and shared by both methods: each call walks the queue's linked list by
 * reflection, from mMessages through each Message.next, adding one record per waiting message, and
 * the getter returns that same list, not a copy.
 */
package com.netease.androidcrashhandler.anr.messageQueue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.netease.androidcrashhandler.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Reads the messages still waiting in the main looper's queue (the queue's own linked list).
 */
public class HookMessage {
    private static final String TAG = "HookMessage";
    private static final ArrayList<NonHandleMessage> sNonHandleMessageArrayList = new ArrayList<>();

    /**
     * Records the main queue's waiting messages; without append the earlier records are dropped
     * first.
     */
    public static void getAllMessageFromMessageQueue(boolean append) {
        if (!append) {
            sNonHandleMessageArrayList.clear();
        }
        MessageQueue queue = Looper.getMainLooper().getQueue();
        try {
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            messages.setAccessible(true);
            Field next = Message.class.getDeclaredField("next");
            next.setAccessible(true);
            // One clock reading for the whole walk, so delays are comparable: a message due at
            // uptime 1500 read at 1000 is recorded as 500.
            long now = SystemClock.uptimeMillis();
            synchronized (queue) {
                for (Message msg = (Message) messages.get(queue); msg != null; msg = (Message) next.get(msg)) {
                    sNonHandleMessageArrayList.add(new NonHandleMessage(msg.getWhen() - now, msg.what,
                            String.valueOf(msg.getTarget()), String.valueOf(msg.getCallback())));
                }
            }
        } catch (ReflectiveOperationException e) {
            // If the hidden fields cannot be found or read, only this line is logged; without
            // append the list is left empty.
            LogUtils.i("trace", TAG + " [getAllMessageFromMessageQueue] " + e.toString());
        }
    }

    public static ArrayList<NonHandleMessage> getNonHandleMessageArrayList() {
        return sNonHandleMessageArrayList;
    }
}
