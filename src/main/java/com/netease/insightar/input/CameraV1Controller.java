/*
 * Drives the android.hardware.Camera API. startCamera checks the camera permission, then posts
 * work to a dedicated handler thread. That work opens the device, configures an NV21 preview at a
 * chosen size, and corrects the field of view for cropping. It then reports the result through
 * onCameraOpenedNative and starts a buffered preview into an offscreen SurfaceTexture. Each frame
 * reaches onPreviewFrame, which stamps it with wall-clock seconds, passes it to onFrameDataNative
 * and requeues the single buffer. Focus and exposure changes edit the shared cameraParameters and
 * push them back with setParameters, and lockAE and stopCamera post to the same thread, so they
 * queue behind a pending open.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.commonbase.utils.DeviceUtil;
import com.netease.insightar.commonbase.utils.InsightLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CameraV1Controller extends CameraInterface implements Camera.PreviewCallback {

    private Camera camera;
    /**
     * Cached parameter set. Edits take effect only when passed to camera.setParameters, and
     * several paths reread it afterwards so it matches what the device accepted.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Offscreen target for the preview, created once in the constructor. Frames are consumed
     * through the preview callback rather than from this texture.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * One NV21 buffer, reallocated on each open to match the preview size and reused for every
     * frame.
     */
    private byte[] previewBuffer = null;
    private Handler cameraHandler = null;
    private HandlerThread handlerThread = null;
    /**
     * Arrival times in seconds of recent frames, capped at 30 entries. The oldest entry feeds
     * lastFrameTime.
     */
    private ArrayList<Double> frameTimestamps = new ArrayList<Double>();

    private class SizeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareArea((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareArea(Camera.Size first, Camera.Size second) {
            // Products are computed as long so large sizes cannot overflow int, and Long.signum
            // folds the difference to -1, 0 or 1.
            return Long.signum((long)first.width * first.height - (long)second.width * second.height);
        }
    }


    /**
     * Only the name, the offscreen texture and the initial state are set up here. The device is
     * not opened until startCamera runs.
     */
    CameraV1Controller(){
        TAG = this.getClass().getSimpleName();
        if(surfaceTexture == null)
            surfaceTexture = new SurfaceTexture(10);
        cameraState = CAMERA_NOT_OPEND;
    }

    // picks the largest size in multiples of 640x480 whose area matches height * height * ratio
    private Camera.Size findPreviewSize(List<Camera.Size> sizeChoices, int maxHeight, float ratio) {
        List<Camera.Size> matchSizes = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizeChoices) {
            // Keeps sizes whose height is a multiple of 480 and width a multiple of 640, with the
            // height between 480 and maxHeight. For example, 1920x1080 is rejected because 1080 is
            // not a multiple of 480, while 1280x960 passes when maxHeight is at least 960.
            if (size.height % 480 == 0 && size.width % 640 == 0 && size.height <= maxHeight && size.height >= 480) {
                int targetArea = (int)(size.height * size.height * ratio);
                int currentArea = size.width * size.height;
                // The area must come within 10 pixels of the target. With ratio 4/3, 1280x960
                // gives a target of 960*960*1.333 = 1228800, which equals its area, so it matches;
                // 1920x960 has area 1843200 and is dropped.
                if (Math.abs(targetArea - currentArea) < 10)
                    matchSizes.add(size);
            }
        }
        // Null means no size qualified, and the caller then falls back to 640x480.
        if (matchSizes.size() < 1)
            return null;
        else
            return Collections.max(matchSizes, new SizeComparator());
    }

    @Override
    public void enableContinuousFocus() {
        if(camera == null)
            return;
        if(cameraParameters == null)
            cameraParameters = camera.getParameters();
        // continuousFocus is shared with setManualFocus. Once set, later calls do nothing until
        // setManualFocus clears it.
        if(this.continuousFocus)
            return;
        if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(cameraParameters);
        }
        // The flag is set whether or not continuous-video focus was supported, so a later
        // setManualFocus still switches the mode.
        this.continuousFocus = true;
    }


    @Override
    public void setManualFocus(float manualFocusDistance) {
        if(camera == null)
            return;
        if(cameraParameters == null)
            cameraParameters = camera.getParameters();
        // Acts only while continuous focus is flagged on, so a second call in a row does nothing.
        if(!this.continuousFocus)
            return;

        // prefers manual focus, then fixed, then macro
        List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
        if(supportedFocusModes.contains("manual")){
            cameraParameters.setFocusMode("manual");
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        } else {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        }
        camera.setParameters(cameraParameters);
        this.continuousFocus = false;
    }

    @Override
    protected void onCameraReset() {

    }

    /**
     * This getter, like the other two below it, returns 0, and onCameraReset above has an empty
     * body.
     */
    @Override
    public float getCameraAperture() {
        return 0;
    }

    @Override
    public float getExposureDuration() {
        return 0;
    }

    @Override
    public float getISO() {
        return 0;
    }

    @Override
    public void lockAE() {
        // cameraHandler exists only after startCamera has run. Before that, the lock request is
        // dropped with a warning.
        if (cameraHandler == null) {
            InsightLog.w(TAG, "-ar- lockAE() Failed : Camera Handler is null");
            return;
        }
        // Posted to the camera thread so it runs after any open task already queued by
        // startCamera.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isLocked = false;
                try {
                    // If reading the lock fails, isLocked stays false and the lock is still
                    // attempted.
                    isLocked = cameraParameters.getAutoExposureLock();
                }catch (Exception e){
                    InsightLog.w(TAG,"-ar- lockAE() Failed : getAutoExposureLock() error ");
                }
                if (isLocked)
                    return;
                try {
                    cameraParameters.setAutoExposureLock(true);
                    camera.setParameters(cameraParameters);
                    // Rereads the parameters so the cache reflects what the device applied.
                    cameraParameters = camera.getParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                    InsightLog.w(TAG,"-ar- lockAE() Failed");
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Seconds with millisecond resolution; for example, 1500 ms becomes 1.5.
        double frameTimestamp = 0.001 * System.currentTimeMillis();
        onFrameDataNative(data, frameTimestamp);
        // The single buffer is queued again once the frame has been handed on. With
        // setPreviewCallbackWithBuffer, frames are only delivered while a buffer is queued. data
        // is that same array, so the next frame refills it.
        this.camera.addCallbackBuffer(previewBuffer);
        imageCount++;
        frameTimestamps.add(0.001 * System.currentTimeMillis());
        // Sliding window of 30 arrival times. After the 31st add the oldest is dropped, so
        // lastFrameTime is the earliest time still in the window, about 30 frames back.
        if (frameTimestamps.size() > 30)
            frameTimestamps.remove(0);
        lastFrameTime = frameTimestamps.get(0);
    }


    @Override
    public int startCamera(Context context, int maxPreviewHeight, float aspectRatio, boolean useFrontCamera) {
        // A nonzero code from the base class aborts before this class changes any state.
        int errCode = super.startCamera(context, maxPreviewHeight, aspectRatio, useFrontCamera);
        if (errCode != 0)
            return errCode;
        // Starts a fresh frame-time window for this session.
        frameTimestamps.clear();
        cameraState = CAMERA_OPENING;
        sensorOrientation = useFrontCamera ? 4 : 3;
        // Without permission, the error is reported to native code and also returned directly, and
        // no thread is created or posted to.
        if(!DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA)){
            InsightLog.e(TAG, "PERMMISION ERR");
            cameraState = CAMERA_CLOSED;
            this.onCameraErrorNative(InsightARError.ERROR_CAMERA_PERMISSION);
            return InsightARError.ERROR_CAMERA_PERMISSION;
        }
        // The handler thread is created once and reused on later starts. stopCamera here does not
        // quit it.
        if(cameraHandler == null){
            handlerThread = new HandlerThread("CameraHandlerThread");
            handlerThread.start();
            cameraHandler = new Handler(handlerThread.getLooper());
        }
        // Everything in this task runs asynchronously. startCamera returns 0 as soon as the task
        // is posted, and later success or failure is reported only through the native callbacks.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The front position opens camera id 1. Any other value opens id 0.
                    camera = Camera.open(cameraPosition == CameraCharacteristics.LENS_FACING_FRONT ? 1 : 0);
                }catch (Exception e){
                    InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL :\n" + e.getMessage());
                    cameraState = CAMERA_CLOSED;
                    onCameraErrorNative(InsightARError.ERROR_CAMERA_DEVICE);
                }
                if(camera == null){
                    InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL null");
                    cameraState = CAMERA_CLOSED;
                    onCameraErrorNative(InsightARError.ERROR_CAMERA_DISABLE);
                    return;
                }
				
				// Reads the private mHasPermission field of the Camera object by reflection. If
				// the field is absent or unreadable, the exception is swallowed and opening
				// continues.
				try {
					Field field = camera.getClass().getDeclaredField("mHasPermission");
					field.setAccessible(true);
					boolean hasPermission = ((boolean)field.get(camera));
					if (!hasPermission){
						InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL:no permission");
						onCameraErrorNative(InsightARError.ERROR_CAMERA_PERMISSION);
						cameraState = CAMERA_CLOSED;
						return;
					}
				}catch (Exception e){
				}
				
                try{
                    cameraParameters = camera.getParameters();
                }catch (Exception e){
                    InsightLog.e(TAG, "ERR_CAMERA_OPEN_FAIL getParameters");
                    cameraState = CAMERA_CLOSED;
                    onCameraErrorNative(InsightARError.ERROR_CAMERA_DISABLE);
                    // On failure the opened device is released and the reference cleared, so
                    // stopCamera later finds nothing to close.
                    camera.release();
                    camera = null;
                    return;
                }
                if(cameraParameters == null){
                    cameraState = CAMERA_CLOSED;
                    onCameraErrorNative(InsightARError.ERROR_CAMERA_DISABLE);
                    camera.release();
                    camera = null;
                    return;
                }
                cameraParameters.setPreviewFormat(ImageFormat.NV21);
                imageFormat = ImageFormat.NV21;
                List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
                // Finds the largest supported size by area. Its aspect ratio serves below as the
                // reference for the reported view angles.
                long maxSize = 1;
                Camera.Size maxResolution = sizes.get(0);
                for (Camera.Size size : sizes) {
                    if (size.width * size.height > maxSize) {
                        maxSize = size.width * size.height;
                        maxResolution = size;
                    }
                }
                Camera.Size choose = findPreviewSize(sizes, maxPreviewHeight, aspectRatio);
                if (choose == null) {
                    previewWidth = 640;
                    previewHeight = 480;
                } else {
                    previewWidth = choose.width;
                    previewHeight = choose.height;
                }
                // Requests the size from findPreviewSize, or 640x480 when none matched.
                cameraParameters.setPreviewSize(previewWidth, previewHeight);
                enableContinuousFocus();
                cameraParameters.setRecordingHint(true);
                camera.setParameters(cameraParameters);
                // Rereads the parameters so previewWidth and previewHeight hold the size the
                // device reports after setParameters.
                cameraParameters = camera.getParameters();
                previewWidth = cameraParameters.getPreviewSize().width;
                previewHeight = cameraParameters.getPreviewSize().height;
                fovX = cameraParameters.getHorizontalViewAngle();
                float fovY = cameraParameters.getVerticalViewAngle();
                double ratioSrc = (double) previewWidth / (double) previewHeight;
                double ratioDst = (double) maxResolution.width / maxResolution.height;
                double tanX = Math.tan(Math.toRadians(fovX * 0.5));
                double tanY = Math.tan(Math.toRadians(fovY * 0.5));
                // The reported angles are treated as covering the largest size's aspect ratio. A
                // narrower preview crops the sides, shrinking fovX, and a wider one crops top and
                // bottom, shrinking fovY. For example, 640x480 (1.333) against 1920x1080 (1.778)
                // with fovX 60 gives tan 30 = 0.577 times 0.75 = 0.433, so fovX becomes about 46.8
                // degrees.
                if (ratioSrc < ratioDst) {
                    fovX = (float) Math.toDegrees(Math.atan(tanX * ratioSrc / ratioDst)) * 2;
                } else if (ratioSrc > ratioDst) {
                    fovY = (float) Math.toDegrees(Math.atan(tanY * ratioDst / ratioSrc)) * 2;
                }

                Log.i(TAG, "--camera onOpened: width:" + previewWidth + ",height:" + previewHeight
                        + "\n fovX:" + fovX + ",fovY" + fovY + ",format:" + imageFormat);

                cameraState = CAMERA_OPENNED;
                // Native code receives the size and horizontal angle before any frame arrives.
                // fovY is only logged.
                onCameraOpenedNative(getFOVX(),getWidth(),getHeight(),getImagePixelFormat(),getCameraOrientation());
                // NV21 takes 12 bits per pixel: a full-size Y plane plus an interleaved VU plane
                // at quarter resolution. So 640x480 needs 307200 * 3 / 2 = 460800 bytes.
                previewBuffer = new byte[previewWidth * previewHeight * 3 / 2];
                camera.addCallbackBuffer(previewBuffer);
                try {
                    // A preview target must be set before startPreview. A failure here is only
                    // logged.
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    InsightLog.i(TAG, "--camera setPreviewTexture failed");
                }
                // With this callback, frames are delivered only into queued buffers, so the buffer
                // queued above receives the first frame.
                camera.setPreviewCallbackWithBuffer(CameraV1Controller.this);

                camera.startPreview();
            }
        });
        return 0;
    }

    @Override
    public int stopCamera() {
        super.stopCamera();
        // Returns 1 both when no camera was ever started and after posting the close.
        if(cameraHandler == null)
            return 1;
        // Posted so the close runs after any pending open or lockAE task on the same thread; a
        // camera that did not open, or was closed already, has nothing to close.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null)
                    return;
                try {
                    // Preview stops before the callbacks and the texture are detached. The device
                    // is released even if detaching the texture throws IOException.
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.addCallbackBuffer(null);
                    camera.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.release();
                camera = null;
                Log.i(TAG, "--camera onClosed");
                // State becomes closed only after release, and only then is native code told the
                // camera disconnected.
                cameraState = CAMERA_CLOSED;
                onCameraDisconnectedNative();
            }
        });
        return 1;
    }


}
