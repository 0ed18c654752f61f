package com.netease.ntunisdk.base.utils;

import android.content.Context;

/** Stand-in (UniSDK host): a resource's id by its name and type. */
public class ResUtils {
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
