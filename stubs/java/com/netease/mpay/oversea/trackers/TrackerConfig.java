package com.netease.mpay.oversea.trackers;

/**
 * Stand-in for the account SDK's analytics settings (not rebuilt): the app key and lib tag its
 * analytics agent runs under.
 */
public class TrackerConfig {

    private static final TrackerConfig INSTANCE = new TrackerConfig();

    public static TrackerConfig getInstance() {
        return INSTANCE;
    }

    public String appKey = "mpay_oversea";
    public String libTag = "mpay_oversea_ui";

    public String getAppKey() {
        return appKey;
    }

    public String getLibTag() {
        return libTag;
    }
}
