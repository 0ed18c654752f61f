package com.netease.mcount.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Receives the user actions that the hooked listeners see.
 */
public interface HookCallback {

    void onViewClicked(View view);

    /**
     * position is the item's index in the adapter. The row id is not passed on.
     */
    void onItemClicked(AdapterView<?> parent, View view, int position);

    void onFocusChanged(View view, boolean hasFocus);
}
