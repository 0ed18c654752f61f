/*
 * Exposes a native audio engine through static wrappers that turn native link failures into
 * fallback return values instead of exceptions. The static initializer loads three native
 * libraries, each on its own. Starting first resolves an app-specific external directory and
 * checks Bluetooth permissions, then hands the context, flag and path to native code. The other
 * wrappers forward their arguments to native code directly.
 */
package com.netease.cc.voice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;

public class CCVoiceEngine {
    static TelephonyManager manager = null;
    static PhoneStateListener listener = null;

    static {
        // Each library sits in its own try block, so one missing library is logged and the others
        // still load.
        try {
            System.loadLibrary("AudioCore");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioCore\n" + e);
        }
        try {
            System.loadLibrary("AudioCCReName");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioCC\n" + e);
        }
        try {
            System.loadLibrary("AudioEngine");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("native code library failed to load AudioEngine\n" + e);
        }
    }

    public static final int StartCCMini(Context ctx, boolean spenVoceType) {
        int ret = 0;
        try {
            // Stays empty when the external files directory is null or its lookup throws, so
            // native start still runs with an empty path.
            String path = "";
            try {
                File dir = ctx.getExternalFilesDir("ccmini");
                if (dir != null) {
                    path = dir.getAbsolutePath();
                }
            } catch (Throwable e) {
            }
            // A missing permission throws here, so the native start is skipped and the catch below
            // returns -2.
            CheckPermissions(ctx);
            ret = StartCCMiniJNI(ctx, spenVoceType, path);
        } catch (UnsatisfiedLinkError | Exception e) {
            System.err.println("StartCCMini\n" + e);
            // Returns -2 for both a native link failure and a Bluetooth permission failure, so
            // callers cannot tell the two apart.
            ret = -2;
        }

        return ret;
    }

    public static final native int StartCCMiniJNI(Context ctx, boolean spenVoceType, String path);

    public static final int CloseCCMini() {
        int ret = 0;
        try {
            ret = CloseCCMiniJNI();
        } catch (UnsatisfiedLinkError e) {
            System.err.println("CloseCCMini\n" + e);
            ret = -2;
        }
        return ret;
    }

    public static final native int CloseCCMiniJNI();

    public static final JNIRetObject ControlMini(String arg0, int arg1) {
        JNIRetObject jniret = null;
        try {
            jniret = ControlMiniJNI(arg0, arg1);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("ControlMini\n" + e);
            // Falls back to a default-constructed result object rather than null when the native
            // method cannot be linked.
            jniret = new JNIRetObject();
        }
        return jniret;
    }

    public static final native JNIRetObject ControlMiniJNI(String arg0, int arg1);

    public static final JNIRetObject GetJsonData() {
        JNIRetObject jniret = null;
        try {
            jniret = GetJsonDataJNI();
        } catch (UnsatisfiedLinkError e) {
            System.err.println("GetJsonData\n" + e);
            jniret = new JNIRetObject();
        }
        return jniret;
    }

    public static final native JNIRetObject GetJsonDataJNI();

    public static final int SetAudioFormat(int format) {
        int ret = 0;
        try {
            ret = SetAudioFormatJNI(format);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("SetAudioFormat\n" + e);
            // Unlike the other int wrappers, a link failure here yields -1 rather than -2.
            ret = -1;
        }

        return ret;
    }

    public static final native int SetAudioFormatJNI(int format);

    private static final native void OnCallStateChangedJNI(int state);

    private static void CheckPermissions(Context ctx) throws Exception {
        // Runtime permission checks only exist from API 23, so on older versions the check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted; lacking either one throws.
            if (ctx.checkSelfPermission("android.permission.BLUETOOTH")
                    != PackageManager.PERMISSION_GRANTED
                    || ctx.checkSelfPermission("android.permission.BLUETOOTH_ADMIN")
                    != PackageManager.PERMISSION_GRANTED) {

                String s = "bluetooth permission error";
                System.err.println(s);
                throw new Exception(s);
            }
        }
    }
}
