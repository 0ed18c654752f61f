package com.netease.mpay.oversea.helper.locale;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Stand-in for the account SDK's locale helper (not rebuilt): the SDK's locale is the device's.
 */
public class LocaleHelper {

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static void applyLocale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(getLocale());
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    public static void unbind(Activity activity) {
    }
}
