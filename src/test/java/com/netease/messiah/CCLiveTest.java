/*
 * Robolectric tests drive CCLive through a stream's life and check both what it sets on the
 * IjkMediaPlayer and what it reports back to the engine. EngineLive shadows CCLive's static engine
 * callbacks and records each one as a string, so the expected list depends on the order in which
 * the test fires the player's listeners. The second test checks that messages queued on CCMsgSdk
 * and data set on CCLiveDataSdk come back out through CCLive.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CCLiveTest.EngineLive.class)
public class CCLiveTest {
	@Implements(CCLive.class)
	public static class EngineLive {
		/**
		 * Static and never cleared by these tests, so the full-list assertion expects only the
		 * calls made while the first test fires the listeners.
		 */
		static List<String> heard = new ArrayList<>();

		@Implementation
		protected static void OnNotify(String msg) {
			heard.add(msg);
		}

		@Implementation
		protected static void OnVbrsUpdate(String rate, String url) {
			// Joins the two arguments with a bar, so one entry shows both the rate text and the
			// url text.
			heard.add(rate + "|" + url);
		}
	}

	@Test
	public void liveStreamPlaysAndReportsToTheEngine() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CCLive live = new CCLive(activity);
		live.initialize();
		// The first start, made through the singleton that initialize registers, returns 1 and
		// hands texture id 7 to the player with hardware codec left off.
		assertEquals(1, CCLive.getInstance().StartLive("361", "hd;sd", "hd", "", "", "", 0, 7, 0, false));
		IjkMediaPlayer player = live.mPlayer;
		assertEquals("started", player.state);
		assertEquals(7, player.textureId);
		assertFalse(player.mediaCodecEnabled);
		// A second StartLive while the player exists returns 0; the test keeps using the player
		// captured above.
		assertEquals(0, live.StartLive("361", "", "", "", "", "", 0, 7, 0, false));

		// Each listener fired here yields exactly one engine message, in the order asserted below;
		// the rate list arrives joined by ';' with 720p after the bar.
		player.onPreparedListener.onPrepared(player);
		player.onGetVbrListListener.setVbrList(Arrays.asList("720p", "480p"), "");
		player.onBufferingUpdateListener.onBufferingUpdate(player, 40);
		assertTrue(player.onErrorListener.onError(player, 1, 2));
		player.onNotifyIsFreeStreamListener.notifyIsFreeStream(1);
		player.onCompletionListener.onCompletion(player);
		assertEquals(Arrays.asList("android:prepare", "720p;480p|720p", "android:buffer:40", "android:error:1:2",
				"android:netfree:1", "android:finish:1"), EngineLive.heard);
		// UpdateFrame stays false until the player asks for a texture update, then returns true
		// and the player counts one update.
		assertFalse(live.UpdateFrame());
		player.onRequestUpdateTexture.onRequestUpdateTexture();
		assertTrue(live.UpdateFrame());
		assertEquals(1, player.textureUpdates);

		live.MuteLive(1);
		// With a 60000 ms duration, Seek(0.5f) lands at half of it, so the position reads 30000.
		player.duration = 60000;
		live.Seek(0.5f);
		live.SetVolume(0.3f);
		live.SetLoopCount(3);
		live.SetAvCodecOption("threads", "2");
		live.SetFrameDrop(1);
		assertEquals(1, player.muted);
		assertEquals(30000.0, live.GetCurrentPosition(), 0);
		assertEquals(0.3f, player.leftVolume, 0f);
		assertEquals(3, player.loopCount);
		assertEquals("2", player.codecOptions.get("threads"));
		// onPause and onResume move the player between paused and started; Pause(1) pauses it
		// again.
		live.onPause();
		assertEquals("paused", player.state);
		live.onResume();
		assertEquals("started", player.state);
		live.Pause(1);
		assertEquals("paused", player.state);

		// StopLive releases the player and nulls mPlayer, so the local-video start below builds a
		// new player.
		live.StopLive();
		assertEquals("released", player.state);
		assertNull(live.mPlayer);
		// The path reaches the player prefixed with "file:", with a loop count of 3 and texture 9
		// as its hard-decode texture.
		assertEquals(1, live.StartLiveWithLocalVideo("/sdcard/intro.mp4", 9, true));
		assertEquals("file:/sdcard/intro.mp4", live.mPlayer.source);
		assertEquals(3, live.mPlayer.loopCount);
		assertEquals(9, live.mPlayer.hardDecodeTexture);
		live.StopLive();
	}

	@Test
	public void liveMessagesAndData() {
		CCLive live = new CCLive(Robolectric.buildActivity(Activity.class).setup().get());
		// A queued message comes back from FetchMessage once; the second fetch is empty, so
		// fetching drains the queue.
		assertEquals(0, live.ControlLiveMsg("{\"cmd\":\"join\"}", 5));
		CCMsgSdk.shareInstance().received.add("hello");
		assertArrayEquals(new Object[] {"hello"}, live.FetchMessage());
		assertEquals(0, live.FetchMessage().length);
		// GetLiveData returns the string set on CCLiveDataSdk unchanged.
		assertEquals(0, live.ControlLiveData("{\"cmd\":\"sub\"}"));
		CCLiveDataSdk.data = "{\"viewers\":3}";
		assertEquals("{\"viewers\":3}", live.GetLiveData());
	}
}
