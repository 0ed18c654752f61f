/*
 * Hosts plugin-driven SDK screens inside an activity and forwards lifecycle, input, permission and
 * result events to a BaseHandler chosen from the launch intent. onCreate sets orientation and
 * window style, and restores session state. It finishes at once when recreated from saved state or
 * when the session is not ready. Otherwise it launches the plugin and, on success, calls
 * initFromIntent to create the handler. Because the handler can appear after onResume or a focus
 * change, the resumed and windowFocused flags let it replay those events. The page name,
 * properties and ignored flag feed the tracker interface.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.oversea.helper.locale.LocaleHelper;
import com.netease.mpay.oversea.lifecycle.ActivityTracker;
import com.netease.mpay.oversea.loader.ResourceLoader;
import com.netease.mpay.oversea.runtime.RuntimeConfig;
import com.netease.mpay.oversea.trackers.TrackerConfig;
import com.netease.mpay.oversea.ui.BaseHandler;
import com.netease.mpay.oversea.ui.DefaultHandler;
import com.netease.mpay.oversea.ui.DialogHandler;
import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.PanelManager;
import com.netease.mpay.oversea.widget.WindowHelper;
import com.netease.mpay.oversea.widget.log.ErrorLogger;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

public class MpayActivity extends PluginActivityProxy implements ITrackerHelper {
    public static final String CHANNEL_LOGIN_TYPE = "login_type";

    /**
     * Becomes true when the restored bundle carries the marker written in onSaveInstanceState.
     * onCreate then finishes instead of rebuilding the screen.
     */
    private boolean hasSavedState = false;

    private String pageName;

    private Map<String, Object> pageProperties;

    /**
     * These flags track the activity's own resume and focus state, independent of the handler, so
     * a handler created later can be brought up to date.
     */
    private boolean resumed = false;

    private boolean windowFocused = false;

    private boolean ignored = false;

    /**
     * Null until initFromIntent creates one. Every forwarding method checks for null, so events
     * arriving before then go only to the framework.
     */
    protected BaseHandler handler;

    public void close() {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The handler is notified first but cannot consume the event. The framework's result is
        // returned in every case.
        BaseHandler h = this.handler;
        if (h != null) {
            h.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        BaseHandler h = this.handler;
        if (h != null) {
            h.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTracker.unregister(this);
    }

    @Override
    public String getAppKey() {
        return TrackerConfig.getInstance().getAppKey();
    }

    public BaseHandler getHandler() {
        return handler;
    }

    @Override
    public String getLibTag() {
        return TrackerConfig.getInstance().getLibTag();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public PluginHandler getPluginHandler() {
        return PluginLauncher.createHandler();
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    @Override
    public boolean isDynamicTextEnable() {
        return true;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocaleHelper.applyLocale(this);
        BaseHandler h = this.handler;
        if (h != null) {
            h.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            WindowHelper.applyImmersive(getWindow());
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The handler returns true to claim the back press. Otherwise, or with no handler, the
        // default behaviour closes the activity.
        if (handler == null) {
            super.onBackPressed();
            return;
        }
        if (!handler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false stops any options panel from being shown for this activity.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Any orientation value other than 3 is requested before super.onCreate. Failures are
        // swallowed, so an orientation the device refuses does not stop the screen from opening.
        if (RuntimeConfig.config().getOrientation() != 3) {
            try {
                setRequestedOrientation(RuntimeConfig.config().getOrientation());
            } catch (Throwable e) {

            }
        }
        super.onCreate(savedInstanceState);
        ErrorLogger.log("onCreate" + savedInstanceState);
        ActivityTracker.register(this);

        // Window features such as no-title must be requested before any content view is set.
        // Content is only set later, in initFromIntent.
        final Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            WindowHelper.applyImmersive(window);
            WindowHelper.applyNotch(window);
            window.setDimAmount(0.1f);
        }
        // Restoring first lets hasSavedState and the session reflect the saved bundle before the
        // check below. For example, after process recreation the bundle holds the marker set to
        // true, so the activity finishes.
        restoreState(savedInstanceState);

        if (hasSavedState || !RuntimeConfig.session().isReady()) {
            finish();
            return;
        }
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        LocaleHelper.applyLocale(this);
        // Handler creation waits until the plugin has launched, so nothing is forwarded until
        // onSuccess calls initFromIntent.
        PluginLauncher.launch(this,
                getOriginResources(),
                RuntimeConfig.config().pluginTag,
                PluginLauncher.getPluginInfo(), new PluginLauncher.LaunchCallbackWrapper() {
            @Override
            public void onSuccess(ClientResource resource) {
                initFromIntent(savedInstanceState, intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.onDestroy();
        }
        // After the handler is torn down, shared panels are released and the locale binding and
        // tracker registration are dropped.
        PanelManager.getInstance().releaseAll();
        try {
            getWindow().closeAllPanels();
        } catch (Throwable e) {

        }
        LocaleHelper.unbind(this);
        ActivityTracker.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            // A fresh empty bundle stands in for saved state, so the handler's onCreate gets a
            // non-null bundle with no entries. An existing handler is reused and its onCreate runs
            // again.
            Bundle savedInstanceState = new Bundle();
            initFromIntent(savedInstanceState, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause();
        }
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseHandler h = this.handler;
        if (h != null) {
            h.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WindowHelper.applyImmersive(getWindow());

        // A configuration holding only the current SDK locale is passed through
        // onConfigurationChanged, which reapplies the locale before the handler restarts. The
        // setter is used on newer API levels and the public field below them.
        Configuration configuration = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(LocaleHelper.getLocale());
        } else {
            configuration.locale = LocaleHelper.getLocale();
        }

        onConfigurationChanged(configuration);

        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        ErrorLogger.log("onRestoreInstanceState");
        restoreState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ErrorLogger.log("onRestoreInstanceState");
        restoreState(savedInstanceState);
        if (handler != null) {
            handler.onRestoreState(savedInstanceState);
        }
    }

    /**
     * A null bundle leaves both the session and hasSavedState untouched.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        RuntimeConfig.session().restore(savedInstanceState);
        hasSavedState = savedInstanceState.getBoolean("consts0");
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        try {
            WindowHelper.applyImmersive(getWindow());
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (handler != null) {
            handler.onResume();
        }
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RuntimeConfig.session().save(outState);
        // This marker is the only value restoreState reads from the bundle itself. Any instance
        // rebuilt from this bundle finishes itself in onCreate.
        outState.putBoolean("consts0", true);
        if (handler != null) {
            handler.onSaveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                WindowHelper.applyImmersive(getWindow());
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        if (handler != null) {
            handler.onWindowFocusChanged(hasFocus);
        }
        windowFocused = hasFocus;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String, Object> pageProperties) {
        this.pageProperties = pageProperties;
    }

    /**
     * Shows the loading layout, then builds the handler for the intent's launch type. Type 20 gets
     * a DefaultHandler at once. Every other type needs the parcelable data and a valid session,
     * and it waits for ResourceLoader. Any exception is logged and the activity finishes,
     * including one thrown when the data bundle is absent.
     */
    final void initFromIntent(final Bundle savedInstanceState, final Intent intent) {
        try {
            setContentView(R.layout.netease_mpay_oversea__loading_layout);
        } catch (Exception e) {
        }
        try {
            final int launchType = intent.getIntExtra("launch_type", -1);

            if (launchType == 20) {
                if (handler == null) {
                    handler = new DefaultHandler(this);
                }
                handler.onCreate(savedInstanceState);
                // As for the other types, resume and focus that came first are replayed.
                if (resumed) {
                    handler.onResume();
                }
                if (windowFocused) {
                    handler.onWindowFocusChanged(true);
                }
                return;
            }

            final TransmissionData.BaseData data = intent.getBundleExtra("data").getParcelable("data");

            if (data == null || !RuntimeConfig.session().isValid()) {
                finish();
                return;
            }

            // A failed load is reported through the transmission data's failure callback before
            // the activity closes. The handler is only built once loading succeeds.
            new ResourceLoader().load(this,
                    new RuntimeConfig.LoadCallback() {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            new HandlerFactory.TransmissionDataWrapper(data).onFailure(errorCode, message);
                            MpayActivity.this.finish();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (handler == null) {
                                    handler = HandlerFactory.create(MpayActivity.this, launchType, new HandlerFactory.TransmissionDataWrapper(data));
                                }
                                if (handler != null) {
                                    // Dialog handlers keep the light 0.1 dim set in onCreate, and
                                    // all other handlers darken the background to 0.45.
                                    if (handler instanceof DialogHandler) {
                                        getWindow().setDimAmount(0.1f);
                                    } else {
                                        getWindow().setDimAmount(0.45f);
                                    }
                                    handler.onCreate(savedInstanceState);
                                    if (resumed) {
                                        handler.onResume();
                                    }
                                    if (windowFocused) {
                                        handler.onWindowFocusChanged(windowFocused);
                                    }
                                } else {
                                    // A launch type the factory does not map to any handler gives
                                    // null, and the activity closes.
                                    close();
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                finish();
                            }
                        }
                    });
        } catch (Exception e) {
            ErrorLogger.log(e);
            finish();
        }
    }

}
