package com.google.ar.core;

import android.content.Context;

/** The AR services app's availability check, as an installed app answers it. */
public class ArCoreApk {
    public enum Availability { UNKNOWN_ERROR, UNKNOWN_CHECKING, UNKNOWN_TIMED_OUT, UNSUPPORTED_DEVICE_NOT_CAPABLE, SUPPORTED_NOT_INSTALLED, SUPPORTED_APK_TOO_OLD, SUPPORTED_INSTALLED }

    /**
     * A new instance on every call; it holds no state.
     */
    public static ArCoreApk getInstance() {
        return new ArCoreApk();
    }

    public Availability checkAvailability(Context context) {
        // A fixed answer that never reports checking or timing out.
        return Availability.SUPPORTED_INSTALLED;
    }
}
