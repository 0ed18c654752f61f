/*
 * Drives RepeatExecutor.start2 with a 100 ms interval while advancing Robolectric's shadow clock
 * by hand. The task may run on another thread, so every check polls a shared counter. One counter
 * runs through all three starts, so expected counts are cumulative.
 */
package com.lanratro.haptic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RepeatExecutorTest {
	/**
	 * Polls up to 200 times 10 ms, then waits 50 ms more so that an extra run has time to show
	 * before the exact count is asserted.
	 */
	private static void await(AtomicInteger runs, int expected) throws InterruptedException {
		for (int i = 0; i < 200 && runs.get() < expected; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		assertEquals(expected, runs.get());
	}

	@Test
	public void repeatsCountTimesOneIntervalApart() throws Exception {
		RepeatExecutor executor = new RepeatExecutor();
		AtomicInteger runs = new AtomicInteger();
		executor.start2(2, 0, 100, runs::incrementAndGet);
		// The first run comes before the clock moves.
		await(runs, 1);
		// 99 ms is one short of the interval, so no second run yet.
		ShadowSystemClock.advanceBy(Duration.ofMillis(99));
		await(runs, 1);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		await(runs, 2);
		// Two runs have used up the count of 2, so a long advance adds none.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		await(runs, 2);
		// A stop between runs ends the loop.
		executor.start2(3, 0, 100, runs::incrementAndGet);
		await(runs, 3);
		executor.stop();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		await(runs, 3);
		// A start over a running repeat ends the earlier worker thread.
		executor.start2(3, 0, 100, runs::incrementAndGet);
		// Reads the private workerThread field by reflection before the second start replaces it.
		Thread first = ReflectionHelpers.getField(executor, "workerThread");
		executor.start2(3, 0, 100, runs::incrementAndGet);
		// Waits up to 2 s for the first thread to end.
		first.join(2000);
		assertFalse(first.isAlive());
	}
}
