/*
 * Runs a live camera preview for native code and sends each preview frame, with its orientation,
 * to NativeOnPreviewFrame. initialize must be called first: it registers the natives, picks the
 * Camera1 loader below Android 5.0 and the Camera2 loader otherwise, and hooks up the frame
 * listener. start, stop and switchFace post their work to the UI thread as runnables that share
 * the static camera state, and onPause and onResume pass the activity's lifecycle on to the loader
 * only while a preview is running.
 */
package com.netease.messiah;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.netease.messiah.camera.Camera1Loader;
import com.netease.messiah.camera.Camera2Loader;
import com.netease.messiah.camera.CameraLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class Photographer {
    public static Photographer instance;
    private Activity mActivity;
    /**
     * Static, so the static runnable classes can read and change the camera state without an outer
     * instance.
     */
    private static boolean mFacingFront;
    private static boolean mPreviewing;
    private static CameraLoader mCameraLoader;
    private static int mWidth;
    private static int mHeight;

    public static Photographer getInstance() {
        if (instance == null) {
            Log.e("Messiah Photographer", "instance is null");
        }
        return instance;
    }

    public Photographer(Activity activity) {
        mActivity = activity;
    }

    public static native void NativeRegisterClass();

    public static native void NativeOnPreviewFrame(byte[] data, int width, int height, int orientation);

    public void initialize() {
        instance = this;
        NativeRegisterClass();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mCameraLoader = new Camera1Loader(mActivity);
        } else {
            mCameraLoader = new Camera2Loader(mActivity);
        }
        mCameraLoader.setOnPreviewFrameListener(new Function3<byte[], Integer, Integer, Unit>() {
            @Override
            public Unit invoke(byte[] data, Integer width, Integer height) {
                // The width and height come from the loader, and the orientation is read at the
                // time of each frame.
                NativeOnPreviewFrame(data, width, height, mCameraLoader.getCameraOrientation());
                return null;
            }
        });
    }

    /**
     * Width and height are stored so onResume can reopen the camera at the same size after a
     * pause.
     */
    public void start(boolean facingFront, int width, int height) {
        mWidth = width;
        mHeight = height;
        mPreviewing = true;
        mActivity.runOnUiThread(new StartCameraRunnable(facingFront));
    }

    public void stop() {
        mActivity.runOnUiThread(new StopCameraRunnable());
    }

    public void switchFace() {
        mActivity.runOnUiThread(new SwitchFaceRunnable());
    }

    /**
     * While no preview runs, lifecycle events don't reach the loader, so the camera stays closed.
     */
    public void onPause() {
        if (mPreviewing) {
            mCameraLoader.onPause();
        }
    }

    public void onResume() {
        if (mPreviewing) {
            mCameraLoader.onResume(mWidth, mHeight);
        }
    }

    public static class SwitchFaceRunnable implements Runnable {
        @Override
        public void run() {
            // Does nothing when the device has only one camera, leaving mFacingFront unchanged.
            if (!mCameraLoader.hasMultipleCamera()) {
                return;
            }
            mFacingFront = !mFacingFront;
            mCameraLoader.switchCamera();
        }
    }

    public static class StopCameraRunnable implements Runnable {
        @Override
        public void run() {
            mPreviewing = false;
            mCameraLoader.onPause();
        }
    }

    public static class StartCameraRunnable implements Runnable {
        boolean _front;

        public StartCameraRunnable(boolean front) {
            _front = front;
        }

        @Override
        public void run() {
            // Only changes the loader's facing when the requested side differs from the current
            // one.
            if (_front != mFacingFront) {
                mCameraLoader.setFacingFront(_front);
                mFacingFront = _front;
            }
            mCameraLoader.onResume(mWidth, mHeight);
        }
    }
}
