/*
 * Runs Record through one recording and several playbacks under Robolectric's media shadows. The
 * recorder's settings are read through its private mRecorder field. A shadow of the native finish
 * callback counts how often playback completion reaches the engine. The media info provider gives
 * every source a 1000 ms length with no delay, so idling two seconds lets the first playback
 * finish on its own.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordTest.EngineRecord.class)
public class RecordTest {
	@Implements(Record.class)
	public static class EngineRecord {
		/**
		 * Static and never reset; the single test expects exactly one finish.
		 */
		static int finished;

		@Implementation
		protected static void NativePlayRecordingFinishCallback() {
			finished++;
		}
	}

	@Test
	public void voiceMessageIsRecordedThenPlayed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Record record = new Record(activity);
		record.initialize();
		File file = new File(activity.getFilesDir(), "voice.amr");

		assertTrue(Record.getInstance().startNativeRecording(file.getPath()));
		assertTrue(record.isNativeRecording());
		MediaRecorder recorder = (MediaRecorder) field(record, "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		// Expected recording setup: microphone, AMR narrow-band at 8000 Hz, one channel, capped at
		// 60000 ms.
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
		assertEquals(8000, shadow.getAudioSamplingRate());
		assertEquals(1, shadow.getAudioChannels());
		assertEquals(60000, shadow.getMaxDuration());
		assertEquals(file.getPath(), shadow.getOutputPath());
		record.getAmplitude();
		record.endNativeRecording();
		assertFalse(record.isNativeRecording());

		// An empty file makes the path exist when playback opens it; the shadow's provider
		// supplies the duration.
		new FileOutputStream(file).close();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		record.playNativeRecording(file.getPath(), 0.5f);
		assertTrue(record.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, EngineRecord.finished);
		assertFalse(record.isPlaying());

		record.playNativeRecording(file.getPath(), 1f);
		// Stopping by hand leaves the player idle without a finish callback, and a missing file
		// never starts playing.
		record.stopPlayingNativeRecording();
		assertFalse(record.isPlaying());
		record.playNativeRecording(new File(activity.getFilesDir(), "missing.amr").getPath(), 1f);
		assertFalse(record.isPlaying());
	}

	private static Object field(Object target, String name) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
