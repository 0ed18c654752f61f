package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Stand-in for the plug-in framework's proxy activity (not rebuilt): the base of an activity that
 * hosts a plug-in, which names its plug-in's handler. No plug-in resources are swapped in, so the
 * origin resources are the activity's own.
 */
public abstract class PluginActivityProxy extends Activity {

    public abstract PluginHandler getPluginHandler();

    public Resources getOriginResources() {
        return super.getResources();
    }
}
