/*
 * Checks Social against a host started by ChannelTest. Shares that reach the host are read back
 * from its log. Every result meant for the engine is recorded by a shadow of NativeOnShareEnd as
 * app type, result code and parameter. Each test builds a new activity and Social after clearing
 * the recorded results.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialTest.ShadowSocial.class)
public class SocialTest {

	/** Records what reaches the engine. */
	@Implements(Social.class)
	public static class ShadowSocial {
		static final List<String> ends = new ArrayList<>();

		@Implementation
		protected static void NativeOnShareEnd(int app_type, int result_code, String param) {
			ends.add(app_type + " " + result_code + " " + param);
		}
	}

	private Social social;

	@Before
	public void startGame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelTest.start(activity);
		ShadowSocial.ends.clear();
		social = new Social(activity);
		social.initialize();
	}

	private String hostShares() {
		StringBuilder shares = new StringBuilder();
		// Only log messages under the UniSDK Base tag that begin with "share " count, one per
		// line, so an empty string means nothing was shared.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK Base"))
			if (item.msg.startsWith("share "))
				shares.append(item.msg).append('\n');
		return shares.toString();
	}

	@Test
	public void shareReachesTheHostAndItsResultTheEngine() {
		social.share(Social.SOCIAL_KUAISHOU, "{\"title\":\"T\",\"message\":\"M\",\"link\":\"http://l\"}");
		social.shareToFriend(Social.SOCIAL_KUAISHOU, "T2", "M2", "", "", "", false);
		String shares = hostShares();
		// The JSON message fills both desc and text, and empty arguments to shareToFriend leave
		// their keys out.
		assertTrue(shares, shares.contains("ShareInfo{channel=303, {desc=M, link=http://l, text=M, title=T}}"));
		assertTrue(shares, shares.contains("ShareInfo{channel=303, {desc=M2, text=M2, title=T2}}"));
		// The host has no share service: each share ends unshared.
		assertEquals(List.of("0 -1 ", "0 -1 "), ShadowSocial.ends);
	}

	@Test
	public void refusedShares() {
		social.share(Social.SOCIAL_NGC, "{}");
		social.share(Social.SOCIAL_WEIXIN, "{}");
		// LINE game shares need a template; without one nothing is shared or answered.
		social.share(Social.SOCIAL_LINE_GAME, "{\"userId\":\"u\"}");
		// Unsupported and uninstalled platforms answer at once with code 999 and a reason, and no
		// share is logged for them.
		assertEquals(List.of("16 999 Do not support such share platform", "3 999 share platform not installed"), ShadowSocial.ends);
		assertEquals("", hostShares());
		assertEquals(0, social.getSharePlatform(Social.SOCIAL_NGC, false));
		assertEquals(102, social.getSharePlatform(Social.SOCIAL_WEIXIN, true));
	}
}
