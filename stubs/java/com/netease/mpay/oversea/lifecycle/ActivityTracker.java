package com.netease.mpay.oversea.lifecycle;

import android.app.Activity;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.oversea.trackers.TrackerConfig;

/**
 * Stand-in for the account SDK's activity tracker (not rebuilt): it starts the SDK's analytics
 * agent under TrackerConfig's app key and lib tag, and hands its activities to it for tracking.
 */
public class ActivityTracker {

    private static MCountAgent agent(Activity activity) {
        MCountAgent agent = MCountAgent.getInstance(TrackerConfig.getInstance().getAppKey(), TrackerConfig.getInstance().getLibTag());
        agent.init(activity.getApplication(), 0, null);
        return agent;
    }

    public static void register(Activity activity) {
        if (activity instanceof ITrackerHelper) {
            agent(activity).registerActivityTracker(activity, (ITrackerHelper) activity);
        }
    }

    public static void unregister(Activity activity) {
        agent(activity).unregisterActivityTracker(activity);
    }
}
