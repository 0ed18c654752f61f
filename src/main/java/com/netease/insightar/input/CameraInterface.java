/*
 * Base camera front end for the native AR engine and factory for the concrete controller.
 * getInstance creates one process-wide instance, choosing CameraV1Controller or Camera2Controller
 * from the first camera's camera2 hardware level and the Android version; both controllers extend
 * this class. The base versions of focus, exposure, start and stop only reset counters or return
 * fixed values. The native on* methods carry results back to the engine, and counters such as
 * imageCount and lastFrameTime are reset by startCamera and stopCamera and feed getCameraFPS.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class CameraInterface {
    static final int MODE_OFF = 0;
    static final int MODE_ON = 1;
    /**
     * Camera lifecycle states; cameraState holds one of them, and isCameraWorking returns it
     * unchanged.
     */
    public static int CAMERA_NOT_OPEND = 0;
    public static int CAMERA_OPENING = 1;
    public static int CAMERA_OPENNED = 2;
    public static int CAMERA_CLOSING = 3;
    public static int CAMERA_CLOSED = 4;
    static String TAG = "CameraInterface";
    static final int YUV_PLANAR_FORMAT = 56;
    private static CameraInterface instance = null;
    float fovX; // horizontal field of view
    int previewWidth; // final image width
    int previewHeight; // final image height
    int imageFormat;

    /**
     * Times in this class are seconds held as doubles, from currentTimeMillis multiplied by 0.001.
     */
    double lastFrameTime = 0;
    double lastTimestamp = 0;
    int imageCount = 0;
    int focusMode = MODE_ON;

    int sensorOrientation = 3;
    boolean working = false;
    protected double startTime;
    protected int cameraState = CAMERA_NOT_OPEND;
    int errorCount = 0;
    boolean continuousFocus = false;
    boolean repeatingPreview = false;
    int initFrameCount = 0;
    double firstSystemTime;
    double firstFrameTimestamp;
    // camera facing as CameraCharacteristics.LENS_FACING_*: back by default, front when
    // startCamera is asked for it
    int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    int cameraPosition = CameraCharacteristics.LENS_FACING_BACK;

    protected void enableContinuousFocus() {

    }

    protected void setManualFocus(float distance) {
    }

    protected void onCameraReset() {

    }

    public float getCameraAperture() {
        return 0;
    }

    public float getCameraFPS() {
        // The frames kept, up to the last 30, divided by the seconds since the oldest of them.
        // For example, 30 frames over 1 s give 30.0, and 1 frame 1 s ago gives 1.0.
        return (float) (Math.min(imageCount, 30) / (System.currentTimeMillis() * 0.001 - lastFrameTime));
    }

    public int getCameraOrientation() {
        return sensorOrientation;
    }

    public float getExposureDuration() {
        return 0;
    }

    public float getFOVX() {
        return fovX;
    }

    public int getHeight() {
        return previewHeight;
    }

    public float getISO() {
        return 0;
    }

    public int getImagePixelFormat() {
        return imageFormat;
    }

    public int getWidth() {
        return previewWidth;
    }

    public int isCameraWorking() {
        return cameraState;
    }

    public void lockAE() {
    }

    protected native void onCameraChangedNative(float f, int i, int h, int o, int fmt);

    protected native void onCameraDisconnectedNative();

    protected native void onCameraErrorNative(int error);

    protected native void onCameraOpenedNative(float f, int w, int h, int o, int fmt);

    protected native void onFrameDataNative(byte[] data, double timestamp);

    protected native void onPictureTakedNative(boolean b, String path);

    /**
     * true selects continuous focus; with false, a negative distance resets the camera and zero or
     * more sets that manual focus distance, so (false, -1) resets and (false, 0.5f) focuses at
     * 0.5.
     */
    public void setCameraAutoFocus(boolean b, float f) {
        if (b) {
            enableContinuousFocus();
        } else if (f < 0) {
            onCameraReset();
        } else
            setManualFocus(f);
    }

    /**
     * The base start only clears the frame and error counters, stamps startTime in seconds and
     * records the requested lens facing; it always returns 0.
     */
    public int startCamera(Context context, int mode, float f, boolean useFrontCamera) {
        this.lastFrameTime = 0;
        this.imageCount = 0;
        this.errorCount = 0;
        this.startTime = System.currentTimeMillis() * 0.001;
        this.lensFacing = this.cameraPosition = useFrontCamera ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        return 0;
    }

    /**
     * Clears the frame counters so the next FPS reading starts fresh; the base version returns 1.
     */
    public int stopCamera() {
        lastFrameTime = 0;
        imageCount = 0;
        return 1;
    }

    /**
     * data is read as tightly packed ARGB_8888 pixels of four bytes each, so a 640x480 picture
     * needs 1,228,800 bytes. The pixel copy runs on the caller's thread, while JPEG encoding at
     * quality 100 and writing run on a new thread, which reports success with the path or failure
     * with an empty string through onPictureTakedNative.
     */
    public void takePicture(String filepath, byte[] data, int width, int height) {

        final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));

        final String path = filepath;
        new Thread(new Runnable() {
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(new File(path));
                    bmp.compress(Bitmap.CompressFormat.JPEG,
                            100, fos);
                    fos.flush();
                    fos.close();
                    onPictureTakedNative(true, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    onPictureTakedNative(false, "");
                }
            }
        }).start();
    }

    public static CameraInterface getInstance(Context context) {

        if (instance == null) {
            // Below Android 5.1 (API 22) the fallback is also Camera1, so Camera2 is chosen only
            // on 5.1 or later, and only when the first camera is not legacy or no camera is
            // listed.
            int fallbackMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 ? MODE_ON : MODE_OFF;
            int mode = MODE_ON;
            CameraManager cam = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            // Only the first listed camera id is checked; if reading it throws
            // CameraAccessException, mode stays MODE_ON and Camera1 is used.
            try {
                String idsSting[] = cam.getCameraIdList();
                if (idsSting.length > 0) {
                    CameraCharacteristics chars = cam.getCameraCharacteristics(idsSting[0]);
                    int camera_hw_level = chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    Log.i(TAG, "CameraInterface.getInstance HARDWARE_LEVEL:" + camera_hw_level);
                    // legacy camera2 hardware level keeps the Camera1 implementation
                    if (camera_hw_level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        mode = fallbackMode;
                    }
                } else {
                    mode = fallbackMode;
                }
            } catch (CameraAccessException e) {
            }
            String type = "";
            if (mode == MODE_ON) {
                instance = new CameraV1Controller();
                type = "-ar- new Camera1Interface() ";
            } else {
                instance = new Camera2Controller();
                type = "-ar- new Camera2Interface() ";
            }
            Log.i(TAG, type);
        }
        return instance;
    }

}
