package com.netease.mcount;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What an agent keeps across runs beside its config: the transaction counter and when the client
 * info was last uploaded.
 */
public class ClientInfoStore {

    private final SharedPreferences prefs;

    public ClientInfoStore(Context context, String appKey, String appSecret) {
        // Its own file beside the config file, named from the same storage name, so each agent
        // keeps separate counters.
        prefs = context.getSharedPreferences(ConfigManager.getInstance(appKey, appSecret).getStorageName() + "_client", Context.MODE_PRIVATE);
    }

    public int getTransactionCount() {
        // 0 until a count is saved.
        return prefs.getInt("transaction_count", 0);
    }

    public void setTransactionCount(int count) {
        // commit writes before returning, unlike the config, which is saved with apply.
        prefs.edit().putInt("transaction_count", count).commit();
    }

    public long getLastUploadTime() {
        return prefs.getLong("client_info_time", 0);
    }

    public void setLastUploadTime(long time) {
        prefs.edit().putLong("client_info_time", time).commit();
    }
}
