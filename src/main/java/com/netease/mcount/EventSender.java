/*
 * Queues events in the agent's SQLite store and uploads them in batches to the server's /events.
 * The static uploading set holds an agent's instance key while its sendEvents loop runs, so each
 * agent has at most one loop at a time across threads, and further calls return at once. Each pass
 * reads the oldest batchSize rows and posts them with the agent's channel and id fields. It
 * deletes up to the last id only after request returns without throwing. The loop checks
 * UploadManager's stopped flag before each batch, so a stop takes effect between batches.
 */
package com.netease.mcount;

import android.content.Context;

import com.netease.mcount.event.EventData;
import com.netease.mcount.storage.StorageManager;
import com.netease.mcount.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Stores events and uploads them to the analytics server in batches, oldest first; a batch is
 * deleted only once the server took it.
 */
public class EventSender {

    /**
     * Shared by all agents and keyed by Logger.buildInstanceKey, "appKey|appSecret". It is
     * synchronized so that add and remove calls from executor threads are atomic.
     */
    private static final Set<String> uploading = Collections.synchronizedSet(new HashSet<String>());

    private static StorageManager storage(String appKey, String appSecret) {
        // Returns null unless StorageManager.init was called with this agent's storage name.
        return StorageManager.get(ConfigManager.getInstance(appKey, appSecret).getStorageName());
    }

    public static void saveEvent(Context context, String appKey, String appSecret, EventData event) {
        // The key goes in its own column so that syncEvents can delete by key without parsing
        // bodies; saveEvent itself filters nothing.
        storage(appKey, appSecret).saveEvent(event.getEventKey(), event.toJson());
    }

    /**
     * Drops the stored events that the config now blocks.
     */
    public static void syncEvents(Context context, String appKey, String appSecret) {
        Set<String> blocked = ConfigManager.getInstance(appKey, appSecret).getConfig(context).blockedEvents;
        if (blocked != null && !blocked.isEmpty()) {
            // Only rows already stored are removed.
            storage(appKey, appSecret).deleteEventsWithKeys(blocked);
        }
    }

    public static boolean isUploading(Context context, String appKey, String appSecret) {
        return uploading.contains(Logger.buildInstanceKey(appKey, appSecret));
    }

    /**
     * Sends every stored event, batchSize at a time.
     */
    public static void uploadLog(ExecutorService executor, final Context context, final String appKey, final String appSecret, final int batchSize) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Clears an earlier stop so this queued run is not skipped; all=true also flushes
                // the last partial batch.
                UploadManager.getInstance(appKey, appSecret).stopped = false;
                sendEvents(context, appKey, appSecret, batchSize, true);
            }
        });
    }

    /**
     * Sends full batches, and the last partial one too when all is set, until a send fails or
     * the uploader is stopped.
     */
    static void sendEvents(Context context, String appKey, String appSecret, int batchSize, boolean all) {
        String key = Logger.buildInstanceKey(appKey, appSecret);
        // add returns false while another loop holds the key, which makes this call a no-op. Batch
        // sizes of zero or below are refused.
        if (batchSize <= 0 || !uploading.add(key)) {
            return;
        }
        ConfigManager manager = ConfigManager.getInstance(appKey, appSecret);
        StorageManager storage = storage(appKey, appSecret);
        try {
            while (!UploadManager.getInstance(appKey, appSecret).stopped) {
                Map<Long, String> events = storage.oldestEvents(batchSize);
                // With batchSize 50 and 30 rows stored, upload (all=false) returns without
                // sending, while uploadLog (all=true) sends all 30.
                if (events.isEmpty() || (!all && events.size() < batchSize)) {
                    return;
                }
                JSONArray array = new JSONArray();
                // Rows arrive in ascending _id order, so lastId ends as the batch's highest id.
                long lastId = 0;
                for (Map.Entry<Long, String> event : events.entrySet()) {
                    // Each body is re-parsed so events are sent as nested objects rather than
                    // strings. A body that does not parse throws JSONException, which ends the
                    // loop with the batch kept.
                    array.put(new JSONObject(event.getValue()));
                    lastId = event.getKey();
                }
                JSONObject body = new JSONObject();
                body.put("app_key", appKey);
                body.put("app_channel", manager.appChannel);
                body.put("login_channel", manager.loginChannel);
                body.put("app_unique_id", manager.appUniqueId);
                body.put("sub_app_key", manager.subAppKey);
                body.put("events", array);
                ConfigRequest.request(manager.getServer(context) + "/events", body.toString());
                // Reached only when the server answered 200, so a failed send leaves the rows for
                // the next run.
                storage.deleteEventsUpTo(lastId);
            }
        } catch (JSONException | ConfigRequest.ConfigException e) {
            // The failure is only logged; the loop ends and the events stay stored.
            Logger.debug(appKey, appSecret, "failed to upload events: " + e.getMessage());
        } finally {
            // Released in finally so that a failure or stop never blocks later uploads.
            uploading.remove(key);
        }
    }
}
