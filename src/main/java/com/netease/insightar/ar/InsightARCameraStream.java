/*
 * Switches the native AR session into camera-stream mode and passes caller-supplied frames and
 * camera parameters to native code. hasCamModeSetted records whether that switch has been applied.
 * Init and register apply the switch if it is missing, and stop clears the flag so the next
 * session applies it again.
 */
package com.netease.insightar.ar;

import android.content.Context;

import com.netease.insightar.callback.OnInsightARCallback;

import java.nio.ByteBuffer;

public class InsightARCameraStream extends InsightARSession {
    private static final String TAG = "InsightARCameraStream";

    /**
     * False until useCameraStreamNative has returned; iarStop clears it so that the next init or
     * register switches the mode again.
     */
    private boolean hasCamModeSetted = false;

    public InsightARCameraStream() {
        // A native call throws UnsatisfiedLinkError, an Error, if the library is not loaded yet,
        // which is why Error is caught too; the flag then stays false and a later iarInit tries
        // again.
        try {
            useCameraStreamNative();
            hasCamModeSetted = true;
        } catch (Exception | Error e) {

        }
    }

    @Override
    public void iarInit(Context mainActivity,
                        String sdkconfigPath,
                        String simulationPath,
                        OnInsightARCallback callback) {
        checkNativeSetupAndDo();
        // The mode is applied before super.iarInit, so base initialization already runs in stream
        // mode.
        if (!hasCamModeSetted) {
            useCameraStreamNative();
            hasCamModeSetted = true;
        }
        super.iarInit(mainActivity, sdkconfigPath, simulationPath, callback);
    }

    @Override
    public void iarInit(Context mainActivity, String sdkconfigPath, OnInsightARCallback callback) {
        checkNativeSetupAndDo();
        if (!hasCamModeSetted) {
            useCameraStreamNative();
            hasCamModeSetted = true;
        }
        super.iarInit(mainActivity, sdkconfigPath, callback);
    }

    @Override
    public void iarRegister(String apiKey, String apiSecret) {
        // Here the switch follows registration instead of coming before it, and it is skipped if
        // init already applied it.
        super.iarRegister(apiKey, apiSecret);

        if (!hasCamModeSetted) {
            useCameraStreamNative();
            hasCamModeSetted = true;
        }
    }

    @Override
    public void iarStop() {
        super.iarStop();
        // Cleared after the base stop so that a restarted session enters stream mode again.
        hasCamModeSetted = false;
    }

    /**
     * @deprecated
     */
    @Override
    @Deprecated
    public void switchCamera() {
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setDefaultCameraFacingDirection(boolean defaultFront) {

    }

    private native void useCameraStreamNative();

    private native void updateWithBufferNative(ByteBuffer buffer, double timestamp);

    private native void setCameraParamNative(float cal, int width, int height, int offx, int offy, int orientaion);

    /**
     * Arguments reach native code unchanged, with no range checks on the Java side.
     */
    public void setCameraParam(float cal, int width, int height, int offx, int offy, int orientaion) {

        setCameraParamNative(cal, width, height, offx, offy, orientaion);
    }

    /**
     * Each frame is forwarded with its caller-given timestamp.
     */
    public void updateWithBuffer(ByteBuffer buffer, double timestamp) {

        updateWithBufferNative(buffer, timestamp);
    }

}
