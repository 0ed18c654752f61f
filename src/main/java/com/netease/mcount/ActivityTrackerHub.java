/*
 * Process-wide map from each activity to its tracking helper, which AutoTracker consults on every
 * click. All methods lock the hub because WeakHashMap is not thread-safe.
 */
package com.netease.mcount;

import android.app.Activity;

import com.netease.mcount.listener.ITrackerHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The activities registered for automatic tracking, with the helper that names each one.
 */
public class ActivityTrackerHub {

    private static final ActivityTrackerHub INSTANCE = new ActivityTrackerHub();

    /**
     * Weak keys let an activity that is never unregistered drop out of the map once nothing else
     * references it.
     */
    private final Map<Activity, ITrackerHelper> helpers = new WeakHashMap<Activity, ITrackerHelper>();

    public static ActivityTrackerHub getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity, ITrackerHelper trackerHelper) {
        // A null activity or helper is silently ignored.
        if (activity != null && trackerHelper != null) {
            helpers.put(activity, trackerHelper);
        }
    }

    public synchronized void unregister(Activity activity) {
        helpers.remove(activity);
    }

    public synchronized ITrackerHelper getTrackerHelper(Activity activity) {
        return helpers.get(activity);
    }
}
