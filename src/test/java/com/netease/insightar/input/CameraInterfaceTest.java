/*
 * Robolectric tests for the AR camera input: choosing between the Camera1 and Camera2 controllers,
 * opening and closing each, frame delivery and layout, autofocus regions, photo writing and the
 * no-permission path. Native calls go through RecordingShadows; added shadows supply view angles,
 * no-op capture session stops, and a reader whose image has padded rows. Work posted to a
 * controller's handler is run by idling that handler's looper; calls from other threads are polled
 * with awaitCall. Before each test the cached controller singleton is cleared and camera
 * permission granted, so no choice carries over.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.util.SizeF;

import com.netease.insightar.RecordingShadows;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The three shadows apply to every test; ShadowPaddedFrameReader is added only where a test asks
 * for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraInterfaceTest.ShadowQueuedBuffers.class, CameraInterfaceTest.ShadowParametersWithViewAngles.class,
        CameraInterfaceTest.ShadowCaptureSession.class})
public class CameraInterfaceTest {
    /** Robolectric's capture session, which also stops and aborts. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
        /**
         * An empty stop and abort, so closing a Camera2 session can call them.
         */
        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        protected void stopRepeating() {
        }
    }

    /** Robolectric's camera parameters, with the view angles that a camera reports. */
    @Implements(Camera.Parameters.class)
    public static class ShadowParametersWithViewAngles extends ShadowCamera.ShadowParameters {
        @Implementation
        protected float getHorizontalViewAngle() {
            return 60;
        }

        @Implementation
        protected float getVerticalViewAngle() {
            return 45;
        }
    }

    /** The recording shadow; a Camera1 frame also notes the preview buffers queued as it reaches the engine. */
    @Implements(CameraInterface.class)
    public static class ShadowQueuedBuffers extends RecordingShadows.ShadowCameraInterface {
        @RealObject
        private CameraInterface controller;

        @Override
        @Implementation
        protected void onFrameDataNative(byte[] data, double timestamp) {
            super.onFrameDataNative(data, timestamp);
            // Only the Camera1 controller has a camera field, so Camera2 frames add no queued
            // line.
            if (controller instanceof CameraV1Controller)
                RecordingShadows.calls.add("queued " + shadowOf(ReflectionHelpers.<Camera>getField(controller, "camera")).getAddedCallbackBuffers().size());
        }
    }

    /** Robolectric's image reader, whose next image is a 1280x960 frame with rows padded to 1344 bytes; row i starts with i. */
    @Implements(ImageReader.class)
    public static class ShadowPaddedFrameReader extends ShadowImageReader {
        @Implementation
        protected Image acquireNextImage() {
            return new Image() {
                public int getFormat() { return ImageFormat.YUV_420_888; }
                public int getWidth() { return 1280; }
                public int getHeight() { return 960; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public void close() { }
                // A Y plane of 960 rows with pixel stride 1, and two chroma planes of 480 rows
                // with pixel stride 2.
                public Plane[] getPlanes() { return new Plane[]{plane(960, 1280, 1), plane(480, 1279, 2), plane(480, 1279, 2)}; }
            };
        }

        private static Image.Plane plane(int rows, int width, final int pixelStride) {
            // The last row has no padding after it: for the Y plane 959 × 1344 + 1280 = 1290176
            // bytes.
            final ByteBuffer buffer = ByteBuffer.allocate((rows - 1) * 1344 + width);
            for (int i = 0; i < rows; i++)
                buffer.put(i * 1344, (byte) i);
            return new Image.Plane() {
                public int getRowStride() { return 1344; }
                public int getPixelStride() { return pixelStride; }
                public ByteBuffer getBuffer() { return buffer; }
            };
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        RecordingShadows.calls.clear();
        // Without this, getInstance would keep the controller an earlier test chose.
        ReflectionHelpers.setStaticField(CameraInterface.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    // Builds characteristics of a full-level camera with two YUV_420_888 sizes (1280x960 and
    // 640x480), a 4000x3000 active array and one autofocus region.
    private static CameraCharacteristics camera2(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 960)).addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{3.0f});
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        return characteristics;
    }

    // Runs the work waiting on the looper behind the controller's named Handler field, in the test
    // thread.
    private static void idle(CameraInterface controller, String handler) {
        shadowOf(ReflectionHelpers.<Handler>getField(controller, handler).getLooper()).idle();
    }

    @Test
    public void getInstanceKeepsCamera1OnlyForALegacyFirstCamera() {
        // With no camera registered, getInstance picks Camera2; a legacy camera "0" switches it to
        // Camera1.
        assertTrue(CameraInterface.getInstance(app) instanceof Camera2Controller);
        ReflectionHelpers.setStaticField(CameraInterface.class, "instance", null);
        CameraCharacteristics legacy = camera2(CameraCharacteristics.LENS_FACING_BACK, 90);
        shadowOf(legacy).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", legacy);
        assertTrue(CameraInterface.getInstance(app) instanceof CameraV1Controller);
    }

    @Test
    public void camera1OpensTheBackCameraAndFeedsFrames() throws Exception {
        CameraV1Controller controller = new CameraV1Controller();
        // 0 means started; opening runs on cameraHandler, so the camera exists only after idle.
        assertEquals(0, controller.startCamera(app, 960, 4 / 3f, false));
        idle(controller, "cameraHandler");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera camera = ReflectionHelpers.getField(controller, "camera");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // one frame in the last second
        assertEquals(1f, controller.getCameraFPS(), 0.01f);
        controller.stopCamera();
        idle(controller, "cameraHandler");
        assertTrue(shadowOf(camera).isReleased());
        // the buffer is queued again only after the engine took the frame
        assertEquals(Arrays.asList("opened 640 480 17 3", "frame 460800", "queued 1", "closed"), RecordingShadows.calls);
    }

    @Test
    public void camera1StopsAnOpeningCameraOnceAndOpensAgain() {
        CameraV1Controller controller = new CameraV1Controller();
        controller.startCamera(app, 960, 4 / 3f, false);
        controller.stopCamera();
        // Stopping twice while opening closes only once, and a later start opens again.
        controller.stopCamera();
        idle(controller, "cameraHandler");
        controller.startCamera(app, 960, 4 / 3f, false);
        idle(controller, "cameraHandler");
        assertEquals(Arrays.asList("opened 640 480 17 3", "closed", "opened 640 480 17 3"), RecordingShadows.calls);
    }

    @Test
    @Config(shadows = ShadowPaddedFrameReader.class)
    public void camera2OpensTheFrontCameraWhenAskedAndCloses() throws Exception {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", camera2(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", camera2(CameraCharacteristics.LENS_FACING_FRONT, 270));
        CameraInterface controller = CameraInterface.getInstance(app);
        assertEquals(0, controller.startCamera(app, 960, 4 / 3f, true));
        idle(controller, "backgroundHandler");
        assertEquals(CameraInterface.CAMERA_OPENNED, controller.isCameraWorking());
        // a negative distance focuses on a centred 600 pixel square
        controller.setCameraAutoFocus(false, -1);
        CaptureRequest.Builder request = ReflectionHelpers.getField(controller, "requestBuilder");
        assertEquals(new Rect(1700, 1200, 2300, 1800), request.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect());
        // padded rows are read at the planes' row stride
        ReflectionHelpers.<ImageReader.OnImageAvailableListener>getField(controller, "imageListener")
                .onImageAvailable(ReflectionHelpers.<ImageReader>getField(controller, "imageReader"));
        byte[] frame = ReflectionHelpers.getField(controller, "frameData");
        // Row 959 of Y starts at 959 × 1280 in frameData, so the padding is dropped.
        assertEquals((byte) 959, frame[959 * 1280]);
        // Chroma rows follow the 960 luma rows at 1280 bytes each; this is the first byte of
        // chroma row 479.
        assertEquals((byte) 479, frame[960 * 1280 + 479 * 1280]);
        controller.stopCamera();
        // The close is reported from another thread, so it is polled.
        assertTrue(RecordingShadows.awaitCall("closed"));
        // front sensor at 270 degrees; the largest 4:3 size up to 960 high; YUV_420_888
        assertEquals(Arrays.asList("opened 1280 960 35 4", "frame 2457600", "closed"), RecordingShadows.calls);
    }

    @Test
    public void camera2StoppedWhileOpeningClosesOnceOpen() throws Exception {
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera2(CameraCharacteristics.LENS_FACING_BACK, 90));
        CameraInterface controller = new Camera2Controller();
        controller.startCamera(app, 960, 4 / 3f, false);
        // The stop comes before opening finishes; once the handler runs, the camera closes and the
        // state reads CAMERA_CLOSED.
        controller.stopCamera();
        idle(controller, "backgroundHandler");
        assertTrue(RecordingShadows.awaitCall("closed"));
        assertEquals(CameraInterface.CAMERA_CLOSED, controller.isCameraWorking());
    }

    @Test
    public void takePictureWritesTheJpeg() throws Exception {
        File file = new File(app.getCacheDir(), "ar.jpg");
        // 48 bytes for a 4x3 image, 4 bytes per pixel; the result is reported from another thread.
        CameraInterface.getInstance(app).takePicture(file.getPath(), new byte[4 * 3 * 4], 4, 3);
        assertTrue(RecordingShadows.awaitCall("picture true " + file.getPath()));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        // A folder that does not exist is reported as false.
        CameraInterface.getInstance(app).takePicture("/no/such/dir/ar.jpg", new byte[4 * 3 * 4], 4, 3);
        assertTrue(RecordingShadows.awaitCall("picture false"));
    }

    @Test
    public void startCameraWithoutPermissionReportsTheError() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Without permission, Camera1 returns 2 and Camera2 returns 0; each reports error 2 to the
        // engine.
        assertEquals(2, new CameraV1Controller().startCamera(app, 480, 4 / 3f, false));
        assertEquals(0, new Camera2Controller().startCamera(app, 480, 4 / 3f, false));
        assertEquals(Arrays.asList("cameraError 2", "cameraError 2"), RecordingShadows.calls);
    }
}
