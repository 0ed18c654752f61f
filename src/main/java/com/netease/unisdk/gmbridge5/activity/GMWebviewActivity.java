/*
 * Builds the whole page in onCreate from GmSettings' static values as they stand at that moment.
 * The theme and orientation come first, then the cutout mode, then a padded FrameLayout holding
 * one WebView with JavaScript and DOM storage on. Last, the intent's "URL" extra is loaded.
 * onDestroy destroys the WebView before the activity goes.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.log.NgLog;

/**
 * The GM web page: shows the intent's "URL" in a WebView, shaped by GmSettings (orientation,
 * translucent theme, display cutout, user agent).
 */
public class GMWebviewActivity extends Activity {

    private static final String TAG = "gm_bridge#webview";

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate for the theme to reach the window.
        if (GmSettings.THEME_TRANSLUCENT == 1) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        // Passed as it stands; the default 0 is ActivityInfo's landscape value.
        setRequestedOrientation(GmSettings.ORIENTATION);
        // layoutInDisplayCutoutMode exists only from API 28 (P) on.
        if (GmSettings.CUTOUT_MODE_SHORT_EDGES == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        FrameLayout root = new FrameLayout(this);
        // The margin pads only the left and right; top and bottom stay 0.
        root.setPadding(GmSettings.CUTOUT_MARGIN, 0, GmSettings.CUTOUT_MARGIN, 0);
        mWebView = new WebView(this);
        if (GmSettings.THEME_TRANSLUCENT == 1) {
            // With the translucent theme, a transparent page lets the game show through.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (GmSettings.MODIFY_USERAGENT == 1 && !TextUtils.isEmpty(GmSettings.USERAGENT_CHANNEL)) {
            // The channel is appended after a space to the WebView's default user agent.
            settings.setUserAgentString(settings.getUserAgentString() + " " + GmSettings.USERAGENT_CHANNEL);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        String url = getIntent().getStringExtra("URL");
        NgLog.d(TAG, "load : " + url);
        // A missing or empty URL leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
