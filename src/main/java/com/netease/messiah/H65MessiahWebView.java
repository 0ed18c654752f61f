/*
 * Bridges one full-screen WebView, held in a translucent Dialog, to native code. The static
 * methods are called from native code and post their work to the activity's UI thread. WebView
 * events, touches and Back presses flow the other way, through the native callbacks declared at
 * the end. Most state lives on the instance that the constructor stores in a static field, so the
 * constructor must run first, and createWebView must run before most other methods do anything,
 * since they skip their work while mWebView is null. The inflated layout is kept and reused:
 * setWebViewRect attaches it to the dialog, setVisible shows or cancels the dialog, and
 * removeWebView destroys the WebView and dismisses the dialog.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

public class H65MessiahWebView {
    /**
     * Set by the constructor; every static method below dereferences it, so any of them called
     * before an instance exists throws a NullPointerException.
     */
    public static H65MessiahWebView instance;
    /**
     * Activity whose UI thread runs all view work and whose context inflates the layout.
     */
    public static Activity m_activity;
    /**
     * Null until the runnable posted by createWebView has run, and null again after removeWebView;
     * most methods test it before touching the view.
     */
    private WebView mWebView = null;
    /**
     * Created together with mWebView; setVisible shows or cancels it, and removeWebView dismisses
     * it and drops the reference.
     */
    private Dialog mWebViewDialog = null;
    /**
     * Root of the inflated layout, kept across WebView lifetimes; setWebViewRect makes it the
     * dialog's content view.
     */
    private View mView = null;
    /**
     * Container inside mView that receives each new WebView at full size.
     */
    private ViewGroup mViewGroup = null;
    private Button mBackButton = null;
    /**
     * Requested back-button visibility; the button is only shown when this flag and mWebViewVis
     * are both true.
     */
    private boolean mBackButtonVis = false;
    /**
     * Last state set by setVisible; leaveInactive reshows the dialog only while it is true, and
     * the delayed focus request checks it.
     */
    private boolean mWebViewVis = false;

    /**
     * URL scheme that shouldOverrideUrlLoading treats as a message from page script instead of a
     * navigation; set by setJavascriptInterfaceScheme.
     */
    private String mJSScheme = "";
    /**
     * Extra user-agent text given to createWebView and appended to the WebView's default agent.
     */
    private String mUAS = "";

    /**
     * Inflates the layout once and wires the back button; only createWebView builds the WebView
     * itself. Assigning instance makes this object the one that all static methods use, replacing
     * any earlier object.
     */
    public H65MessiahWebView(Activity activity) {
        m_activity = activity;
        instance = this;

        LayoutInflater mInflater = LayoutInflater.from(m_activity);
        mView = mInflater.inflate(R.layout.webview, null);
        mViewGroup = mView.findViewById(R.id.layout);
        mBackButton = mView.findViewById(R.id.button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not navigate; it tells native code whether the page has history,
                // through didFinishLoading with a fixed marker string, and leaves the decision
                // there.
                if (instance.mWebView != null) {
                    if (instance.mWebView.canGoBack())
                        didFinishLoading(0, "WebView:canGoBack:true");
                    else
                        didFinishLoading(0, "WebView:canGoBack:false");
                }
            }
        });
        // Starts hidden, because mBackButtonVis is false at construction.
        mBackButton.setVisibility(mBackButtonVis ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs when no instance exists but still returns null, so callers must check the result.
     */
    public static H65MessiahWebView getInstance() {
        if (instance == null)
            Log.e("MessiahWebView","instance is null");

        return instance;
    }

    public void initialize() {
        NativeRegisterClass();
    }

    /**
     * Returns the negation of the native answer to match shouldOverrideUrlLoading, where true
     * cancels the WebView's own load; a native true gives false here, and the page loads.
     */
    public static boolean _shouldStartLoading(int viewTag, String url) {
        return !shouldStartLoading(viewTag, url);
    }

    /**
     * Relay to the private native callback, so posted runnables and other classes can reach it.
     */
    public static void _onJsCallback(int viewTag, String url) {
        onJsCallback(viewTag, url);
    }

    public static void _didFinishLoading(int viewTag, String url) {
        didFinishLoading(viewTag, url);
    }

    public static void _didFailLoading(int viewTag, String url) {
        didFailLoading(viewTag, url);
    }

    /**
     * Stores the extra user agent at once, but builds the dialog and WebView later on the UI
     * thread, so the returned 0 comes back before the view exists. When called from another
     * thread, later calls posted the same way run after it, in queue order. Every native callback
     * from this view uses tag 0.
     */
    public static int createWebView(String userAgentString) {
        instance.mUAS = userAgentString;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialog.onTouchEvent only sees touches that no view in the dialog consumed; these
                // go to native onTouch with status 0 for down, 1 for move and 2 for up, with raw
                // screen coordinates.
                instance.mWebViewDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        // Masking strips the pointer index, so a secondary finger's
                        // ACTION_POINTER_DOWN or ACTION_POINTER_UP matches none of the branches
                        // and is not reported.
                        int action = event.getAction() & MotionEvent.ACTION_MASK;

                        if (action == MotionEvent.ACTION_DOWN) {
                            float x = event.getRawX();
                            float y = event.getRawY();
                            Log.d("onTouchEvent-Down: ", "x: " + String.valueOf(x) + ", y: " + String.valueOf(y));
                            H65MessiahWebView.onTouch (0, x, y);
                        }
                        else if (action == MotionEvent.ACTION_UP) {
                            float x = event.getRawX();
                            float y = event.getRawY();
                            Log.d("onTouchEvent-Up: ", "x: " + String.valueOf(x) + ", y: " + String.valueOf(y));
                            H65MessiahWebView.onTouch (2, x, y);
                        }
                        else if (action == MotionEvent.ACTION_MOVE) {
                            float x = event.getRawX();
                            float y = event.getRawY();
                            Log.d("onTouchEvent-Move: ", "x: " + String.valueOf(x) + ", y: " + String.valueOf(y));
                            H65MessiahWebView.onTouch (1, x, y);
                        }
                        // The default Dialog handling still runs; with
                        // setCanceledOnTouchOutside(false) below, it does not close the dialog on
                        // outside taps.
                        return super.onTouchEvent(event);
                    }
                };
                instance.mWebViewDialog.setCanceledOnTouchOutside(false);

                Window window = instance.mWebViewDialog.getWindow();
                // IMMERSIVE_STICKY needs API 19 (KITKAT), so older versions get the same flags
                // without it; the same block is applied again before each show in setVisible and
                // leaveInactive.
                int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                instance.mWebViewDialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
                // For notch phones
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    WindowManager.LayoutParams lp =  window.getAttributes();
                    // SHORT_EDGES lets the window extend into the display cutout on API 28 and
                    // later instead of being laid out below it.
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }

                // Built with the application context rather than the activity; the dialog supplies
                // the window it appears in.
                instance.mWebView = new WebView(m_activity.getApplicationContext());
                instance.mWebView.setFocusable(true);
                instance.mWebView.setFocusableInTouchMode(true);
                instance.mWebView.getSettings().setSupportZoom(false);
                instance.mWebView.getSettings().setDomStorageEnabled(true);
                // The extra text is appended only if the default agent does not already contain
                // it: a default "UA" with extra "X" gives "UA; X". A null default is replaced
                // outright, and a null or empty extra leaves the default as it is.
                if (instance.mUAS != null && !instance.mUAS.equals("")) {
                    Log.d("SingleWebViewClient", "setUserAgentString: " + instance.mUAS);
                    String originUA = instance.mWebView.getSettings().getUserAgentString();
                    if (originUA != null) {
                        if (originUA.indexOf(instance.mUAS) == -1)
                            instance.mWebView.getSettings().setUserAgentString(originUA + "; " + instance.mUAS);
                    } else {
                        instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
                    }
                }
                instance.mWebView.getSettings().setJavaScriptEnabled(true);
                // Exposes an H65JsObject to page script under the name $CallbackInterface; this
                // relies on JavaScript being enabled on the line above.
                instance.mWebView.addJavascriptInterface(new H65JsObject(), "$CallbackInterface");
                instance.mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // resumeTimers restarts the timers of every WebView in the process, undoing the
                // pauseTimers done by an earlier removeWebView.
                instance.mWebView.resumeTimers();

                instance.mWebView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // On the Back key's down event, native code is told whether history
                        // exists, with the same marker strings as the button; returning true
                        // consumes the event so it is not dispatched further. Every other key
                        // falls through to false and gets default handling.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            WebView webView = (WebView) view;
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (webView.canGoBack())
                                    H65MessiahWebView._didFinishLoading(0, "WebView:canGoBack:true");
                                else
                                    H65MessiahWebView._didFinishLoading(0, "WebView:canGoBack:false");
                                return true;
                            }
                        }
                        return false;
                    }
                });
                instance.mWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {
                        // file: and javascript: URLs are never intercepted; returning false lets
                        // the WebView load them itself.
                        if(!urlString.startsWith("file://") && !urlString.startsWith("javascript:")){
                            try {
                                URI aURI = URI.create(urlString);
                                // A URL whose scheme equals mJSScheme is a message from page
                                // script: it goes to native onJsCallback and the navigation is
                                // cancelled. A URL with no scheme makes getScheme() return null;
                                // that exception, like a malformed URL in URI.create, is logged
                                // below, and the URL then goes on to the native check.
                                if (aURI != null && aURI.getScheme().equals(instance.mJSScheme)) {
                                    m_activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            _onJsCallback(0, urlString);
                                        }
                                    });
                                    return true;
                                }
                            } catch (Exception ex) {
                                Log.e("SingleWebViewClient", "Failed to create URI from url");
                            }

                            // result starts as true, so an interrupted wait cancels the load. The
                            // latch holds this callback until the worker has run and written
                            // result[0].
                            boolean[] result = {true};
                            CountDownLatch latch = new CountDownLatch(1);
                            m_activity.runOnUiThread(new H65ShouldStartLoadingWorker(latch, result, 0, urlString));
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                                Log.e("SingleWebViewClient", "'shouldOverrideUrlLoading is failed");
                            }

                            return result[0];
                        }
                        else {
                            return false;
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        super.onPageFinished(view, url);
                        // Reports each finished page URL to native code from the UI thread.
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                didFinishLoading(0, url);
                            }
                        });
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // This int-code form of the error callback reports only the failing URL to
                        // native code.
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                didFailLoading(0, failingUrl);
                            }
                        });
                    }
                });

                instance.mWebView.setWebChromeClient(new WebChromeClient());
                instance.mWebView.requestFocus();

                // Fills the container; the size on screen comes from the params that
                // setWebViewRect gives mView.
                instance.mViewGroup.addView(instance.mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });

        return 0;
    }

    /**
     * Teardown order: detach from the container, clear history and disk cache, pause, destroy and
     * drop the reference. Then mView is detached from its parent, so a later setContentView on a
     * new dialog does not throw for a view that already has a parent. When no WebView exists it
     * does nothing, so a second call has no effect.
     */
    public static void removeWebView(int viewTag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mViewGroup.removeAllViews();
                    instance.mWebView.clearHistory();
                    instance.mWebView.clearCache(true);
                    instance.mWebView.onPause();
                    instance.mWebView.removeAllViews();
                    instance.mWebView.destroyDrawingCache();
                    // pauseTimers stops the timers of every WebView in the process until
                    // createWebView resumes them.
                    instance.mWebView.pauseTimers();
                    instance.mWebView.destroy();
                    instance.mWebView = null;
                    instance.mWebViewVis = false;

                    if (instance.mView.getParent() != null) {
                        ((ViewGroup)instance.mView.getParent()).removeView(instance.mView);
                    }
                    instance.mWebViewDialog.dismiss();
                    instance.mWebViewDialog = null;
                }
            }
        });
    }

    public static void setVisible(int viewTag, final boolean bVisible) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls that repeat the current value return early. The flag is stored before the
                // null check, so a value set while no WebView exists counts as current for the
                // next call.
                if (instance.mWebViewVis == bVisible)
                    return;

                instance.mWebViewVis = bVisible;
                if (instance.mWebView != null) {
                    if (bVisible) {
                        Window window = instance.mWebViewDialog.getWindow();
                        int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        instance.mWebViewDialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
                        // For notch phones
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        {
                            WindowManager.LayoutParams lp =  window.getAttributes();
                            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            window.setAttributes(lp);
                        }
                        // The window flags are applied again just before show, so the dialog opens
                        // full-screen and immersive; on hide, cancel keeps the Dialog object so it
                        // can be shown again.
                        instance.mWebViewDialog.show();
                    } else {
                        instance.mWebViewDialog.cancel();
                    }
                    instance.mWebView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
                    if (bVisible) {
                        instance.mWebView.resumeTimers();

                        // Focus is requested 500 ms later on the main looper, and only if the view
                        // still exists and is still meant to be visible, since removeWebView or
                        // setVisible(false) may run in between.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                if (instance.mWebView != null && instance.mWebViewVis)
                                    instance.mWebView.requestFocus();
                            }
                        },500);
                    }
                    instance.mBackButton.setVisibility((instance.mBackButtonVis && instance.mWebViewVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Reshows the dialog only when a WebView exists and setVisible last made it visible, applying
     * the window flags and focus again; mWebViewVis is left unchanged.
     */
    public static void leaveInactive() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null && instance.mWebViewVis) {
                    Window window = instance.mWebViewDialog.getWindow();
                    int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    instance.mWebViewDialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
                    // For notch phones
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        WindowManager.LayoutParams lp =  window.getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(lp);
                    }
                    instance.mWebViewDialog.show();
                    instance.mWebView.setVisibility(View.VISIBLE);
                    instance.mWebView.resumeTimers();
                    instance.mWebView.requestFocus();
                    instance.mBackButton.setVisibility(instance.mBackButtonVis ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Stores the request even when no WebView exists, so it takes effect at the next setVisible;
     * the button appears only while the view is visible too.
     */
    public static void setBackButtonVisible(int viewTag, final boolean visible) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.mBackButtonVis = visible;
                if (instance.mWebView != null) {
                    instance.mBackButton.setVisibility((instance.mBackButtonVis && instance.mWebViewVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Background color 0 is fully transparent, and the software layer is set through reflection,
     * only above GINGERBREAD_MR1. getMethod throws instead of returning null when the method is
     * absent; the exception is printed and ignored.
     */
    public static void setBackgroundTransparent(int viewTag) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (instance.mWebView != null) {
                        instance.mWebView.setBackgroundColor(0);
                        try {
                            Method method = instance.mWebView.getClass().getMethod("setLayerType",
                                    new Class[] { int.class, Paint.class });
                            if (method != null) {
                                method.invoke(instance.mWebView, new Object[] {View.LAYER_TYPE_SOFTWARE, null });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same reflective pattern for setAlpha; the opacity goes straight to View.setAlpha, where 0 is
     * invisible and 1 opaque.
     */
    public static void setOpacityWebView(int viewTag, final float opacity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (instance.mWebView != null) {
                        try {
                            Method method = instance.mWebView.getClass().getMethod("setAlpha", new Class[] {float.class});
                            if (method != null) {
                                method.invoke(instance.mWebView, new Object[] {opacity });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Places mView at (left, top) with size maxWidth by maxHeight, then sizes the back button from
     * the width, capped at height*1334/750 when the rect is wider than that ratio. For 2000 by
     * 750, rate 2.67 > 1.78, so width becomes 1334 and the button is 139 wide and 92 high. For
     * 1000 by 750 the width stays 1000, so the button is (int)(1000/1334*139)=104 wide and
     * (int)(104/139*92)=68 high.
     */
    public static void setWebViewRect(int viewTag, final int left, final int top, final int maxWidth, final int maxHeight) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = left;
                    params.topMargin = top;
                    params.width = maxWidth;
                    params.height = maxHeight;
                    params.gravity = (Gravity.LEFT | Gravity.TOP);

                    // setContentView also attaches mView to the dialog; before this call the
                    // dialog has no content.
                    instance.mWebViewDialog.setContentView(instance.mView, params);
                    double width = maxWidth;
                    double height = maxHeight;
                    double rate = width/height;
                    int backButtonWidth = 0;
                    if (rate > (double)1334/750) {
                        width = height * 1334 / 750;
                    }
                    backButtonWidth = (int)(width/1334 * 139);
                    double backButtonHeight = backButtonWidth;
                    instance.mBackButton.getLayoutParams().width = backButtonWidth;
                    instance.mBackButton.getLayoutParams().height = (int)(backButtonHeight/139 * 92);
                }
            }
        });
    }

    public static void setJavascriptInterfaceScheme(int viewTag, final String scheme) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null scheme is stored as an empty string; the comparison in
                // shouldOverrideUrlLoading uses equals, so case matters.
                instance.mJSScheme = scheme == null ? "":scheme;
            }
        });
    }

    public static void loadHTMLString(int viewTag, final String string, final String baseURL) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    // Passes null for the MIME type, the encoding and the history URL; WebView
                    // treats a null MIME type as text/html.
                    instance.mWebView.loadDataWithBaseURL(baseURL, string, null, null, null);
                }
            }
        });
    }

    /**
     * The cache mode is a WebView setting, so LOAD_NO_CACHE stays in force for later navigations
     * and reloads until another loadUrl call changes it.
     */
    public static void loadUrl(int viewTag, final String urlString, final boolean cleanCachedData) {
        Log.e("H65MessiahWebView", "load url");
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.getSettings().setCacheMode( cleanCachedData ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT );
                    instance.mWebView.loadUrl(urlString);
                }
            }
        });
    }

    public static void loadFile(int viewTag, final String filePath) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl(filePath);
                }
            }
        });
    }

    public static void stopLoading(int viewTag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.stopLoading();
                }
            }
        });
    }

    public static void reload(int viewTag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.reload();
                }
            }
        });
    }

    public static void goBack(int viewTag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goBack();
                }
            }
        });
    }

    public static void setBackgroundColor(int viewTag, final int backgroundColor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (instance.mWebView != null) {
                        // Input 0x11223344 gives a=0x44, b=0x33, g=0x22 and r=0x11, so the color
                        // set is 0x44112233; masking each shift with 0xff drops the sign bits that
                        // >> copies in.
                        int a, r, g, b;
                        // Reorder the incoming RGBA channels into ARGB
                        a = backgroundColor & 0xff;
                        b = (backgroundColor >> 8) & 0xff;
                        g = (backgroundColor >> 16) & 0xff;
                        r = (backgroundColor >> 24) & 0xff;

                        // a << 24 can set the sign bit, which is how Android color ints hold alpha
                        // values above 0x7f.
                        instance.mWebView.setBackgroundColor((a << 24) | (r << 16) | (g << 8) | b);

                        try {
                            // Software layer through reflection, the same as in
                            // setBackgroundTransparent.
                            Method method = instance.mWebView.getClass().getMethod("setLayerType",
                                    new Class[] { int.class, Paint.class });
                            if (method != null) {
                                method.invoke(instance.mWebView, new Object[] {View.LAYER_TYPE_SOFTWARE, null });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public static void goForward(int viewTag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goForward();
                }
            }
        });
    }

    public static void evaluateJS(int viewTag, final String jsStr) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    // The script runs as a javascript: URL, so no result comes back to the caller.
                    instance.mWebView.loadUrl("javascript:" + jsStr);
                }
            }
        });
    }

    public static void setScalesPageToFit(int viewTag, final boolean scalesPageToFit) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    // Only toggles zoom support; no viewport or overview setting is changed.
                    instance.mWebView.getSettings().setSupportZoom(scalesPageToFit);
                }
            }
        });
    }

    /**
     * Native callbacks; every call site in this class passes view tag 0.
     */
    private static native boolean shouldStartLoading(int viewTag, String pURL);
    private static native void onJsCallback(int viewTag, String message);
    private static native void didFinishLoading(int viewTag, String pURL);
    private static native void didFailLoading(int viewTag, String pURL);
    private static native void onTouch(int status, float x, float y);

    /**
     * Called by initialize.
     */
    public static native void NativeRegisterClass();
}
