/*
 * Tests MessiahWebView, the engine-driven WebView overlay shown in a Dialog and addressed by tag
 * 0. Here the Engine shadow's answer to shouldStartLoading is set by the test, so both allowed and
 * cancelled navigations are covered. The @Before method clears the recorded calls and initializes
 * with a fresh activity. One test walks an overlay through loading, navigation, back, script and
 * colour to removal; the other removes an overlay before any rect is set and checks a new one
 * still shows.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MessiahWebViewTest.Engine.class, H65MessiahWebViewTest.FocusWebView.class})
public class MessiahWebViewTest {
	/** The engine's side of MessiahWebView: records each call, answers whether to start loading. */
	@Implements(MessiahWebView.class)
	public static class Engine {
		static final List<String> calls = new ArrayList<>();
		/**
		 * Defaults to false and is set per navigation by the test.
		 */
		static boolean startLoading;

		@Implementation
		protected static boolean shouldStartLoading(int timestamp, String url) {
			calls.add("should " + url);
			return startLoading;
		}

		@Implementation
		protected static void onJsCallback(int timestamp, String url) {
			calls.add("js " + url);
		}

		@Implementation
		protected static void didFinishLoading(int timestamp, String url) {
			calls.add("finish " + url);
		}

		@Implementation
		protected static void didFailLoading(int timestamp, String url) {
			calls.add("fail " + url);
		}
	}

	@Before
	public void build() {
		Engine.calls.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MessiahWebView(activity).initialize();
	}

	@Test
	public void engineDrivesTheOverlayThroughItsLife() {
		MessiahWebView.createWebView("engine-agent");
		// Placed at 10,20 with size 2668 by 1500, which gives a back button of 278 by 184.
		MessiahWebView.setWebViewRect(0, 10, 20, 2668, 1500);
		MessiahWebView.setBackButtonVisible(0, true);
		MessiahWebView.setVisible(0, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.layout)).getChildAt(0);
		// The agent passed to createWebView is appended to the default user agent after "; ".
		assertTrue(web.getSettings().getUserAgentString().endsWith("; engine-agent"));
		View back = dialog.findViewById(R.id.button);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(278, back.getLayoutParams().width);
		assertEquals(184, back.getLayoutParams().height);

		MessiahWebView.loadUrl(0, "https://game.test/news", true);
		assertEquals("https://game.test/news", shadowOf(web).getLastLoadedUrl());
		// Passing true to loadUrl switches the cache mode to no-cache.
		assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
		MessiahWebView.loadHTMLString(0, "<p>hi</p>", "file:///base/");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		MessiahWebView.loadFile(0, "file:///data/page.html");
		assertEquals("file:///data/page.html", shadowOf(web).getLastLoadedUrl());

		// A navigation asks the engine; its yes lets the WebView load, its no cancels.
		WebViewClient client = shadowOf(web).getWebViewClient();
		Engine.startLoading = true;
		// The engine's yes becomes false, letting the WebView load; its no returns true and
		// cancels.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://game.test/a"));
		Engine.startLoading = false;
		assertTrue(client.shouldOverrideUrlLoading(web, "https://game.test/b"));
		// File URLs are let through without asking the engine; no call is recorded for them.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///local.html"));
		MessiahWebView.setJavascriptInterfaceScheme(0, "game");
		// URLs with the set scheme go whole to onJsCallback, not to shouldStartLoading.
		assertTrue(client.shouldOverrideUrlLoading(web, "game://buy?id=3"));
		client.onPageFinished(web, "https://game.test/news");
		client.onReceivedError(web, -2, "offline", "https://game.test/c");

		// Each back click reports whether the WebView could go back: false first, true after
		// history is faked.
		back.performClick();
		shadowOf(web).setCanGoBack(true);
		back.performClick();
		MessiahWebView.evaluateJS(0, "f(1)");
		assertEquals("javascript:f(1)", shadowOf(web).getLastLoadedUrl());

		// RGBA from the engine becomes ARGB: 0x11223344 is red 11, green 22, blue 33, alpha 44.
		MessiahWebView.setBackgroundColor(0, 0x11223344);
		// The low byte, 0x44, is alpha and moves to the top of the ARGB value.
		assertEquals(0x44112233, shadowOf(web).getBackgroundColor());

		MessiahWebView.removeWebView(0);
		assertTrue(shadowOf(web).wasDestroyCalled());
		// Removal destroys the WebView and hides its dialog.
		assertFalse(dialog.isShowing());
		// The next overlay shows when asked, and takes focus 500 ms later on the UI thread.
		MessiahWebView.createWebView(null);
		MessiahWebView.setWebViewRect(0, 0, 0, 2000, 750);
		MessiahWebView.setVisible(0, true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Idling 499 ms, clearing the thread, then 1 ms more shows the focus request fires at
		// exactly 500 ms on the main looper's thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		H65MessiahWebViewTest.FocusWebView.focusThread = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Thread.currentThread(), H65MessiahWebViewTest.FocusWebView.focusThread);
		// Entries follow the order of the calls above, including both back clicks.
		assertEquals(List.of("should https://game.test/a", "should https://game.test/b",
				"js game://buy?id=3", "finish https://game.test/news", "fail https://game.test/c", "finish WebView:canGoBack:false",
				"finish WebView:canGoBack:true"), Engine.calls);
	}

	@Test
	public void removeBeforeAnyRectTearsDownTheWebView() {
		// Removing before any rect is set, then creating again, still gives an overlay that shows
		// with the 2000-wide back button size of 139.
		MessiahWebView.createWebView(null);
		MessiahWebView.removeWebView(0);
		MessiahWebView.createWebView(null);
		MessiahWebView.setWebViewRect(0, 0, 0, 2000, 750);
		MessiahWebView.setVisible(0, true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(139, ShadowDialog.getLatestDialog().findViewById(R.id.button).getLayoutParams().width);
	}
}
