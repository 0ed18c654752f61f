package com.oplus.ocs.hyperboost;

import android.content.Context;

/**
 * Stand-in for OPPO's HyperBoost entry point (OCS): one client for the process.
 */
public class HyperBoostUnit {
    private static HyperBoostUnitClient client;

    public static synchronized HyperBoostUnitClient getHyperBoostClient(Context context) {
        if (client == null) {
            client = new HyperBoostUnitClient();
        }
        return client;
    }
}
