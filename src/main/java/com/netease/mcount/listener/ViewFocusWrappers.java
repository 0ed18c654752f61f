package com.netease.mcount.listener;

import android.view.View;

/**
 * A focus listener that reports to a HookCallback and then runs the listener it replaced.
 */
public class ViewFocusWrappers {

    public static class FocusListenerWrapper implements View.OnFocusChangeListener {

        private final View.OnFocusChangeListener original;
        private final HookCallback callback;

        public FocusListenerWrapper(View.OnFocusChangeListener original, HookCallback callback) {
            this.original = original;
            this.callback = callback;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reports before the replaced listener runs. A view with no earlier listener only
            // reports.
            callback.onFocusChanged(v, hasFocus);
            if (original != null) {
                original.onFocusChange(v, hasFocus);
            }
        }
    }
}
