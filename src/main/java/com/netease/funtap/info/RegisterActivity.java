/*
 * Full-screen registration screen that shows a profile update page in a WebView and reports the
 * outcome through the callback that open() stored. The page is requested with the user id in its
 * path and the token as a bearer header. When a navigation URL contains "store?os=android", the
 * screen reports STATUS_HAS_REGISTER with a fixed JSON body and closes. The back button or back
 * key reports STATUS_UNREGISTER with "cancel", and empty extras report STATUS_REGISTER_FAILED and
 * close at once. System bars are hidden, and the back button is passed to notch handling.
 */
package com.netease.funtap.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.funtap.info.notch.NotchDevice;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {

    public static final String TOKEN = "token";

    public static final String UID = "uid";

    /**
     * Static, so it links open() to the instance that the system creates later. Each open()
     * replaces it, so any screen still showing then reports to the newest callback.
     */
    private static FuntapInfoCallback callback;

    private String token;

    private String uid;

    private WebView webView;

    private View backView;

    public static void open(Activity activity, final String uid, final String token, FuntapInfoCallback callback1) {
        // Stored before startActivity so that onCreate, which runs later, already finds it. The id
        // and token travel as intent extras instead.
        callback = callback1;
        Intent intent = new Intent();
        intent.putExtra(UID, uid);
        intent.putExtra(TOKEN, token);
        intent.setClass(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Lets the window extend into the display cutout on Android P and later, then hides the status
     * and navigation bars. Any failure while changing the flags is swallowed, so the screen still
     * opens.
     */
    private static void hideSystemUI(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        try {
            View decorView = window.getDecorView();

            // Between Honeycomb and KitKat (both excluded) only the hide flags are set. From
            // KitKat on, immersive sticky mode is ORed onto the existing flags, so flags already
            // set on the decor view are kept.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Moves the given views out of the area covered by a display notch.
     */
    public void adaptNotch(Activity act, View[] tv) {
        if (act == null || act.isFinishing() || tv == null) {
            return;
        }

        // The first child of the content frame is the inflated layout. If it is missing or has no
        // children, notch adjustment is skipped.
        ViewGroup ll = (ViewGroup) act.findViewById(android.R.id.content);
        ViewGroup vpArea = null;
        if (ll != null)
            vpArea = (ViewGroup) ll.getChildAt(0);
        if (vpArea == null || vpArea.getChildCount() <= 0) {
            return;
        }
        boolean isHorizontal = act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // 传入类型
        NotchDevice.NotchAffectView[] views = new NotchDevice.NotchAffectView[tv.length];
        for (int i = 0, len = tv.length; i < len; i++) {
            // Each view gets the same settings, with margins as the adjustment mode and the
            // current orientation passed along.
            NotchDevice.NotchAffectView view = new NotchDevice.NotchAffectView(tv[i], true, true, isHorizontal, NotchDevice.NotchAffectView.MODE_MARGIN);
            views[i] = view;
        }
        NotchDevice.getInstance(act).justify(act, act.getWindow(), views);
    }


    private void parseIntent() {
        Intent intent = getIntent();
        token = intent.getStringExtra(TOKEN);
        uid = intent.getStringExtra(UID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        // Validated before any window setup, so an incomplete launch closes without showing
        // anything.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onFinish(FuntapInfoCallback.STATUS_REGISTER_FAILED, "parameters is error!!");
            }
            finish();
            return;
        }

        Window window = getWindow();
        if (window != null) {
            // requestFeature must come before setContentView, or the platform throws. This is why
            // the window setup precedes the layout.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            hideSystemUI(window);
        }

        setContentView(R.layout.ntunisdk_funtap_register_layout);


        // Set after setContentView so the full-screen size applies to the inflated content.
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        backView = findViewById(R.id.funtap_info__title_bar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button takes the same path as the back key, so both report a
                // cancel.
                onBackPressed();

            }
        });

        showWebView();
        adaptNotch(this, new View[]{backView});

    }

    /**
     * Reports STATUS_UNREGISTER with "cancel" before closing. This is also the result register's
     * caller gets when the user leaves the form.
     */
    @Override
    public void onBackPressed() {
        if (callback != null) {
            callback.onFinish(FuntapInfoCallback.STATUS_UNREGISTER, "cancel");
        }
        finish();
    }

    public void showWebView() {
        webView = (WebView) findViewById(R.id.ngfuntap_info);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            // The "store?os=android" URL is the only success signal the page gives. On a match it
            // reports success with a fixed body whose is_complete is 1 and finishes the activity.
            private boolean checkResultUrl(String url) {
                if (url != null && url.contains("store?os=android")) {
                    if (callback != null) {
                        callback.onFinish(FuntapInfoCallback.STATUS_HAS_REGISTER, "{\"data\":{\"is_complete\":1}}");
                    }
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(Const.TAG, "[onPageStarted] url:" + url);
                // The boolean result is ignored here. Reporting and finishing happen inside
                // checkResultUrl.
                checkResultUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Sets a page-level JavaScript variable after every page load. evaluateJavascript
                // is used from KitKat on, and a javascript: URL on older versions.
                String command = "$command = 'closeWindow'";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(command, null);
                    Log.d(Const.TAG, view.getUrl() + " #load javascript:$command = 'closeWindow'");
                } else {
                    view.loadUrl("javascript:" + command);
                    Log.d(Const.TAG, view.getUrl() + " #load javascript:$command = 'closeWindow'");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // For uid "42" this loads "<domain>/user/profile/42/update?os=android" with the token
        // attached as a header.
        webView.loadUrl(convertUrl(uid), convertToHeader(token));

    }

    /**
     * For token "abc" the headers are Accept: application/json and Authorization: Bearer abc.
     */
    private Map<String, String> convertToHeader(String token) {
        Map<String, String> head = new HashMap<String, String>();
        head.put("Accept", "application/json");
        head.put("Authorization", "Bearer " + token);

        return head;
    }

    /**
     * Const.domain and Const.OS are read on each call, so changes to those static fields affect
     * later loads.
     */
    private String convertUrl(String uid) {
        return String.format("%s/user/profile/%s/update?os=%s", Const.domain, uid, Const.OS);
    }
}
