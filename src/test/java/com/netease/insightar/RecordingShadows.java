/*
 * Robolectric shadows that replace the AR native methods of InsightAr, InsightARSession,
 * CameraInterface, IMUInterface and ARLooper, each writing one line into the shared list calls.
 * Tests clear calls, act, and compare the list or poll it with awaitCall for calls made on other
 * threads. Only iarGetVideoTextureNative returns a value, a fixed texture id pair.
 */
package com.netease.insightar;

import android.content.Context;

import com.netease.insightar.ar.InsightARSession;
import com.netease.insightar.input.CameraInterface;
import com.netease.insightar.input.IMUInterface;
import com.netease.messiah.InsightAr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows of the AR natives that write each call into calls, as "name arg arg ...". */
public class RecordingShadows {
    /**
     * Synchronized, because camera and handler threads record while the test thread reads it;
     * toString on this list also holds its lock.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Joins the parts with single spaces and prints float arrays with Arrays.toString;
     * record("bind", 7, 640, 480) adds "bind 7 640 480".
     */
    static void record(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ").append(part instanceof float[] ? Arrays.toString((float[]) part) : part);
        }
        calls.add(line.toString());
    }

    /** Waits up to 2 s until a call holding text was recorded. */
    public static boolean awaitCall(String text) throws InterruptedException {
        // At most 200 sleeps of 10 ms, about 2 s; text is matched as a substring of the whole
        // list's string, so part of a line is enough.
        for (int i = 0; i < 200 && !calls.toString().contains(text); i++)
            Thread.sleep(10);
        return calls.toString().contains(text);
    }

    @Implements(InsightAr.class)
    public static class ShadowInsightAr {
        @Implementation
        protected static void NativeRegisterClass() {
            record("register");
        }

        @Implementation
        protected static void NativeBindTexture(int cid, int nWidth, int nHeight) {
            record("bind", cid, nWidth, nHeight);
        }

        @Implementation
        protected static void NativeOnAnchorAdded(String id, float[] center, float[] rotation, float[] scale, boolean isValid) {
            // The scale array is not recorded; only id, center, rotation and isValid appear.
            record("added", id, center, rotation, isValid);
        }

        @Implementation
        protected static void NativeOnAnchorUpdated(String id, float[] center, float[] rotation, float[] scale, boolean isValid) {
            record("updated", id, center, rotation, isValid);
        }

        @Implementation
        protected static void NativeOnAnchorRemoved(String id) {
            record("removed", id);
        }

        @Implementation
        protected static void NativeUpdateCamera(float fovX, float fovY, float[] center, float[] rotation) {
            record("camera", fovX, fovY, center, rotation);
        }
    }

    @Implements(InsightARSession.class)
    public static class ShadowInsightARSession {
        @Implementation
        protected void iarInitWithAssetPathNative(Context context, String configFilePath, String renderResPath) {
            record("init", configFilePath, renderResPath);
        }

        @Implementation
        protected void iarStopNative() {
            record("stop");
        }

        @Implementation
        protected int[] iarGetVideoTextureNative() {
            // Fixed ids; the session tests expect "bind 7 …", the first element.
            return new int[]{7, 8};
        }
    }

    @Implements(CameraInterface.class)
    public static class ShadowCameraInterface {
        @Implementation
        protected void onCameraOpenedNative(float f, int w, int h, int fmt, int o) {
            // The focal value f is left out of the line.
            record("opened", w, h, fmt, o);
        }

        @Implementation
        protected void onFrameDataNative(byte[] data, double timestamp) {
            // Only the frame's byte length is recorded.
            record("frame", data.length);
        }

        @Implementation
        protected void onCameraDisconnectedNative() {
            record("closed");
        }

        @Implementation
        protected void onCameraErrorNative(int error) {
            record("cameraError", error);
        }

        @Implementation
        protected void onPictureTakedNative(boolean b, String path) {
            record("picture", b, path);
        }
    }

    @Implements(IMUInterface.class)
    public static class ShadowIMUInterface {
        @Implementation
        protected void onIMUDataNative(int type, double[] data, double timestamp) {
            // The double array is turned to text here, since record only formats float arrays.
            record("imu", type, Arrays.toString(data));
        }

        @Implementation
        protected void onSensorErrorNative(int error) {
            record("sensorError", error);
        }
    }

    @Implements(ARLooper.class)
    public static class ShadowARLooper {
        @Implementation
        protected void onARLooperUpdate() {
            record("tick");
        }
    }
}
