/*
 * Exposed to WebView JavaScript, this class concatenates type and arg with no separator, so "open"
 * and "x" become "openx". It forwards that string to H65MessiahWebView._onJsCallback on the
 * activity's UI thread.
 */
package com.netease.messiah;

import android.util.Log;
import android.webkit.JavascriptInterface;

class H65JsObject {
    @JavascriptInterface
    public void nativeCall(String type, String arg) {
        Log.d("JsObject", "nativeCall: " + type + ", " + arg);
        final String cbstr = type + arg;
        H65MessiahWebView.m_activity.runOnUiThread(
            new Runnable() { 
                @Override 
                public void run() {
                    H65MessiahWebView._onJsCallback(0, cbstr);
                }
            }
        );
    }
}
