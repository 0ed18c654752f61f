package com.netease.mpay.oversea.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.runtime.RuntimeConfig;

/**
 * Stand-in for the account SDK's resource loader (not rebuilt): there is nothing to load, so the
 * load ends on the main thread's next turn, or fails with the failure a test set.
 */
public class ResourceLoader {

    public static int failureCode;
    public static String failureMessage;

    public void load(Activity activity, final RuntimeConfig.LoadCallback callback, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failureMessage != null) {
                    callback.onFailure(failureCode, failureMessage);
                } else {
                    onLoaded.run();
                }
            }
        });
    }
}
