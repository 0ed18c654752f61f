/*
 * Wraps an existing click or item-click listener so that the HookCallback learns of each click
 * first, and then the replaced listener runs with the same arguments.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listeners that report to a HookCallback and then run the listener they replaced.
 */
public class ViewClickWrappers {

    public static class ClickListenerWrapper implements View.OnClickListener {

        private final View.OnClickListener original;
        private final HookCallback callback;

        public ClickListenerWrapper(View.OnClickListener original, HookCallback callback) {
            this.original = original;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // The callback runs before the app's own handler, so it sees the view as it was before
            // that handler changes it. If the callback throws, the original handler does not run.
            callback.onViewClicked(v);
            // With no earlier listener, the click is only reported.
            if (original != null) {
                original.onClick(v);
            }
        }
    }

    public static class ItemClickListenerWrapper implements AdapterView.OnItemClickListener {

        private final AdapterView.OnItemClickListener original;
        private final HookCallback callback;

        public ItemClickListenerWrapper(AdapterView.OnItemClickListener original, HookCallback callback) {
            this.original = original;
            this.callback = callback;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id goes only to the original listener; the callback gets the parent, view
            // and position.
            callback.onItemClicked(parent, view, position);
            original.onItemClick(parent, view, position, id);
        }
    }
}
