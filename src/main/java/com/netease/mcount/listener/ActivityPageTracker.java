/*
 * Hooks the view tree of each resumed activity whose tracker helper matches this tracker's appKey
 * and libTag, so that view events reach the callback registered with the shared ViewEventHooker.
 * The constructor registers that callback. onActivityResumed attaches a global-layout listener to
 * the decor view that re-runs hookView over the whole tree on each layout pass, and
 * onActivityPaused removes it again. The per-activity listener map links these two calls.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.mcount.ActivityTrackerHub;
import com.netease.mcount.util.Logger;

import java.util.HashMap;

public class ActivityPageTracker implements Application.ActivityLifecycleCallbacks {

    private String appKey;
    private String libTag;
    /**
     * Holds the exact listener added for each resumed activity, because removal needs the same
     * instance; an activity leaves the map when it pauses.
     */
    private HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners;

    public ActivityPageTracker(String appKey, String libTag, HookCallback callback) {
        this.appKey = appKey;
        this.libTag = libTag;
        this.layoutListeners = new HashMap();

        // Registering here, before any activity resumes, means the callback is there when hookView
        // looks it up by appKey and libTag.
        ViewEventHooker.getInstance().registerHandler(appKey, libTag, callback);
    }

    private void attachLayoutListener(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Re-hooking on every layout pass catches views added after resume; listeners that
                // are already wrapped are left as they are, so repeated passes do not stack
                // wrappers.
                ViewEventHooker.getInstance().hookView(appKey, libTag, decorView);
            }
        };

        this.layoutListeners.put(activity, layoutListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void detachLayoutListener(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = this.layoutListeners.remove(activity);
        if (layoutListener == null) {
            // Nothing was attached for this activity, for example because its helper did not match
            // or was ignored on resume.
            return;
        }

        try {
            ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
            // removeOnGlobalLayoutListener exists from API 16; older devices only have the
            // removeGlobalOnLayoutListener name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeOnGlobalLayoutListener(layoutListener);
            } else {
                vto.removeGlobalOnLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        detachLayoutListener(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ITrackerHelper trackerHelper = ActivityTrackerHub.getInstance().getTrackerHelper(activity);
        if (trackerHelper == null) {
            return;
        }

        // A null appKey or libTag never matches, so such a tracker hooks no activity; the check
        // keeps each tracker to its own activities when several are registered.
        if (this.appKey == null || !this.appKey.equals(trackerHelper.getAppKey())) {
            return;
        }

        if (this.libTag == null || !this.libTag.equals(trackerHelper.getLibTag())) {
            return;
        }

        if (!trackerHelper.isIgnored()) {
            //只有在没有被忽略的情况下，才能启动自动监听控件事件
            Logger.log(appKey, libTag, "onResume: pageName = " + trackerHelper.getTrackName(activity));
            attachLayoutListener(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
