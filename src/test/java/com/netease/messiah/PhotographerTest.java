/*
 * Runs Photographer against two Robolectric cameras and checks what each preview frame hands the
 * engine. A shadow of the image reader's images supplies fixed YUV_420_888 planes. A shadow of the
 * native callback logs the frame length, three sample bytes, the size and the sensor orientation.
 * The test reaches the preview's reader through private fields to push frames, so it depends on
 * those field names. Start, face switch, pause, resume and stop are driven in order, and the
 * expected log shows which camera served each frame.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotographerTest.Engine.class, PhotographerTest.YuvImage.class})
public class PhotographerTest {
	/** The engine's side of Photographer: records the size and orientation of each frame. */
	@Implements(Photographer.class)
	public static class Engine {
		static final List<String> frames = new ArrayList<>();

		@Implementation
		protected static void NativeOnPreviewFrame(byte[] data, int width, int height, int orientation) {
			// Index 0 samples the luma block, and width*height and width*height+1 are the first
			// two bytes after it, where the chroma order shows.
			frames.add(data.length + " " + data[0] + "," + data[width * height] + "," + data[width * height + 1] + " " + width + "x" + height + " " + orientation);
		}
	}

	/** A camera frame's YUV_420_888 planes: Y 0x40, U 0x11 and V 0x22, chroma interleaved as cameras give it. */
	@Implements(className = "android.media.ImageReader$SurfaceImage")
	public static class YuvImage extends ShadowImageReader.ShadowSurfaceImage {
		@Implementation
		protected Image.Plane[] getPlanes() {
			int width = getWidth();
			ByteBuffer y = ByteBuffer.allocate(width * getHeight());
			Arrays.fill(y.array(), (byte) 0x40);
			// Chroma is half the luma size, as 4:2:0 sampling gives: at 640 x 480 that is 153600
			// bytes on top of 307200 luma bytes, 460800 in all.
			ByteBuffer chroma = ByteBuffer.allocate(width * getHeight() / 2);
			for (int i = 0; i < chroma.capacity(); i++) {
				chroma.put(i, (byte) (i % 2 == 0 ? 0x11 : 0x22));
			}
			// U and V share one buffer, with V starting one byte later, and both have pixel stride
			// 2. Each plane therefore reads every other byte: U sees the 0x11 bytes and V the 0x22
			// bytes.
			return new Image.Plane[] {plane(y, width, 1), plane(chroma, width, 2), plane(chroma.slice(1, chroma.capacity() - 1), width, 2)};
		}

		private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
			return new Image.Plane() {
				@Override
				public int getRowStride() {
					return rowStride;
				}

				@Override
				public int getPixelStride() {
					return pixelStride;
				}

				@Override
				public ByteBuffer getBuffer() {
					return buffer;
				}
			};
		}
	}

	private static void addCamera(CameraManager manager, String id, int facing, int orientation) {
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
		shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
		// Only facing and sensor orientation are set; the logged orientation, 90 for the back
		// camera and 270 for the front, shows which camera opened.
		shadowOf(manager).addCamera(id, characteristics);
	}

	/** The preview's reader, or null while the camera is closed. */
	private static ImageReader reader() throws Exception {
		// Idling first lets pending camera open or close work run, so the field reflects the
		// current state.
		shadowOf(Looper.getMainLooper()).idle();
		Field loaderField = Photographer.class.getDeclaredField("mCameraLoader");
		loaderField.setAccessible(true);
		// get(null) reads a static field; the reader sits inside that loader object.
		Object loader = loaderField.get(null);
		Field readerField = loader.getClass().getDeclaredField("mImageReader");
		readerField.setAccessible(true);
		return (ImageReader) readerField.get(loader);
	}

	/** The camera delivers one preview frame. */
	private static void frame() throws Exception {
		Surface surface = reader().getSurface();
		// Posting an empty canvas on the reader's surface makes Robolectric produce an image,
		// which the idle then delivers to the reader's listener.
		surface.unlockCanvasAndPost(surface.lockCanvas(null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void previewFramesReachTheEngineFromTheChosenCamera() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
		addCamera(manager, "0", CameraCharacteristics.LENS_FACING_BACK, 90);
		addCamera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT, 270);
		Photographer photographer = new Photographer(activity);
		photographer.initialize();

		// false opens the back camera, as the first frame's orientation of 90 shows; true at the
		// end opens the front one.
		photographer.start(false, 640, 480);
		frame();
		photographer.switchFace();
		frame();
		// The activity's pause closes the camera and its resume reopens the front one.
		photographer.onPause();
		assertNull(reader());
		photographer.onResume();
		frame();
		photographer.stop();
		assertNull(reader());
		photographer.onResume();
		// After stop, a resume must not reopen the camera.
		assertNull(reader());
		photographer.start(true, 320, 240);
		frame();
		// NV21: the Y rows, then V and U interleaved.
		assertEquals(List.of("460800 64,34,17 640x480 90", "460800 64,34,17 640x480 270", "460800 64,34,17 640x480 270",
				"115200 64,34,17 320x240 270"), Engine.frames);
	}
}
