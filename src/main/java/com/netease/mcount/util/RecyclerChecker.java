/*
 * Says whether a ViewGroup is an androidx RecyclerView, probing for the class once so that apps
 * without the library do not fail.
 */
package com.netease.mcount.util;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells RecyclerViews apart without failing where the app ships no RecyclerView.
 */
public class RecyclerChecker {

    private static Boolean available;

    public static boolean isRecyclerView(ViewGroup viewGroup) {
        // The probe result is cached in the static field after the first call.
        if (available == null) {
            try {
                Class.forName("androidx.recyclerview.widget.RecyclerView");
                available = true;
            } catch (Throwable e) {
                available = false;
            }
        }
        // When the class is missing, the false flag short-circuits before instanceof touches
        // RecyclerView.
        return available && viewGroup instanceof RecyclerView;
    }
}
