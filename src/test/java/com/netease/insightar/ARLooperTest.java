/*
 * Robolectric test that ARLooper, started twice, runs a single tick chain on the main looper every
 * 30 ms, with each tick recorded by RecordingShadows.
 */
package com.netease.insightar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadows.ShadowARLooper.class)
public class ARLooperTest {

    @Test
    public void ticksEvery30msInOneChainUntilStopped() {
        RecordingShadows.calls.clear();
        ARLooper looper = new ARLooper();
        looper.startRepeating();
        // The second start must not add a second chain: 60 ms gives ticks at 30 and 60 only, so
        // the count is 2.
        looper.startRepeating();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(60));
        assertEquals(2, RecordingShadows.calls.size());
        looper.stopRepeating();
        // the tick already queued still runs
        main.idleFor(Duration.ofMillis(90));
        // 2 earlier ticks plus the one already queued; no more follow within the 90 ms.
        assertEquals(3, RecordingShadows.calls.size());
    }
}
