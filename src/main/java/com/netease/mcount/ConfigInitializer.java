package com.netease.mcount;

import android.content.Context;

/**
 * Settles an agent's config before its first request: the channel, the server's address and
 * the config kept from the last run.
 */
public class ConfigInitializer {

    /**
     * The channel given in code replaces one given at init.
     */
    public static void addConfigure(Context context, String appKey, String appSecret, String channel) {
        // Set without a check, so loadConfig's null test below keeps this value.
        ConfigManager.getInstance(appKey, appSecret).appChannel = channel;
        loadConfig(context, appKey, appSecret, channel);
    }

    public static void loadConfig(Context context, String appKey, String appSecret, String channel) {
        ConfigManager manager = ConfigManager.getInstance(appKey, appSecret);
        // The init channel applies only when none was set before.
        if (manager.appChannel == null) {
            manager.appChannel = channel;
        }
        // Called for their caching: the server address and saved config are loaded into memory;
        // the return values are not needed.
        manager.getServer(context);
        manager.getConfig(context);
    }
}
