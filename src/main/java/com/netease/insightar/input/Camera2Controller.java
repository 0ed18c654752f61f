/*
 * Drives an Android Camera2 device to stream YUV preview frames into native code. startCamera
 * picks a camera whose facing matches, sizes the preview and field of view, and records which
 * image-processing controls the device offers. It then takes the single-permit cameraLock and
 * opens the device on a background HandlerThread. When the device opens, onOpened creates the
 * ImageReader, reports the camera parameters natively, builds a capture request with those
 * controls switched off and opens a session; onConfigured then starts a repeating request in
 * continuous-video autofocus. Each frame is copied into one reused byte array and passed to native
 * code with a rebased timestamp, and the focus methods swap the repeating request between
 * continuous, manual and center-triggered focus.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.commonbase.utils.DeviceUtil;
import com.netease.insightar.commonbase.utils.InsightLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Implements the CameraInterface contract with Camera2. Device, session, capture and image
 * callbacks run on backgroundHandler; the timeout check runs on its own Timer thread. stopCamera
 * and onOpened both synchronize on this instance.
 */
class Camera2Controller extends CameraInterface {

    /**
     * Side length, in active-array pixels, of the square autofocus region that onCameraReset
     * centers on the sensor.
     */
    private static final int REGION_SIZE = 600;

    /**
     * Thread and handler on which openCamera, the session, the capture callbacks and the
     * ImageReader deliver their callbacks. startBackgroundThread replaces both and
     * stopBackgroundThread nulls them.
     */
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    private ImageReader imageReader;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    /**
     * The request last started in onConfigured. The exposure, aperture and ISO getters read it, so
     * they report what was asked for, not what a captured frame reported.
     */
    private CaptureRequest repeatingRequest;
    /**
     * Array handed to native code on every frame. It is allocated once per reader at twice width
     * times height and refilled in place, so native code receives the same array each time.
     */
    private byte[] frameData;
    /**
     * Heap buffer of the same length as frameData, used to place the planes at fixed offsets
     * before one bulk copy into frameData.
     */
    private ByteBuffer frameByteBuffer;
    /**
     * One-shot check scheduled in onOpened that reports a timeout when no frame has arrived 2500
     * ms after the device opened.
     */
    private TimerTask timeoutTask;
    private CameraManager cameraManager;
    private String cameraId;

    /**
     * Single permit, taken just before openCamera and given back once the device has opened or
     * closed. stopCamera treats a held permit as an open or close still in flight. Every release
     * is guarded by availablePermits() < 1 so the count stays at one at most.
     */
    private Semaphore cameraLock = new Semaphore(1);
    private CameraDevice cameraDevice;

    //camera capabilities
    private float minFocusDistance = -1;
    /**
     * A capability flag starts false and becomes true once readCharacteristics finds its mode list
     * on the selected camera. createCaptureRequest switches a control off only when its flag is
     * true.
     */
    private boolean colorAberrationSupported = false;
    private boolean antibandingSupported = false;
    private boolean effectsSupported = false;
    private boolean videoStabilizationSupported = false;
    //从且仅从 API level 28 开始支持
    private boolean distortionCorrectionSupported = false;
    private boolean edgeModeSupported = false;
    private boolean hotPixelModeSupported = false;
    private boolean hotPixelMapSupported = false;
    private boolean opticalStabilizationSupported = false;
    private boolean testPatternSupported = false;
    //从且仅从 API level 23 开始支持
    private boolean shadingSupported = false;
    private boolean lensShadingMapSupported = false;
    private boolean faceDetectSupported = false;

    private boolean oisDataSupported = false;
    /**
     * Number of AF regions the camera accepts. 0, which is kept when the key is missing, makes
     * onCameraReset do nothing.
     */
    private int     maxAfRegions = 0;
    /**
     * Set after onCameraReset starts an AF trigger, so that enableContinuousFocus sends a trigger
     * cancel before going back to continuous focus.
     */
    private boolean afTriggerPending = false;

    Camera2Controller() {
        TAG = getClass().getSimpleName();
    }

