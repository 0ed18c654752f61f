/*
 * Shifts the given views so they clear a display cutout. justify reads the cutout from the
 * window's root insets and adds the safe inset to each view's left or top, through margin or
 * padding. Nothing changes below Android P, before the window has insets, or when there is no
 * cutout.
 */
package com.netease.funtap.info.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Moves views out of the area a display notch covers, by the window's display cutout.
 */
public class NotchDevice {

    private static NotchDevice instance;

    /**
     * The context is not read. The first call creates the instance, and later calls return it.
     */
    public static NotchDevice getInstance(Context context) {
        if (instance == null) {
            instance = new NotchDevice();
        }
        return instance;
    }

    /**
     * A view to move: by the notch's side inset when horizontal, else by its top inset; with
     * MODE_MARGIN through its margins, else through its padding.
     */
    public static class NotchAffectView {
        public static final int MODE_MARGIN = 2;
        final View view;
        final boolean moveX;
        final boolean moveY;
        final boolean horizontal;
        final int mode;

        public NotchAffectView(View view, boolean moveX, boolean moveY, boolean horizontal, int mode) {
            this.view = view;
            this.moveX = moveX;
            this.moveY = moveY;
            this.horizontal = horizontal;
            this.mode = mode;
        }
    }

    public void justify(Activity activity, Window window, NotchAffectView[] views) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Root insets are null until the decor view is attached, so a call made before then does
        // nothing.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return;
        }
        for (NotchAffectView v : views) {
            // The larger of the two side insets is added on the left, e.g. safe insets of left 0
            // and right 88 give dx 88. The shift only adds, so calling justify twice on the same
            // views moves them twice.
            int dx = v.moveX && v.horizontal ? Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()) : 0;
            int dy = v.moveY && !v.horizontal ? cutout.getSafeInsetTop() : 0;
            ViewGroup.LayoutParams lp = v.view.getLayoutParams();
            // Margin mode falls back to padding when the layout params carry no margins.
            // setLayoutParams makes the new margins take effect.
            if (v.mode == NotchAffectView.MODE_MARGIN && lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin += dx;
                mlp.topMargin += dy;
                v.view.setLayoutParams(mlp);
            } else {
                v.view.setPadding(v.view.getPaddingLeft() + dx, v.view.getPaddingTop() + dy,
                        v.view.getPaddingRight(), v.view.getPaddingBottom());
            }
        }
    }
}
