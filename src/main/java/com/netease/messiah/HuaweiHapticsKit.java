/*
 * Gives native code a handle to a haptics kit and routes vibration requests to the reflective
 * helper. initialize must run before getParameter or setParameter, since it creates the kit and
 * stores its adapter; before that mAdapter is null. The vibrator methods go straight to
 * HWVibrateUtils and do not depend on initialize.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.huawei.devices.hapticskit.HapticsKit;
import com.huawei.devices.hapticskit.HapticsKitAdapter;

public class HuaweiHapticsKit {

    protected static final String TAG = "Messiah HapticsKit";
    /**
     * Static, so each new construction replaces the activity that initialize will pass to the kit.
     */
    protected static Activity m_activity = null;

    private static HuaweiHapticsKit instance = null;

    private static HapticsKit mKit;
    private static HapticsKitAdapter mAdapter;

    public HuaweiHapticsKit(Activity activity) {
        m_activity = activity;
    }

    /**
     * Returns null until initialize has run on some instance.
     */
    public static HuaweiHapticsKit getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public void initialize() {
        // Published before the native registration so that native code can look the object up
        // through getInstance.
        instance = this;
        NativeRegisterClass();
        mKit = new HapticsKit(m_activity);
        mAdapter = mKit.initialize(1);
    }

    public String getParameter(String parameter) {
        return mAdapter.getParameter(parameter);
    }

    public void setParameter(String parameter) {
        mAdapter.setParameter(parameter);
    }

    public void setHwVibrator(String type) {
        Log.d(TAG, "select the Vibrate type : " + type);
        // A running effect is stopped before the new one starts. An unsupported type only logs an
        // error and leaves any running effect playing.
        if (HWVibrateUtils.isSupportHwVibrator(type)) {
            HWVibrateUtils.stopHwVibrator();
            HWVibrateUtils.setHwVibrator(type);
            return;
        }
        Log.e(TAG, "unSupport the type : " + type + " on this device!");
    }

    public void stopHwVibrator() {
        Log.d(TAG, "stop the Vibrate type");
        HWVibrateUtils.stopHwVibrator();
    }

    //Native Methods
    public static native void NativeRegisterClass();

}
