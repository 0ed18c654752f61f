/*
 * Checks that Channel, started in the same call order as the activity's create path, brings up
 * SdkMgr with its plugins, and that the activity lifecycle reaches the screenshot plugin. The sign
 * used is the count of content observers on the external images URI: one after the ntExtendFunc
 * call registers it, none after onStop, and one again after onRestart once the main looper has
 * run.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.MediaStore;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/** Starts the host as MessiahNativeActivity's defaultOnCreate does. */
	public static Channel start(Activity activity) {
		Channel channel = new Channel(activity);
		channel.preinitialize();
		channel.initialize();
		channel.defaultOnCreate();
		return channel;
	}

	@Test
	public void hostIsUpAndTheLifecycleReachesThePlugins() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Channel channel = start(activity);
		assertNotNull(SdkMgr.getInst());
		List<String> channels = new ArrayList<>();
		for (SdkBase sdk : SdkMgr.all())
			channels.add(sdk.getChannel());
		// Only checks that these three channels are present; other plugins may be registered too,
		// and the full list is the failure message.
		assertTrue(channels.toString(), channels.containsAll(List.of("download", "ngfuntapinfo", "catch_screenshot")));

		SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"registerSystemScreenshot\"}");
		int observers = shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
		assertEquals(1, observers);
		channel.onStop();
		assertEquals(0, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
		// onRestart brings the observer back through the main looper, so the looper is idled
		// before counting.
		channel.onRestart();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
	}
}
