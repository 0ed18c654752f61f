/*
 * Tests H65MessiahWebView, an engine-driven WebView overlay shown in a Dialog and addressed by tag
 * 0. Engine shadows the native callbacks and records each in order; its shouldStartLoading always
 * says yes, so no navigation is cancelled by the engine. FocusWebView, reused by
 * MessiahWebViewTest, records the thread that asks a WebView for focus. One test runs the whole
 * sequence and checks the combined call list at the end.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {H65MessiahWebViewTest.Engine.class, H65MessiahWebViewTest.FocusWebView.class})
public class H65MessiahWebViewTest {
	/** The engine's side of H65MessiahWebView: records each call and lets every load start. */
	@Implements(H65MessiahWebView.class)
	public static class Engine {
		/**
		 * Static and not cleared in this class, so the closing assertion expects only this test's
		 * calls.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static boolean shouldStartLoading(int viewTag, String url) {
			calls.add("should " + url);
			return true;
		}

		@Implementation
		protected static void onJsCallback(int viewTag, String message) {
			calls.add("js " + message);
		}

		@Implementation
		protected static void didFinishLoading(int viewTag, String url) {
			calls.add("finish " + url);
		}

		@Implementation
		protected static void didFailLoading(int viewTag, String url) {
			calls.add("fail " + url);
		}
	}

	/** Records the thread that asks a WebView for focus. */
	@Implements(WebView.class)
	public static class FocusWebView extends ShadowWebView {
		static Thread focusThread;

		@Implementation
		protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
			focusThread = Thread.currentThread();
			// Returning false just reports focus as not taken; only the calling thread matters
			// here.
			return false;
		}
	}

	@Test
	public void engineDrivesTheOverlayAndPageScriptsCallBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new H65MessiahWebView(activity).initialize();
		H65MessiahWebView.createWebView("");
		// For a 2000 by 750 rect the back button comes out 139 pixels wide.
		H65MessiahWebView.setWebViewRect(0, 0, 0, 2000, 750);
		H65MessiahWebView.setVisible(0, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is the first child of the dialog's layout view.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(R.id.layout)).getChildAt(0);
		assertEquals(139, dialog.findViewById(R.id.button).getLayoutParams().width);

		H65MessiahWebView.loadUrl(0, "https://game.test/h65", false);
		assertEquals("https://game.test/h65", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The engine's yes becomes false, letting the WebView load the page itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://game.test/next"));
		H65MessiahWebView.setJavascriptInterfaceScheme(0, "h65");
		// Once "h65" is the scheme, such URLs are handled here and go to onJsCallback whole,
		// without a shouldStartLoading call, as the call list shows.
		assertTrue(client.shouldOverrideUrlLoading(web, "h65://close"));
		client.onPageFinished(web, "https://game.test/next");
		// Page finish and load error each report their URL.
		client.onReceivedError(web, -6, "refused", "https://game.test/bad");
		// With no history, the back button reports "WebView:canGoBack:false" through
		// didFinishLoading.
		dialog.findViewById(R.id.button).performClick();

		// The page's script calls $CallbackInterface.nativeCall(type, arg).
		Object bridge = shadowOf(web).getJavascriptInterface("$CallbackInterface");
		// Called by reflection, as a page script would; type and argument reach onJsCallback
		// joined with nothing between.
		bridge.getClass().getMethod("nativeCall", String.class, String.class).invoke(bridge, "share", "{\"id\":1}");

		H65MessiahWebView.evaluateJS(0, "g()");
		// evaluateJS loads the code as a "javascript:" URL.
		assertEquals("javascript:g()", shadowOf(web).getLastLoadedUrl());
		H65MessiahWebView.setBackgroundColor(0, 0x11223344);
		// The low byte, alpha 0x44, moves to the top, making ARGB 0x44112233.
		assertEquals(0x44112233, shadowOf(web).getBackgroundColor());
		H65MessiahWebView.removeWebView(0);
		// Removing the overlay destroys its WebView.
		assertTrue(shadowOf(web).wasDestroyCalled());
		// A new overlay after removing a shown one shows; its focus comes 500 ms later on the UI thread.
		H65MessiahWebView.createWebView("");
		H65MessiahWebView.setWebViewRect(0, 0, 0, 2000, 750);
		H65MessiahWebView.setVisible(0, true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Idling 499 ms, clearing the thread, then 1 ms more shows the focus request fires at
		// exactly 500 ms on the main looper's thread, which here is the test thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		FocusWebView.focusThread = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Thread.currentThread(), FocusWebView.focusThread);
		// Order matters: each entry is one engine call in the sequence above.
		assertEquals(List.of("should https://game.test/next", "js h65://close", "finish https://game.test/next",
				"fail https://game.test/bad", "finish WebView:canGoBack:false", "js share{\"id\":1}"), Engine.calls);
	}
}
