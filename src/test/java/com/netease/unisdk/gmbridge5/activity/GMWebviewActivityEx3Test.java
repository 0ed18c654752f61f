/*
 * Starts GMWebviewActivityEx3 from an intent carrying every extra it reads. It then checks that
 * setup copies these into shared statics (GmSettings, I18nManager), the requested orientation, the
 * web view's parent padding, the loaded URL and the user agent.
 */
package com.netease.unisdk.gmbridge5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMWebviewActivityEx3Test {

    @Test
    public void startedWithItsExtrasItSetsTheSettingsAndStringsAndShowsThePage() {
        I18nInfo strings = new I18nInfo();
        strings.mFloatClose = "Fermer";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMWebviewActivityEx3.class)
                .putExtra("URL", "http://127.0.0.1:1/gm")
                .putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .putExtra("CUTOUT_MARGIN", 24)
                .putExtra("MODIFY_USERAGENT", 1)
                .putExtra("USERAGENT_CHANNEL", "gm_channel")
                .putExtra("UNISDK_PERMISSION_TIPS", "Camera needed")
                .putExtra(GMWebviewActivityEx3.GM_I18N_INFO, strings);
        // setup() runs create, start and resume, so all extras have been applied by here.
        GMWebviewActivityEx3 page = Robolectric.buildActivity(GMWebviewActivityEx3.class, intent).setup().get();

        assertEquals("Camera needed", GmSettings.UNISDK_PERMISSION_TIPS);
        assertEquals("Fermer", I18nManager.getI18nInfo().mFloatClose);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // The test expects CUTOUT_MARGIN as the left padding of the web view's parent FrameLayout.
        FrameLayout root = (FrameLayout) page.mWebView.getParent();
        assertEquals(24, root.getPaddingLeft());
        WebView web = page.mWebView;
        // Robolectric's WebView records the URL without fetching it, so nothing needs to listen on
        // port 1.
        assertEquals("http://127.0.0.1:1/gm", shadowOf(web).getLastLoadedUrl());
        // MODIFY_USERAGENT 1 is expected to append the channel after a space.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" gm_channel"));
    }
}