    /**
     * Picks the first camera that matches the requested facing and has a stream configuration map,
     * and fills the inherited preview size, sensor orientation and fovX from it. Returns 0 on
     * success and 4 when the id list can't be read. Returns 1 when no camera matches, or when
     * reading any camera's characteristics throws, which ends the search at once.
     */
    private int selectCamera(Context context, int maxPreviewHeight, float aspectRatio) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);

        String[] ids;
        try{
            ids = cameraManager.getCameraIdList();
        }catch (Exception e){
            e.printStackTrace();
            InsightLog.e(TAG, "camera getCameraIdList Error:" + Log.getStackTraceString(e));
            return 4;
        }

        for (String id : ids) {
            CameraCharacteristics characteristics;
            try{
                characteristics = cameraManager.getCameraCharacteristics(id);
            }catch (Exception e){
                e.printStackTrace();
                InsightLog.e(TAG, "camera get Camera Characteristics Error:" + Log.getStackTraceString(e));
                return 1;
            }

            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A back lensFacing skips front cameras; any other value takes only front cameras. A camera
            // reporting no facing is accepted in both cases.
            if (this.lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT)
                        continue;
            } else {
                if (lensFacing != null && lensFacing != CameraCharacteristics.LENS_FACING_FRONT) continue;
            }

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) continue;

            // Maps the sensor rotation in degrees to the codes used by sensorOrientation: 0 gives
            // 1, 90 gives 3, 180 gives 2 and 270 gives 4. Any other value leaves the field
            // unchanged.
            int orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (orientation == 0)
                sensorOrientation = 1;
            else if (orientation == 90)
                sensorOrientation = 3;
            else if (orientation == 180)
                sensorOrientation = 2;
            else if (orientation == 270)
                sensorOrientation = 4;

            Point screenPoint = new Point();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            disp.getSize(screenPoint);

            // Only YUV_420_888 output sizes are considered. When chooseSize finds no acceptable
            // size, the preview falls back to 640x480.
            Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
            Size previewSize = chooseSize(sizes, maxPreviewHeight, aspectRatio);
            if (previewSize == null) {
                previewWidth = 640;
                previewHeight = 480;
            } else {
                previewWidth = previewSize.getWidth();
                previewHeight = previewSize.getHeight();
            }
            // Aspect ratio of the chosen preview, used below to crop the sensor width when the
            // sensor is wider than the image.
            double captureAspectRatio = (double) previewWidth/previewHeight;

            float[] focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            double physicalAspectRatio = (double) sensorSize.getWidth()/sensorSize.getHeight();
            double effectiveSensorWidth = sensorSize.getWidth();

            // When the sensor is wider than the preview, only the part of its width the preview
            // keeps counts. Example: a 6.4x4.0 mm sensor (1.6) with a 640x480 preview (1.333)
            // gives 6.4*1.333/1.6 = 5.33 mm.
            if (physicalAspectRatio - captureAspectRatio > 0.0) {
                effectiveSensorWidth = effectiveSensorWidth * captureAspectRatio / physicalAspectRatio;
            }
            // Horizontal field of view from the pinhole relation 2*atan(w/2f), using the first
            // listed focal length. Example: w 5.33 mm and f 4.0 mm give 2*atan(0.667) = 67.4
            // degrees.
            fovX = (float) (2.0 * Math.toDegrees(Math.atan(effectiveSensorWidth/(2*focalLength[0]))));
            Float minFocus = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            // A missing minimum focus distance is stored as -1, and setManualFocus ignores
            // requests while the value is not positive.
            minFocusDistance = (minFocus == null) ? -1.0f : minFocus.floatValue();
            // Any computed value above 80 degrees is replaced by a fixed 60.
            if (fovX > 80) {
                fovX = 60;
            }
            InsightLog.i(TAG, "camera params:" + previewWidth + "," + previewHeight + " | " + fovX + "," + orientation + "," + imageFormat);
            // Capability flags and cameraId both come from this same camera; startCamera later
            // opens cameraId.
            readCharacteristics(characteristics);
            cameraId = id;
            return 0;
        }
        return 1;
    }

    /**
     * Orders sizes by pixel area for Collections.max. The products are taken as long so that large
     * sizes can't overflow int before the subtraction.
     */
    private class SizeAreaComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAreas((Size) lhs, (Size) rhs);
        }
        public int compareAreas(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Sizes must be whole multiples of 640x480, no taller than maxPreviewHeight and no shorter than 480,
     * and match aspectRatio exactly. Fewer than two matches adds 16:9 multiples of 640x360 between
     * 360 and 720 high; the largest area wins, and null means nothing fit.
     */
    private Size chooseSize(Size[] sizes, int maxPreviewHeight, float aspectRatio)
    {
        // First pass keeps 4:3-grid sizes. Example with aspectRatio 4/3f and maxPreviewHeight 960:
        // 1920x1440 is too tall, while 1280x960 and 640x480 pass because 960*4/3f and 480*4/3f
        // give exactly 1280 and 640.
        List<Size> validSizes = new ArrayList<>();
        for (Size size : sizes) {
            if (size.getHeight() % 480 == 0 && size.getWidth() % 640 == 0) {
                if (size.getHeight() > maxPreviewHeight) {
                    continue;
                }
                if (size.getHeight() < 480) {
                    continue;
                }
                // The target width is truncated, not rounded, and must equal the width exactly, so
                // an aspectRatio a hair below the true ratio rejects the size.
                int targetWidth = (int)(size.getHeight()*aspectRatio);
                if (size.getWidth() == targetWidth) {
                    validSizes.add(size);
                }
            }
        }
        // The second pass appends to the same list instead of replacing it, so a single 4:3 match
        // still competes by area with the 16:9 sizes. Example: 640x480 from the first pass plus
        // 1280x720 from this one returns 1280x720.
        if (validSizes.size() < 2) {
            for (Size size : sizes) {
                if (size.getHeight() % 360 == 0 && size.getWidth() % 640 == 0) {
                    int maxHeight = 720;
                    if (size.getHeight() > maxHeight) {
                        continue;
                    }
                    if (size.getHeight() < 360) {
                        continue;
                    }
                    // 1.7777778f times 360 or 720 gives 640 or 1280, so those 16:9 sizes pass. The
                    // caller's aspectRatio and maxPreviewHeight play no part in this pass.
                    int targetWidth = (int)(size.getHeight()*1.7777778f);
                    if (size.getWidth() == targetWidth) {
                        validSizes.add(size);
                    }
                }
            }
        }
        if (validSizes.size() < 1) {
            return null;
        }
        return Collections.max(validSizes, new SizeAreaComparator());
    }


    /**
     * Presence, not content, of each mode list decides its flag: any non-null array sets the flag,
     * whether or not it lists the OFF mode that createCaptureRequest later requests.
     */
    private void readCharacteristics(CameraCharacteristics characteristics) {
        if(characteristics == null)
            return;

        //Whether Color Aberration correlation is supported
        int[] colorAberrationModes = characteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES);
        if (colorAberrationModes != null) {
            colorAberrationSupported = true;
        }

        //Whether Antibanding correlation is supported
        int[] antibandingModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
        if (antibandingModes != null) {
            antibandingSupported = true;
        }

        //Whether Effects correlation is supported
        int[] effects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
        if (effects != null){
            effectsSupported = true;
        }

        //Whether video stabilization correlation is supported
        int[] videoStabilizationModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        if (videoStabilizationModes != null) {
            videoStabilizationSupported = true;
        }

        //Whether distortion correction is supported, see isDistortionCorrectionSupported()
        distortionCorrectionSupported = isDistortionCorrectionSupported(characteristics);

        //Whether edge mode correlation is supported
        int[] edges = characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);
        if (edges != null){
            edgeModeSupported = true;
        }

        //Whether optical stabilization correlation is supported
        int[] optialStabiliations = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        if (optialStabiliations != null){
            opticalStabilizationSupported = true;
        }

        //Whether test pattern correlation is supported
        int[] testPattern = characteristics.get(CameraCharacteristics.SENSOR_AVAILABLE_TEST_PATTERN_MODES);
        if (testPattern != null){
            testPatternSupported = true;
        }

        //Whether shading correlation is supported
        shadingSupported = isShadingSupported(characteristics);

        //Whether STATISTICS_FACE_DETECT correlation is supported
        int[] faceDetectModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        if (faceDetectModes != null){
            faceDetectSupported = true;
        }


        // maxAfRegions keeps its previous value when the key is absent.
        Integer numAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (numAfRegions != null) {
            maxAfRegions = numAfRegions;
        }

        //Whether LENS_SHADING_MAP  correlation is supported
        lensShadingMapSupported = isLensShadingMapSupported(characteristics);

        //Whether STATISTICS_OIS_DATA correlation is supported
        oisDataSupported = isOisDataSupported(characteristics);
    }


    /**
     * Reports support only on API 28 and later, where the distortion correction keys exist, and
     * only when the camera lists its modes.
     */
    private boolean isDistortionCorrectionSupported(CameraCharacteristics characteristics) {
        if(characteristics == null)
            return false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        int[] distortionCorrectionModes = characteristics.get(CameraCharacteristics.DISTORTION_CORRECTION_AVAILABLE_MODES);
        if (distortionCorrectionModes == null) {
            InsightLog.i(TAG, "DISTORTION_CORRECTION_MODE off not support");
            return false;
        }
        return true;
    }
    /**
     * This and isShadingSupported both read SHADING_AVAILABLE_MODES on API 23 and later, so the
     * two flags always come out equal for a given camera.
     */
    private boolean isLensShadingMapSupported(CameraCharacteristics characteristics) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        int[] lensShadingModes = characteristics.get(CameraCharacteristics.SHADING_AVAILABLE_MODES);
        return lensShadingModes != null;
    }
    private boolean isShadingSupported(CameraCharacteristics characteristics) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        int[] lensShadingModes = characteristics.get(CameraCharacteristics.SHADING_AVAILABLE_MODES);
        return lensShadingModes != null;
    }
    /**
     * STATISTICS_INFO_AVAILABLE_OIS_DATA_MODES exists from API 28, so earlier releases report no
     * support.
     */
    private boolean isOisDataSupported(CameraCharacteristics characteristics) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        int[] oisDataModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_OIS_DATA_MODES);
        return oisDataModes != null;
    }
    /**
     * Writes through the requestBuilder field; its only caller, createCaptureRequest, passes that
     * same builder. The SDK check is repeated so that the API 28 key is referenced only on API 28
     * and later.
     */
    private void disableDistortionCorrection(CaptureRequest.Builder builder) {
        if (!distortionCorrectionSupported)
            return;
        if (builder == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestBuilder.set(CaptureRequest.DISTORTION_CORRECTION_MODE, CaptureRequest.DISTORTION_CORRECTION_MODE_OFF);
            InsightLog.i(TAG, "DISTORTION_CORRECTION_MODE_OFF");
        }
    }

    /**
     * Same pattern as disableDistortionCorrection, applied to OIS data statistics.
     */
    private void disableOisDataMode(CaptureRequest.Builder builder) {
        if (!oisDataSupported)
            return;
        if (builder == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestBuilder.set(CaptureRequest.STATISTICS_OIS_DATA_MODE, CaptureRequest.STATISTICS_OIS_DATA_MODE_OFF);
            InsightLog.i(TAG, "STATISTICS_OIS_DATA_MODE_OFF");
        }
    }

    /**
     * Quits any earlier camera thread before starting a new one, so only one camera thread is live
     * at a time.
     */
    private void startBackgroundThread() {
        if (handlerThread != null)
            stopBackgroundThread();
        handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * HandlerThread.quit discards messages still queued, so callbacks pending on the old handler
     * are not delivered.
     */
    private void stopBackgroundThread() {
        if(handlerThread != null)
            handlerThread.quit();
        backgroundHandler = null;
        handlerThread = null;
    }

    /**
     * Needs previewWidth, previewHeight and imageFormat from selectCamera and startCamera. It must
     * run before createCaptureRequest, which targets this reader's surface, and the reader holds
     * at most 7 images at once.
     */
    private void createImageReader() {
        imageReader = ImageReader.newInstance(previewWidth, previewHeight, imageFormat, 7);
        imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
        if (imageFormat == ImageFormat.YUV_420_888) {
            // Twice width times height, e.g. 614400 bytes for 640x480: the Y plane plus two chroma
            // slots of width*height/2 each, which copyPlanes fills at fixed offsets.
            frameData = new byte[previewWidth * previewHeight * 2];
            frameByteBuffer = ByteBuffer.allocate(frameData.length);
        }
    }

    /**
     * Detaches the listener before closing, so no frame is delivered for a closed reader.
     * frameData is kept, and imageListener skips frames while frameByteBuffer is null.
     */
    private void releaseImageReader(){
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (frameByteBuffer != null) {
            frameByteBuffer.clear();
            frameByteBuffer = null;
        }
    }

    /**
     * onConfigured starts streaming. onClosed and onConfigureFailed drop requestBuilder, which
     * turns the focus methods into no-ops because each of them requires it.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onClosed(CameraCaptureSession session) {
            InsightLog.i(TAG, "--CaptureSession.State onClosed");
            // Detaches the reader's listener and surface from the builder, then clears the builder
            // and session, so focus changes stop until a new session is configured.
            if(requestBuilder != null) {
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(null, null);
                    requestBuilder.removeTarget(imageReader.getSurface());
                }
                requestBuilder = null;
            }
            captureSession = null;
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            InsightLog.e(TAG, "--CaptureSession.State onConfigureFailed");
            // Once a stop has begun the builder is left as it is. Otherwise the reader surface is
            // detached from it and it is dropped.
            if(cameraState == CAMERA_CLOSING || cameraState == CAMERA_CLOSED || requestBuilder == null) {
                return;
            }
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                requestBuilder.removeTarget(imageReader.getSurface());
            }
            requestBuilder = null;
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            InsightLog.i(TAG, "--CaptureSession.State onConfigured");
            // The device can be gone by the time the session reports, for instance after onError.
            // The state then returns to not opened and nothing streams.
            if(cameraDevice == null){
               cameraState = CAMERA_NOT_OPEND;
               return;
            }
            if(cameraState == CAMERA_CLOSING || cameraState == CAMERA_CLOSED)
                return;
            captureSession = session;
            try {
                // Continuous-video autofocus is the starting mode, marked by repeatingPreview
                // true; setManualFocus and onCameraReset act only while that mark is set.
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                // Kept so that the exposure, aperture and ISO getters can read it.
                repeatingRequest = requestBuilder.build();
                session.setRepeatingRequest(repeatingRequest, captureCallback, backgroundHandler);
                cameraState = CAMERA_OPENNED;
                repeatingPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
                cameraState = CAMERA_CLOSED;
                InsightLog.e(TAG, "--camera setRepeatingRequest Error:" + Log.getStackTraceString(e));
            }
        }
    };



    /**
     * Only logs capture problems. Frames themselves reach native code through imageListener, not
     * through these results.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
            InsightLog.e(TAG, "--CaptureSession.Capture onCaptureBufferLost");
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            InsightLog.i(TAG, "--CaptureSession.Capture onCaptureFailed");
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        }

        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            InsightLog.e(TAG, "--CaptureSession.Capture onCaptureSequenceAborted");
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            InsightLog.i(TAG, "--CaptureSession.Capture onCaptureSequenceCompleted");
        }

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        }
    };

    /**
     * Builds a TEMPLATE_RECORD request, switches off each optional image-processing stage the
     * camera reports, targets the ImageReader surface and asks for a session whose outcome arrives
     * in sessionStateCallback. A failure while building sets the state to closed and returns
     * before any session is requested.
     */
    private void createCaptureRequest() {
        if(cameraDevice == null){
            cameraState = CAMERA_NOT_OPEND;
            return;
        }
        if(cameraState == CAMERA_CLOSING || cameraState == CAMERA_CLOSED)
            return;

        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            if(colorAberrationSupported){
                requestBuilder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_OFF);
                InsightLog.i(TAG, "COLOR_CORRECTION_ABERRATION_MODE_OFF");
            }
            if(antibandingSupported){
                requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_OFF);
                InsightLog.i(TAG, "CONTROL_AE_ANTIBANDING_MODE_OFF");
            }

            if(effectsSupported){
                requestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF);
                InsightLog.i(TAG, "CONTROL_EFFECT_MODE_OFF");
            }
            if(videoStabilizationSupported){
                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                InsightLog.i(TAG, "CONTROL_VIDEO_STABILIZATION_MODE_OFF");
            }
            if(distortionCorrectionSupported){
                disableDistortionCorrection(requestBuilder);
            }
            if(edgeModeSupported){
                requestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);
                InsightLog.i(TAG, "EDGE_MODE_OFF");
            }
            if(hotPixelModeSupported){
                requestBuilder.set(CaptureRequest.HOT_PIXEL_MODE, CaptureRequest.HOT_PIXEL_MODE_OFF);
                InsightLog.i(TAG, "HOT_PIXEL_MODE_OFF");
            }
            if(opticalStabilizationSupported){
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                InsightLog.i(TAG, "LENS_OPTICAL_STABILIZATION_MODE_OFF");
            }
            if(testPatternSupported){
                requestBuilder.set(CaptureRequest.SENSOR_TEST_PATTERN_MODE, CaptureRequest.SENSOR_TEST_PATTERN_MODE_OFF);
                InsightLog.i(TAG, "SENSOR_TEST_PATTERN_MODE_OFF");
            }
            if(shadingSupported){
                requestBuilder.set(CaptureRequest.SHADING_MODE, CaptureRequest.SHADING_MODE_OFF);
                InsightLog.i(TAG, "SHADING_MODE_OFF");
            }
            if(faceDetectSupported){
                requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                InsightLog.i(TAG, "STATISTICS_FACE_DETECT_MODE_OFF");
            }
            if (hotPixelMapSupported) {
                requestBuilder.set(CaptureRequest.STATISTICS_HOT_PIXEL_MAP_MODE, false);
                InsightLog.i(TAG, "STATISTICS_HOT_PIXEL_MAP_MODE_false");
            }

            if (lensShadingMapSupported) {
                requestBuilder.set(CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE, CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE_OFF);
                InsightLog.i(TAG, "STATISTICS_LENS_SHADING_MAP_MODE_OFF");
            }

            disableOisDataMode(requestBuilder);
        }catch (Exception e){
            e.printStackTrace();
            cameraState = CAMERA_CLOSED;
            InsightLog.e(TAG, "camera createCaptureRequest Error:" + Log.getStackTraceString(e));
            return;
        }
        // The session and the request both use only the reader's surface, so every frame goes to
        // imageListener.
        List<Surface> surfaces = Collections.singletonList(imageReader.getSurface());
        requestBuilder.addTarget(imageReader.getSurface());

        try {
            // Asynchronous: streaming starts later in sessionStateCallback.onConfigured, on
            // backgroundHandler.
            cameraDevice.createCaptureSession(surfaces, sessionStateCallback, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
            cameraState = CAMERA_CLOSED;
            InsightLog.e(TAG, "camera createCaptureSession Error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Aborts in-flight captures, stops the repeating request and closes the session. The field is
     * cleared by the session's onClosed, or here when the session throws IllegalStateException.
     */
    private void closeCaptureSession(){
        if(captureSession != null){
            try{
                captureSession.abortCaptures();
                captureSession.stopRepeating();
                captureSession.close();
            }catch (CameraAccessException e) {
                e.printStackTrace();
                InsightLog.e(TAG, "camera capture destroy repeat session error:" + Log.getStackTraceString(e));
            }
            catch (IllegalStateException ex){
                ex.printStackTrace();
                InsightLog.e(TAG, "camera capture destroy repeat session error:" + Log.getStackTraceString(ex));
                captureSession = null;
            }
        }
    }

    /**
     * Each terminal callback releases the reader, returns the cameraLock permit if it is held,
     * marks the state closed and notifies native code.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(CameraDevice camera) {
            // Reached after stopCamera or onOpened closes the device; the permit returned here is
            // the one stopCamera or startCamera took.
            InsightLog.i(TAG, "CameraDevice.State onClosed");
            releaseImageReader();
            if (cameraLock.availablePermits() < 1) {
                cameraLock.release();
            }
            cameraDevice = null;
            cameraState = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            InsightLog.e(TAG, "CameraDevice.State  onDisconnected");
            releaseImageReader();
            if(timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            // A disconnected device is closed explicitly, and the timeout task was cancelled just
            // before so it cannot report after the disconnect.
            camera.close();
            cameraDevice = null;
            if (cameraLock.availablePermits() < 1) {
                cameraLock.release();
            }
            cameraState = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            InsightLog.e(TAG, "CameraDevice.State onError:"+ error);
            releaseImageReader();

            if (cameraDevice != null) {
                cameraDevice.close();
            }
            cameraDevice = null;
            // Unlike onDisconnected, this path also quits the background thread.
            stopBackgroundThread();

            if (cameraLock.availablePermits() < 1) {
                cameraLock.release();
            }
            cameraState = CAMERA_CLOSED;

            int retError;
            // Maps Camera2 error codes onto three native categories. Camera in use, too many
            // cameras and disabled by policy become ERROR_CAMERA_DISABLE; device and service
            // faults become ERROR_CAMERA_DEVICE; anything else is unknown.
            switch (error) {
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED: {
                    retError = InsightARError.ERROR_CAMERA_DISABLE;
                    break;
                }
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE: {
                    retError = InsightARError.ERROR_CAMERA_DEVICE;
                    break;
                }
                default:
                    retError = InsightARError.ERROR_CAMERA_UNKNOWN;
            }
            onCameraErrorNative(retError);
        }

        @Override
        public void onOpened(CameraDevice camera) {
            // Runs under the controller's lock, so a stopCamera comes either before the check
            // below or after the permit is returned, and the device is closed either way.
            synchronized (Camera2Controller.this) {
                InsightLog.i(TAG, "CameraDevice.State onOpened:" + camera);
                cameraDevice = camera;
                // A stop that came while the device was opening closes it now; onClosed returns the
                // permit.
                if (cameraState == CAMERA_CLOSING) {
                    camera.close();
                    return;
                }
                // The timer fires once on its own thread after 2500 ms. It reports a timeout only
                // if no frame was counted and the session reached the opened state, so a session
                // still configuring is not reported.
                if(timeoutTask != null)
                    timeoutTask.cancel();
                timeoutTask = new TimerTask() {
                    public void run() {
                        if(imageCount == 0 && cameraState == CAMERA_OPENNED) {
                            onCameraErrorNative(InsightARError.ERROR_CAMERA_TIMEOUT);
                        }
                    }
                };
                new Timer().schedule(timeoutTask, 2500);
                // Order matters: the reader must exist before createCaptureRequest targets its
                // surface, and native code learns the size and format before any frame arrives.
                createImageReader();
                onCameraOpenedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
                createCaptureRequest();
                // The permit taken in startCamera is returned once the session has been requested,
                // so a later stopCamera goes on to a full close.
                if (cameraLock.availablePermits() < 1) {
                    cameraLock.release();
                }
            }
        }
    };

    /**
     * Counts every frame, copies it into contiguous planes in frameData and hands it to native
     * code with a wall-clock-based timestamp.
     */
    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        // Arrival times in seconds of up to the last 30 frames; lastFrameTime is the oldest of
        // them. Example: after 40 frames the list holds frames 11 to 40 and lastFrameTime is frame
        // 11's arrival.
        private ArrayList<Double> timestamps = new ArrayList<>();
        @Override
        public void onImageAvailable(ImageReader reader) {
            // imageCount grows before the buffer check, so a frame that is not copied still counts
            // for the timeout check.
            imageCount ++;
            timestamps.add(System.currentTimeMillis()*0.001);
            if(timestamps.size() > 30)
                timestamps.remove(0);
            lastFrameTime = timestamps.get(0);

            if (frameByteBuffer == null || frameData == null) {
                return;
            }
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }

            int imgFormat = image.getFormat();
            // A chroma pixel stride of 1 means U and V sit in separate planes rather than
            // interleaved. That layout is reported as YUV_PLANAR_FORMAT, and copyPlanes picks its
            // branch from it.
            if (image.getPlanes()[1].getPixelStride() == 1) {
                imgFormat = YUV_PLANAR_FORMAT;
            }
            // A change of layout is reported natively with the new format before the frame with
            // that layout is passed on.
            if (imgFormat != imageFormat) {
                imageFormat = imgFormat;
                onCameraChangedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
            }
            copyPlanes(image, imgFormat);

            // Sensor timestamp converted from nanoseconds to seconds and read before close, which
            // returns the image to the reader's pool of 7.
            double ts = image.getTimestamp()*0.000000001;
            image.close();

            // The first frame pairs the wall clock with its sensor time; later frames add their
            // sensor-time delta to that wall time. Example: first frame at wall 500.0 s and sensor
            // 1000.0 s, so a frame at sensor 1000.033 s is sent as 500.033 s.
            if (initFrameCount <= 0) {
                firstSystemTime = System.currentTimeMillis() * 0.001;
                firstFrameTimestamp = ts;
                initFrameCount++;
            }
            if (initFrameCount > 0) {
                double reconstructedTimestamp = firstSystemTime + ts - firstFrameTimestamp;
                onFrameDataNative(frameData, reconstructedTimestamp);
            }

            // Every 600 counted frames a garbage collection request is posted to the camera
            // thread, to run after the current callback returns.
            if ((imageCount % 600) == 0) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InsightLog.d(TAG, "gc when imgCount % 600 == 0");
                            Runtime.getRuntime().gc();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Writes Y at offset 0, the first chroma plane at width*height and the second at
        // 1.5*width*height. It ends at 2*width*height so flip sets the limit to frameData.length
        // and get fills the whole array. The image must match the preview size frameData was
        // allocated for.
        private void copyPlanes(Image data, int imgFormat) {
            Image.Plane[] planes = data.getPlanes();
            int ySize = data.getWidth() * data.getHeight();
            // A Y buffer of exactly width*height bytes means the rows carry no padding, so whole
            // planes are copied at once.
            if (planes[0].getBuffer().capacity() == ySize) {
                frameByteBuffer.clear();
                int pos = 0;
                if (imgFormat == ImageFormat.YUV_420_888) {
                    frameByteBuffer.put(planes[0].getBuffer());
                    pos += ySize;
                    frameByteBuffer.position(pos);
                    frameByteBuffer.put(planes[1].getBuffer());
                    // With interleaved chroma (pixel stride 2) each chroma slot advances ySize/2,
                    // e.g. 153600 bytes for 640x480.
                    pos += ySize * planes[1].getPixelStride() / 4;
                    frameByteBuffer.position(pos);
                    frameByteBuffer.put(planes[2].getBuffer());
                    pos += ySize * planes[2].getPixelStride() / 4;
                    frameByteBuffer.position(pos);
                    frameByteBuffer.flip();
                    frameByteBuffer.get(frameData);
                } else {
                    frameByteBuffer.put(planes[0].getBuffer());
                    pos += ySize;
                    frameByteBuffer.position(pos);
                    frameByteBuffer.put(planes[1].getBuffer());
                    // Planar chroma planes hold about ySize/4 bytes each but still get
                    // ySize/2-byte slots, keeping the offsets of the interleaved branch.
                    pos += ySize / 2;
                    frameByteBuffer.position(pos);
                    frameByteBuffer.put(planes[2].getBuffer());
                    pos += ySize / 2;
                    frameByteBuffer.position(pos);
                    frameByteBuffer.flip();
                    frameByteBuffer.get(frameData);
                }
                frameByteBuffer.rewind();
            } else {
                if (imgFormat == ImageFormat.YUV_420_888) {
                    frameByteBuffer.clear();
                    int DSI_height, DSI_width;

                    DSI_width = data.getWidth();
                    DSI_height = data.getHeight();
                    // Row pitch is the plane's own row stride. Example: width 640 padded to 704
                    // bytes per row gives 704.
                    int rowPitch = planes[0].getRowStride();
                    ByteBuffer imageBuffer = planes[0].getBuffer();
                    for (int i = 0; i < DSI_height; ++i) {
                        // The limit is set before the position because Buffer.position rejects a
                        // value above the current limit, and the previous row left the limit below
                        // this row's start.
                        imageBuffer.limit(i * rowPitch + DSI_width);
                        imageBuffer.position(i * rowPitch);
                        frameByteBuffer.put(imageBuffer);
                    }
                    int pos = ySize;
                    frameByteBuffer.position(pos);
                    DSI_width = data.getWidth();
                    DSI_height = data.getHeight() / 2;
                    rowPitch = planes[1].getRowStride();
                    imageBuffer = planes[1].getBuffer();
                    for (int i = 0; i < DSI_height; ++i) {
                        // Interleaved chroma rows copy width-1 bytes and then skip one destination
                        // byte, so each row still takes width bytes in frameData.
                        imageBuffer.limit(i * rowPitch + DSI_width - 1);
                        imageBuffer.position(i * rowPitch);
                        frameByteBuffer.put(imageBuffer);
                        frameByteBuffer.position(frameByteBuffer.position() + 1);
                    }
                    frameByteBuffer.position(pos + ySize / 2);
                    imageBuffer = planes[2].getBuffer();
                    // The second chroma plane goes to offset 1.5*ySize and is walked with the same
                    // row pitch and row width as the first.
                    for (int i = 0; i < DSI_height; ++i) {
                        imageBuffer.limit(i * rowPitch + DSI_width - 1);
                        imageBuffer.position(i * rowPitch);
                        frameByteBuffer.put(imageBuffer);
                        frameByteBuffer.position(frameByteBuffer.position() + 1);
                    }
                    pos += ySize / 2;
                    // Ends at 2*ySize so that flip's limit equals frameData.length.
                    frameByteBuffer.position(pos + ySize / 2);
                    frameByteBuffer.flip();
                    frameByteBuffer.get(frameData);
                }
                else {
                    frameByteBuffer.clear();
                    int DSI_height, DSI_width;

                    DSI_width = data.getWidth();
                    DSI_height = data.getHeight();
                    int rowPitch = planes[0].getRowStride();
                    ByteBuffer imageBuffer = planes[0].getBuffer();
                    for (int i = 0; i < DSI_height; ++i) {
                        imageBuffer.limit(i * rowPitch + DSI_width);
                        imageBuffer.position(i * rowPitch);
                        frameByteBuffer.put(imageBuffer);
                    }
                    int pos = ySize;
                    frameByteBuffer.position(pos);
                    // Planar chroma rows are half as wide as luma rows, and there are half as many
                    // of them.
                    DSI_width = data.getWidth() / 2;
                    DSI_height = data.getHeight() / 2;
                    rowPitch = planes[1].getRowStride();
                    imageBuffer = planes[1].getBuffer();
                    for (int i = 0; i < DSI_height; ++i) {
                        imageBuffer.limit(i * rowPitch + DSI_width);
                        imageBuffer.position(i * rowPitch);
                        frameByteBuffer.put(imageBuffer);
                    }
                    frameByteBuffer.position(pos + ySize / 2);
                    imageBuffer = planes[2].getBuffer();
                    for (int i = 0; i < DSI_height; ++i) {
                        imageBuffer.limit(i * rowPitch + DSI_width);
                        imageBuffer.position(i * rowPitch);
                        frameByteBuffer.put(imageBuffer);
                    }
                    pos += ySize / 2;
                    frameByteBuffer.position(pos + ySize / 2);
                    frameByteBuffer.flip();
                    frameByteBuffer.get(frameData);
                }
            }
        }
    };

    /**
     * Returns selectCamera's nonzero code when no camera could be chosen. It returns 0 once the
     * open was requested or once an error was already reported through onCameraErrorNative. The
     * open completes asynchronously in deviceStateCallback.
     */
    @Override
    public int startCamera(Context context, int maxPreviewHeight, float aspectRatio, boolean useFrontCamera) {
        super.startCamera(context, maxPreviewHeight, aspectRatio, useFrontCamera);

        cameraState = CAMERA_OPENING;

        // Without the CAMERA permission the failure is reported natively and 0 is returned, so
        // callers learn of it only through that callback.
        if(!DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            InsightLog.e(TAG, "ERR_CAMERA_PERMISION");
            cameraState = CAMERA_CLOSED;
            onCameraErrorNative(InsightARError.ERROR_CAMERA_PERMISSION);
            return 0;
        }
        captureSession = null;

        // Requesting YUV_420_888 here is also what makes createImageReader allocate frameData.
        imageFormat = ImageFormat.YUV_420_888;

        startBackgroundThread();

        int retCode;
        // The facing comes from useFrontCamera, through the lensFacing field.
        retCode = selectCamera(context, maxPreviewHeight, aspectRatio);
        if(retCode != 0){
            stopBackgroundThread();
            cameraState = CAMERA_CLOSED;
            onCameraErrorNative(InsightARError.ERROR_CAMERA_DISABLE);
            return retCode;
        }

        int errorCode;
        try {
            // Waits up to 2500 ms for an earlier open or close to give back the permit. On timeout
            // nothing is opened and a timeout error is reported.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                cameraState = CAMERA_CLOSED;
                errorCode = InsightARError.ERROR_CAMERA_TIMEOUT;
            } else {
                // From here the permit belongs to the open in flight and is returned by onOpened,
                // onError, onDisconnected or onClosed.
                cameraManager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
                errorCode = 0;
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            InsightLog.e(TAG, "camera open Error1:\n" + Log.getStackTraceString(se));
            cameraState = CAMERA_CLOSED;
            errorCode = InsightARError.ERROR_CAMERA_PERMISSION;
        } catch (CameraAccessException cae) {
            cae.printStackTrace();
            InsightLog.e(TAG, "camera open CameraAccessException:\n" + Log.getStackTraceString(cae));
            cameraState = CAMERA_CLOSED;
            errorCode = InsightARError.ERROR_CAMERA_DISABLE;
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "camera open Error:\n" + Log.getStackTraceString(e));
            cameraState = CAMERA_CLOSED;
            errorCode = InsightARError.ERROR_CAMERA_DEVICE;
        }
        // On any open failure the permit and the background thread are released here, since no
        // device callback will run.
        if(errorCode != 0) {
            if (cameraLock.availablePermits() < 1) {
                cameraLock.release();
            }
            onCameraErrorNative(errorCode);
            stopBackgroundThread();
        }
        return 0;
    }

    /**
     * Synchronized with onOpened, so a stop either finds an open in progress and leaves the close
     * to onOpened, or closes the opened device itself.
     */
    @Override
    public synchronized int stopCamera() {
        super.stopCamera();

        // CLOSING is set before the permit check so onOpened sees it and closes the device.
        cameraState = CAMERA_CLOSING;
        // With the permit held the device is still opening (onOpened closes it then) or already
        // closing, so there is nothing to close here.
        if(cameraLock.availablePermits() < 1)
            return 0;

        InsightLog.i(TAG, "stopCamera mCameraDevice:" + cameraDevice);


        if (cameraDevice == null)
            return 0;

        InsightLog.i(TAG, "stopCamera stopCameraPreviewSession");
        // The session is closed before the device.
        closeCaptureSession();

        try {
            // Takes the permit that the device's onClosed hands back; if closing throws, the
            // permit is returned at once.
            cameraLock.acquire();
            cameraDevice.close();
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "camera insight_ar_close Error." + Log.getStackTraceString(e));
            cameraLock.release();
        }
        return 0;
    }

    /**
     * Switches back to continuous-video autofocus after setManualFocus or onCameraReset, and does
     * nothing while already in that mode.
     */
    @Override
    public void enableContinuousFocus() {
        if(!repeatingPreview && requestBuilder != null && captureSession != null) {
            try {
                captureSession.stopRepeating();
                // A center trigger still pending from onCameraReset is cancelled before the mode
                // goes back to continuous.
                if (afTriggerPending) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                    afTriggerPending = false;
                }
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                CaptureRequest request = requestBuilder.build();
                captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                repeatingPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
                InsightLog.e(TAG, "camera openAutoFocus Error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Holds the lens at a fixed distance. It acts only from continuous mode and only when the lens
     * reports a positive minimum focus distance.
     */
    @Override
    public void setManualFocus(float distance) {
        if(repeatingPreview && requestBuilder != null && captureSession != null) {
            if (minFocusDistance <= 0.0f) {
                return;
            }
            try {
                captureSession.stopRepeating();
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                // LENS_FOCUS_DISTANCE is given in diopters, the reciprocal of the distance: 0.5
                // becomes 2.0 and 4.0 becomes 0.25. The value is not limited to minFocusDistance
                // here.
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 1.0f / distance);
                CaptureRequest request = requestBuilder.build();
                captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                repeatingPreview = false;
            } catch (Exception e) {
                e.printStackTrace();
                InsightLog.e(TAG, "camera cancleAutoFocus Error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Starts a one-shot autofocus trigger over a square at the sensor center while the AF mode
     * stays continuous video. repeatingPreview is cleared so enableContinuousFocus can later
     * cancel the trigger.
     */
    @Override
    protected void onCameraReset() {
        if(!repeatingPreview || requestBuilder == null || captureSession == null)
            return;
        if(maxAfRegions == 0) {
            return;
        }
        try {
            InsightLog.i(TAG, "focusOnCenterArea");
            captureSession.stopRepeating();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,CaptureRequest.CONTROL_AF_TRIGGER_START);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Rect cropRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The region is centred in the active array from right and bottom only, so a nonzero
            // left or top offset shifts it.
            cropRegion.left = cropRegion.right/2 - REGION_SIZE/2;
            cropRegion.right= cropRegion.left + REGION_SIZE;
            cropRegion.top = cropRegion.bottom/2 - REGION_SIZE/2;
            cropRegion.bottom = cropRegion.top + REGION_SIZE;
            // Example: an active array of 4000x3000 with origin 0,0 gives left 1700, right 2300,
            // top 1200 and bottom 1800, weighted at the maximum.
            MeteringRectangle afRegion = new MeteringRectangle(cropRegion, MeteringRectangle.METERING_WEIGHT_MAX);
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{afRegion});
            CaptureRequest request = requestBuilder.build();
            // The trigger value stays in the builder, so every repeated request carries it until
            // enableContinuousFocus sets the cancel.
            captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
            afTriggerPending = true;
            repeatingPreview = false;
        } catch (Exception e) {
            e.printStackTrace();
            InsightLog.e(TAG, "camera focusOnCenterArea Error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the aperture set on the repeating request. A missing value throws on unboxing and
     * yields 0, and -1 means streaming has not started.
     */
    @Override
    public float getCameraAperture() {
        if(repeatingRequest != null) {
            try {
                float res = repeatingRequest.get(CaptureRequest.LENS_APERTURE);
                return res;
            }catch (Exception e){
                return 0;
            }
        }
        return -1;
    }
    @Override
    public float getExposureDuration() {
        if(repeatingRequest != null) {
            try {
                long res = repeatingRequest.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
                // Exposure time is in nanoseconds on the request; this value is in seconds. A
                // missing value throws on unboxing and returns 0, and -1 means no request yet.
                return res * 0.000000001f;
            } catch (Exception e) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Sensitivity as an ISO number from the repeating request, with the same 0 and -1 cases as the
     * other getters.
     */
    @Override
    public float getISO() {
        if(repeatingRequest != null) {
            try {
                int res = repeatingRequest.get(CaptureRequest.SENSOR_SENSITIVITY);
                return res;
            } catch (Exception e) {
                return 0;
            }
        }
        return -1;
    }


    /**
     * Adds nothing to the inherited behaviour.
     */
    @Override
    public void lockAE() {
        super.lockAE();
    }

}
