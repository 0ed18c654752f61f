package com.huawei.hiar;

import android.content.Context;

/** The AR engine app's readiness check, as an installed engine app answers it. */
public class AREnginesApk {
    public static boolean isAREngineApkReady(Context context) {
        // A fixed answer, the same for every device and context.
        return true;
    }
}
