package com.netease.mcount;

import java.util.Map;

/**
 * Told of each tracked click: the page it happened on, the control's name and the page's
 * properties.
 */
public interface ViewClickListener {

    /**
     * Called once per tracked click; currentParams holds the page's properties.
     */
    void onViewClicked(String pageName, String controlName, Map<String, Object> currentParams);
}
