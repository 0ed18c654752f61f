/*
 * Forwards a voice-chat API from native code to CCVoiceEngine and returns engine data to native
 * code through OnGetJsonDataCallback. initialize publishes the static instance and registers the
 * class with native code. StartCCMini and CloseCCMini set and clear isCCStarted, which ControlMini
 * requires and onDestroy checks before closing. Engine calls catch UnsatisfiedLinkError and any
 * Exception; those that return an int return -1 in that case.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCChat {

    /**
     * Static, so the activity of the most recently constructed CCChat is used by every instance.
     */
    private static Activity m_activity;
    private boolean isCCStarted = false;

    public CCChat(Activity activity) {
        m_activity = activity;
    }

    public static CCChat instance;

    public static CCChat getInstance() {
        Log.d("Messiah CCChat", "getInstance");
        if (instance == null) {
            Log.d("Messiah CCChat", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public void onDestroy() {
        if (isCCStarted) CloseCCMini();
    }

    public int StartCCMini(boolean byAppContext) {
        try {
            int ret = CCVoiceEngine.StartCCMini(m_activity.getApplicationContext(), byAppContext);
            // A negative result (CCVoiceEngine reports failures as -2) is a failed start and
            // leaves the flag unchanged.
            if (ret >= 0 && !isCCStarted) isCCStarted = true;
            Log.d("StartCCMini", String.format("Result: %d", ret));
            return ret;
        } catch (UnsatisfiedLinkError e) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public int CloseCCMini() {
        try {
            int ret = CCVoiceEngine.CloseCCMini();
            if (ret >= 0 && isCCStarted) isCCStarted = false;
            Log.d("CloseCCMini", String.format("Result: %d", ret));
            return ret;
        } catch (UnsatisfiedLinkError e) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public int ControlMini(String jsonCmd, int iCnt) {
        // Commands are refused with -1 until a start has succeeded.
        if (!isCCStarted) return -1;
        try {
            JNIRetObject ret = CCVoiceEngine.ControlMini(jsonCmd, iCnt);
            // Only a non-empty result is passed to native code; retVal is returned either way.
            if (ret.result != null && ret.result.length() > 0)
                OnGetJsonDataCallback(ret.result, ret.context);
            return ret.retVal;
        } catch (UnsatisfiedLinkError e) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void GetJsonData() {
        try {
            JNIRetObject ret = CCVoiceEngine.GetJsonData();
            // Drains queued data, forwarding each result until the engine returns null or an empty
            // result.
            while (ret != null && ret.result != null && ret.result.length() > 0) {
                OnGetJsonDataCallback(ret.result, ret.context);
                ret = CCVoiceEngine.GetJsonData();
            }
        } catch (UnsatisfiedLinkError e) {
        } catch (Exception e) {
        }
    }

    public int SetAudioFormat(int type) {
        try {
            return CCVoiceEngine.SetAudioFormatJNI(type);
        } catch (UnsatisfiedLinkError e) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }


    public static native void NativeRegisterClass();

    public static native void OnGetJsonDataCallback(String jsonData, int optContext);
}
