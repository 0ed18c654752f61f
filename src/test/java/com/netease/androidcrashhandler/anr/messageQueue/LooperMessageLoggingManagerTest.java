/*
 * Feeds LooperMessageLoggingManager.handleMessageInfo made-up start times, end times and
 * durations, then checks how it groups them into records in mHandleQueue. mHandleQueue is static
 * and shared, so the test clears it between steps. A second test reads a delayed message back from
 * the main queue and checks that getAnrMeessage adds a new record on each call.
 */
package com.netease.androidcrashhandler.anr.messageQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LooperMessageLoggingManagerTest {

    @Test
    public void handledMessagesAreRecordedWithTheirDurations() throws Exception {
        LooperMessageLoggingManager manager = LooperMessageLoggingManager.getInstance();
        // A message ending at 10 000 is where the next gap is measured from.
        manager.handleMessageInfo(0, 10_000, 0, "s0", "e0", new HandleMessage());
        LooperMessageLoggingManager.mHandleQueue.clear();

        // Short messages add up until together they reach TIMEOUT_TIME.
        HandleMessage shortRun = new HandleMessage();
        // 1000 ms on its own is recorded nowhere yet.
        manager.handleMessageInfo(10_100, 11_100, 1000, "s1", "e1", shortRun);
        assertTrue(LooperMessageLoggingManager.mHandleQueue.isEmpty());
        // The same shortRun record is passed again; after this call it holds 1000 + 3000 = 4000 ms
        // over 2 messages.
        manager.handleMessageInfo(11_100, 14_100, 3000, "s2", "e2", shortRun);
        // A gap longer than IDLE_TIME is recorded as idle.
        HandleMessage idle = new HandleMessage();
        // The gap runs from 14 100 to 15 000, so the idle record starts at 14 100 and lasts 900
        // ms.
        manager.handleMessageInfo(15_000, 15_050, 50, "s3", "e3", idle);
        // A single long message is recorded on its own.
        HandleMessage longOne = new HandleMessage();
        // 5000 ms alone fills longOne.
        manager.handleMessageInfo(15_100, 20_100, 5000, "s4", "e4", longOne);

        // Queue order matches the order in which the records were made.
        assertEquals(Arrays.asList(shortRun, idle, longOne), new ArrayList<>(LooperMessageLoggingManager.mHandleQueue));
        JSONObject run = shortRun.parse2Json();
        assertEquals(4000, run.getLong("duration"));
        assertEquals(2, run.getInt("message_count"));
        JSONObject gap = idle.parse2Json();
        assertEquals("IDLE", gap.getString("type"));
        assertEquals(14_100, gap.getLong("start_time"));
        assertEquals(900, gap.getLong("duration"));
        assertEquals(5000, longOne.getDuration());

        // A long message after an idle gap is recorded as well as the gap.
        manager.handleMessageInfo(21_000, 26_000, 5000, "s5", "e5", new HandleMessage());
        Object[] queued = LooperMessageLoggingManager.mHandleQueue.toArray();
        assertEquals(5, queued.length);
        // The last entry is the long message starting at 21 000.
        assertEquals(21_000, ((HandleMessage) queued[4]).parse2Json().getLong("start_time"));
        assertEquals(5000, ((HandleMessage) queued[4]).getDuration());
    }

    @Test
    public void pendingMessagesAndEachAnrRecordAreKept() throws Exception {
        Runnable pending = new Runnable() {
            @Override
            public void run() {
            }
        };
        // Delayed 60 s so it is still waiting in the main queue when read.
        new Handler(Looper.getMainLooper()).postDelayed(pending, 60_000);
        HookMessage.getAllMessageFromMessageQueue(false);
        JSONObject found = null;
        for (NonHandleMessage message : HookMessage.getNonHandleMessageArrayList()) {
            // Pending messages are matched by their callback's toString.
            if (message.parse2Json().getString("callback").equals(pending.toString())) {
                found = message.parse2Json();
            }
        }
        // If nothing matched, found stays null and this line fails.
        assertEquals(60_000, found.getLong("when"));

        // Each ANR record stays as it was queued.
        LooperMessageLoggingManager.mHandleQueue.clear();
        LooperMessageLoggingManager.getInstance().getAnrMeessage();
        LooperMessageLoggingManager.getInstance().getAnrMeessage();
        Object[] queued = LooperMessageLoggingManager.mHandleQueue.toArray();
        assertEquals(2, queued.length);
        // assertNotSame shows that the second call queued a new object rather than the first one
        // again.
        assertNotSame(queued[0], queued[1]);
    }
}
