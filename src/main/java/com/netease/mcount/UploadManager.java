/*
 * Keeps one UploadManager per appKey|appSecret pair around EventSender.sendEvents. upload runs on
 * the calling thread and sends only full batches of the config's uploadPolicy size. stop sets the
 * flag that sendEvents checks before each batch.
 */
package com.netease.mcount;

import android.content.Context;

import com.netease.mcount.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the stored events once a full upload batch (the config's uploadPolicy) is waiting; a stop
 * halts the sending between batches.
 */
public class UploadManager {

    private static final Map<String, UploadManager> instances = new ConcurrentHashMap<String, UploadManager>();

    private final String appKey;
    private final String appSecret;
    /**
     * Volatile, so a stop set on one thread is seen by a sending loop on another.
     */
    volatile boolean stopped;

    private UploadManager(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static synchronized UploadManager getInstance(String appKey, String appSecret) {
        String key = Logger.buildInstanceKey(appKey, appSecret);
        // The method is synchronized, so this check and put cannot create two instances for one
        // key.
        if (!instances.containsKey(key)) {
            instances.put(key, new UploadManager(appKey, appSecret));
        }
        return instances.get(key);
    }

    public void upload(Context context) {
        stopped = false;
        EventSender.sendEvents(context, appKey, appSecret, ConfigManager.getInstance(appKey, appSecret).getConfig(context).uploadPolicy, false);
    }

    public void stop(Context context) {
        stopped = true;
    }
}
