package com.netease.ntunisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Wi-Fi access points around the device, sent with a location request: each as
 * {"bssid", "ssid", "level"}.
 */
public class WifiListUtil {

    /**
     * Shared by all callers, and replaced rather than merged by each read.
     */
    private static JSONArray sArray = new JSONArray();

    /** Reads the last scan's access points now; an empty list without Wi-Fi or permission. */
    public static JSONArray acquireSingleWifiList(Context ctx) {
        JSONArray array = new JSONArray();
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getScanResults gives the last finished scan and starts none. Failures, such as a
            // missing permission, leave the list empty.
            for (ScanResult result : wifi.getScanResults()) {
                JSONObject ap = new JSONObject();
                ap.put("bssid", result.BSSID);
                ap.put("ssid", result.SSID);
                // Signal level in dBm.
                ap.put("level", result.level);
                array.put(ap);
            }
        } catch (Exception ignored) {
        }
        // Even an empty read replaces the earlier list.
        sArray = array;
        return array;
    }

    /** The list the last acquireSingleWifiList read. */
    public static JSONArray getArray() {
        return sArray;
    }
}
