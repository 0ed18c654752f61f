/*
 * Bridges native code to the AACHapticUtils haptic library. initialize publishes this object as
 * the static instance, registers the class with native code and initialises the library with the
 * stored activity. After that, the play, stop and support calls forward to the library and log
 * their arguments.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.lanratro.haptic.AACHapticUtils;

import java.io.File;

public class AACRichTap {

    private static AACHapticUtils mHapticInstance;
    protected static Activity m_activity;
    protected final static String TAG = "Messiah AACRichTap";

    public AACRichTap(Activity activity) {
        m_activity = activity;
    }

    private static AACRichTap instance;

    /**
     * Returns null until initialize has run on some instance.
     */
    public static AACRichTap getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
        mHapticInstance = AACHapticUtils.getInstance();
        mHapticInstance.init(m_activity);
        Log.d(TAG, "initialize");
    }

    public void onDestroy() {
        if (mHapticInstance != null) {
            Log.d(TAG, "onDestroy");
            mHapticInstance.quit();
        }
    }

    public void playPattern(String file, int loopCount, int strength) {
        File f = new File(file);
        // Needs initialize to have set mHapticInstance first; loopCount and strength are passed
        // through unchanged.
        mHapticInstance.playPattern(f, loopCount, strength);
        Log.d(TAG, String.format("playPattern: %s, %d, %d", file, loopCount, strength));
    }

    public void stop() {
        mHapticInstance.stop();
        Log.d(TAG, "stop");
    }

    public boolean isSupportedRichTap() {
        boolean ret = mHapticInstance.isSupportedRichTap();
        Log.d(TAG, String.format("isSupportedRichTap -> %b", ret));
        return ret;
    }

    public void useNonRichTap(boolean useNonRichTap) {
        mHapticInstance.useNonRichTap(useNonRichTap);
        Log.d(TAG, String.format("useNonRichTap: %b", useNonRichTap));
    }

    public static native void NativeRegisterClass();
}
