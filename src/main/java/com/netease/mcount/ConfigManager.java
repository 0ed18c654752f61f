/*
 * Keeps one ConfigManager per app key and secret pair, which ConfigInitializer and ClientInfoStore
 * share. Caller settings are volatile fields read without locks. The server config is loaded
 * lazily from the SharedPreferences named by getStorageName, replaced by updateConfig and written
 * back as JSON, so it survives restarts.
 */
package com.netease.mcount;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.messiah.R;
import com.netease.mcount.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One agent's settings: those its caller sets, the server's address, and the last config the
 * server sent (kept across runs).
 */
public class ConfigManager {

    /**
     * Keyed by the pair's Logger.buildInstanceKey, so the same key and secret map to the same
     * manager.
     */
    private static final Map<String, ConfigManager> instances = new ConcurrentHashMap<String, ConfigManager>();

    public static volatile long baseElapsedRealtime;
    public static volatile long correctedTimeMillis;

    private final String appKey;
    private final String appSecret;

    public volatile int debugLevel;
    public volatile boolean debugMode;
    public volatile String appChannel;
    public volatile String appUniqueId;
    public volatile String loginChannel;
    public volatile boolean mapFileEncryptInDebug;
    public volatile String subAppKey;
    /**
     * The analytics server's base URL; when unset, the app's string mcount_server.
     */
    public volatile String server;

    private ConfigSnapshot config;

    private ConfigManager(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static ConfigManager getInstance(String appKey, String appSecret) {
        // The lock-free get serves the common case. The second get inside the lock stops two
        // threads that both missed from creating two managers.
        String key = Logger.buildInstanceKey(appKey, appSecret);
        ConfigManager manager = instances.get(key);
        if (manager == null) {
            synchronized (instances) {
                manager = instances.get(key);
                if (manager == null) {
                    manager = new ConfigManager(appKey, appSecret);
                    instances.put(key, manager);
                }
            }
        }
        return manager;
    }

    public String getStorageName() {
        // Example: an instance key whose hashCode is 255 gives "mcount_ff", and a negative hash
        // prints as eight hex digits. ClientInfoStore appends "_client" to this name for its own
        // file.
        return "mcount_" + Integer.toHexString(Logger.buildInstanceKey(appKey, appSecret).hashCode());
    }

    public String getServer(Context context) {
        // A server set by the caller wins. An empty or null value is replaced by the resource
        // string and cached.
        if (TextUtils.isEmpty(server)) {
            server = context.getString(R.string.mcount_server);
        }
        return server;
    }

    /**
     * The last config the server sent, or the defaults before any was received.
     */
    public synchronized ConfigSnapshot getConfig(Context context) {
        if (config == null) {
            String saved = prefs(context).getString("config", null);
            // The defaults are assigned before parsing, so saved text that fails to parse still
            // leaves usable defaults and is not read again in this run.
            config = new ConfigSnapshot();
            if (saved != null) {
                try {
                    config = ConfigSnapshot.fromJson(saved);
                } catch (JSONException e) {
                    Logger.printException(e);
                }
            }
        }
        return config;
    }

    public synchronized void updateConfig(Context context, ConfigSnapshot snapshot) {
        // Memory is updated before the write and stays updated even if serializing fails. apply
        // writes the file asynchronously.
        config = snapshot;
        try {
            prefs(context).edit().putString("config", snapshot.toJson()).apply();
        } catch (JSONException e) {
            Logger.printException(e);
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
    }

    /**
     * The config the server sends: whether sending is on, the log level, blocked events, the
     * transaction id prefix, how many events go in one upload, and the server's time in seconds.
     */
    public static class ConfigSnapshot {
        /**
         * These defaults apply before any server config: sending on, WARNING level, nothing
         * blocked, an empty prefix and 20 events per upload.
         */
        public boolean enabled = true;
        public String logLevel = LogLevel.WARNING.name();
        public Set<String> blockedEvents = new HashSet<String>();
        public String transactionPrefix = "";
        public int uploadPolicy = 20;
        public long serverTime;

        public static ConfigSnapshot fromJson(String text) throws JSONException {
            JSONObject json = new JSONObject(text);
            ConfigSnapshot snapshot = new ConfigSnapshot();
            snapshot.enabled = json.optBoolean("enabled", snapshot.enabled);
            snapshot.logLevel = json.optString("log_level", snapshot.logLevel);
            snapshot.transactionPrefix = json.optString("transaction_prefix", snapshot.transactionPrefix);
            snapshot.uploadPolicy = json.optInt("upload_policy", snapshot.uploadPolicy);
            // A missing server_time becomes the device clock in seconds at parse time, not 0.
            snapshot.serverTime = json.optLong("server_time", System.currentTimeMillis() / 1000);
            JSONArray blocked = json.optJSONArray("blocked_events");
            // The null check in the condition lets a missing blocked_events key leave the set
            // empty.
            for (int i = 0; blocked != null && i < blocked.length(); i++) {
                snapshot.blockedEvents.add(blocked.getString(i));
            }
            return snapshot;
        }

        public String toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enabled", enabled);
            json.put("log_level", logLevel);
            json.put("transaction_prefix", transactionPrefix);
            json.put("upload_policy", uploadPolicy);
            json.put("server_time", serverTime);
            // Every field is written, so fromJson of this text restores the same values. The
            // blocked set becomes a JSON array in the set's iteration order.
            json.put("blocked_events", new JSONArray(blockedEvents));
            return json.toString();
        }
    }
}
