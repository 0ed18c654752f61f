/*
 * Static helpers that load the AREngine native library, read the default display's pixel size and
 * rotation through WindowManager, and check a runtime permission; none of them keeps state between
 * calls.
 */
package com.netease.insightar.commonbase.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class DeviceUtil {
    private static final String logTag = "DeviceUtil";

    /**
     * Returns true only when System.loadLibrary succeeds; an UnsatisfiedLinkError or any other
     * exception is swallowed and reported as false, so callers must check the result before using
     * native methods.
     */
    public static boolean LoadSharedLibrary() {
        boolean ret = false;
        try {
            System.loadLibrary("AREngine");
            ret = true;
        } catch (Exception | UnsatisfiedLinkError ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * 根据Context获取屏幕高度
     *
     * @param pContext 上下文对象
     * @return 高度
     */
    public static int getScreenHeight(final Context pContext) {
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager manager =
                (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the metrics keep the values of a fresh DisplayMetrics, so the
        // height returned is 0.
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * Returns the display rotation as a Surface.ROTATION_* value from 0 to 3; 0 is also returned
     * when no WindowManager is available, which looks the same as an unrotated screen.
     */
    public static int getScreenOrientation(final Context pContext) {
        final WindowManager manager =
                (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        int rot = 0;
        if (manager != null) {
            rot = manager.getDefaultDisplay().getRotation();
        }
        return rot;
    }

    /**
     * 根据Context获取屏幕宽度
     *
     * @param pContext 上下文对象
     * @return 宽度
     */
    public static int getScreenWidth(final Context pContext) {
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager manager =
                (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        // Same fallback as the height: with no WindowManager the width returned is 0.
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * True only when ContextCompat reports PERMISSION_GRANTED for the named permission.
     */
    public static boolean isPermissionGranted(Context context, String permissionName) {
        return (ContextCompat.checkSelfPermission(context, permissionName) ==
                PackageManager.PERMISSION_GRANTED);
    }

}
