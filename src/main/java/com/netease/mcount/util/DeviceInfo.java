/*
 * Reads the device and app facts attached to events: ANDROID_ID, network kind, the app's
 * versionName and the server-corrected clock. getClientInfo gathers these with Build fields into
 * one JSON string. Failures are logged and replaced by fallback values instead of being thrown.
 */
package com.netease.mcount.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app facts that events and the client info carry.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // "none" means there is no active network or it is not connected; any other type,
            // ethernet included, reports as "mobile".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (SecurityException e) {
            Logger.logException(e);
            return "unknown";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static long getEventTime(Context context) {
        // Uses the corrected clock, not the device's wall clock, so that event times line up with
        // the server's.
        return Logger.correctedTime();
    }

    public static String getClientInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", getDeviceId(context));
            info.put("model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("app_version", getAppVersion(context));
            info.put("package", context.getPackageName());
        } catch (JSONException e) {
            // The keys are fixed, so the fields put before any failure are kept and partial JSON
            // is returned.
            Logger.logException(e);
        }
        return info.toString();
    }
}
