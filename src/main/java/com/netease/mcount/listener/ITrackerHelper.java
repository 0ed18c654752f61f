package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * Implemented by a tracked page: which agent (appKey and libTag) tracks it, its name and
 * properties, and whether it is ignored.
 */
public interface ITrackerHelper {

    String getAppKey();

    /**
     * With appKey it forms the agent key through Logger.buildKey.
     */
    String getLibTag();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    /**
     * Whether a control without an id may be named by the text it shows.
     */
    boolean isDynamicTextEnable();

    boolean isIgnored();
}
