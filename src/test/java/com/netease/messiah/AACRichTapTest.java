/*
 * Plays haptic pattern files through AACRichTap and reads the result back from ShadowVibrator: the
 * on/off timing pattern and the amplitude of each step. playPattern takes a file path, so effect
 * JSON from PreBakedEffects is first written into the cache directory. Playback runs on a worker
 * thread, so the test polls until the vibrator starts. Malformed, empty, unknown-type and missing
 * files must not start a vibration.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import com.lanratro.haptic.base.PreBakedEffects;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AACRichTapTest {
	private static String write(Activity activity, String name, String text) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Polls up to 200 times at 10 ms, about two seconds, and returns quietly on timeout; the
	 * caller then makes the assertion.
	 */
	private static void awaitVibration(ShadowVibrator vibrator) throws InterruptedException {
		// The pattern plays on the RepeatExecutor's worker thread.
		for (int i = 0; i < 200 && !vibrator.isVibrating(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void playsPatternFilesOnTheVibratorAndRefusesBadOnes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AACRichTap tap = new AACRichTap(activity);
		tap.initialize();
		ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
		assertFalse(AACRichTap.getInstance().isSupportedRichTap());

		// SUCCESS: transients at 0 (intensity 58) and 106 (intensity 100), at half strength.
		assertEquals("SUCCESS", PreBakedEffects.getEffectName(12));
		tap.playPattern(write(activity, "success.he", PreBakedEffects.getEffectJson(12)), 1, 128);
		awaitVibration(vibrator);
		assertTrue(vibrator.isVibrating());
		// The pattern alternates wait and on times: wait 0, on 20, wait 86 until 106, then on 20.
		// Each transient lasts 20 ms here.
		assertArrayEquals(new long[] {0, 20, 86, 20}, vibrator.getPattern());
		List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
		// Segments 1 and 3 are the on steps. Intensity 58 scaled by 128/100 gives 74.24, which is
		// 74, and intensity 100 gives 128.
		assertEquals(74 / 255f, ((StepSegment) segments.get(1)).getAmplitude(), 0.001f);
		assertEquals(128 / 255f, ((StepSegment) segments.get(3)).getAmplitude(), 0.001f);
		tap.stop();
		assertTrue(vibrator.isCancelled());

		// A continuous event ends where the next event begins (TAMBOURINE: 0-37, then 52).
		tap.playPattern(write(activity, "tambourine.he", PreBakedEffects.getEffectJson(14)), 1, 255);
		awaitVibration(vibrator);
		// On for 0-37, then off 15 to reach 52. After that come transients of 20 ms with gaps of
		// 47 and 37 between them.
		assertArrayEquals(new long[] {0, 37, 15, 20, 47, 20, 37, 20}, vibrator.getPattern());
		tap.stop();

		// Swapping the type name yields a pattern whose event type is unknown.
		String unknownType = PreBakedEffects.getEffectJson(2).replace("transient", "pulse");
		// Malformed JSON, an empty Pattern list and an unknown event type, followed by a path that
		// does not exist.
		for (String bad : new String[] {"{", "{\"Pattern\": []}", unknownType}) {
			tap.playPattern(write(activity, "bad.he", bad), 1, 255);
		}
		tap.playPattern(new File(activity.getCacheDir(), "missing.he").getPath(), 1, 255);
		// A fixed wait, since a vibration is expected not to start.
		Thread.sleep(100);
		assertFalse(vibrator.isVibrating());
	}
}
