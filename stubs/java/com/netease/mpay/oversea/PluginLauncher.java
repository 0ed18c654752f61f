package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Stand-in for the account SDK's plug-in launcher (not rebuilt): no plug-in is loaded; a launch
 * answers with the activity's own resources.
 */
public class PluginLauncher {

    public static String getPluginInfo() {
        return "mpay_oversea";
    }

    public static PluginHandler createHandler() {
        return new PluginHandler();
    }

    public static void launch(Activity activity, Resources resources, String pluginTag, String pluginInfo, LaunchCallbackWrapper callback) {
        callback.onSuccess(new ClientResource(resources));
    }

    public abstract static class LaunchCallbackWrapper {

        public abstract void onSuccess(ClientResource resource);
    }
}
