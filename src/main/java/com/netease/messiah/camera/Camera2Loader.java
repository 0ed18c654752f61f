/*
 * Drives one camera2 device through CameraLoader's onResume and onPause cycle. setUpCamera picks
 * the first camera whose lens faces mFacing and opens it. The open callback builds a capture
 * session that feeds a single ImageReader, and each image the reader delivers is repacked as NV21
 * and passed to the frame listener. Device, session and image callbacks are all posted to
 * mHandler. releaseCamera closes the session, device and reader and clears mCameraId, which the
 * open callback checks so that it can drop a device that opens late.
 */
package com.netease.messiah.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * CameraLoader over camera2 (API 21 on). Frames are read from a YUV_420_888 ImageReader and
 * handed on as NV21, as Camera1Loader's are.
 */
public class Camera2Loader extends CameraLoader {
	private static final String TAG = "Messiah Camera2Loader";
	private final Activity mActivity;
	private final CameraManager mCameraManager;
	// Camera callbacks and frames arrive on the main thread.
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The id of the chosen camera, or null when none is open or opening. switchCamera reopens only
	 * when it is set, and onOpened closes any device whose id no longer matches it.
	 */
	private String mCameraId;
	/**
	 * Characteristics of the chosen camera, used for its output sizes and orientation.
	 * releaseCamera leaves this set, so getCameraOrientation keeps answering from the last camera
	 * chosen.
	 */
	private CameraCharacteristics mCharacteristics;
	/**
	 * Set only once onOpened accepts a device. onConfigured reads it to tell whether a release
	 * came while the session was being built.
	 */
	private CameraDevice mCameraDevice;
	private CameraCaptureSession mCaptureSession;
	private ImageReader mImageReader;
	/**
	 * A LENS_FACING constant; setUpCamera matches it against each camera's LENS_FACING.
	 */
	private int mFacing = CameraCharacteristics.LENS_FACING_BACK;

	public Camera2Loader(Activity activity) {
		mActivity = activity;
		mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
	}

	@Override
	public void switchCamera() {
		// Any value other than FRONT becomes FRONT, so a toggle from the default back camera
		// yields front.
		mFacing = mFacing == CameraCharacteristics.LENS_FACING_FRONT ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
		// With no camera chosen, only the facing changes, and the next onResume opens the new
		// side.
		if (mCameraId != null) {
			releaseCamera();
			setUpCamera();
		}
	}

	@Override
	public void setFacingFront(boolean front) {
		// Only records the choice; nothing reopens until setUpCamera runs again.
		mFacing = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
	}

	@Override
	public int getCameraOrientation() {
		// With no camera chosen yet, or no sensor orientation reported, 0 is used.
		Integer sensor = mCharacteristics == null ? null : mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		int orientation = sensor == null ? 0 : sensor;
		int degrees = displayDegrees(mActivity);
		if (mFacing == CameraCharacteristics.LENS_FACING_FRONT) {
			// Front camera rotations add: sensor 270, display 90 gives 360 % 360 = 0.
			return (orientation + degrees) % 360;
		}
		// Back camera: sensor 90, display 270 gives (90 - 270 + 360) % 360 = 180. The added 360
		// keeps the result non-negative, since Java's % keeps the dividend's sign.
		return (orientation - degrees + 360) % 360;
	}

	@Override
	public boolean hasMultipleCamera() {
		try {
			// Counts every camera id whatever its facing; an access error answers false.
			return mCameraManager.getCameraIdList().length > 1;
		} catch (CameraAccessException e) {
			return false;
		}
	}

	@Override
	protected void setUpCamera() {
		try {
			// The first id whose facing matches wins. Cameras that report no facing, or a
			// different one, are skipped.
			for (String id : mCameraManager.getCameraIdList()) {
				CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
				Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == mFacing) {
					mCameraId = id;
					mCharacteristics = characteristics;
					break;
				}
			}
			if (mCameraId == null) {
				Log.e(TAG, "No camera facing " + mFacing);
				return;
			}
			// openCamera returns at once; the result arrives later through this callback on
			// mHandler.
			mCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					// A close that came while the camera was opening wins.
					if (!camera.getId().equals(mCameraId) || mCameraDevice != null) {
						camera.close();
						return;
					}
					// Stored before startCaptureSession, which reads mCameraDevice to build the
					// session.
					mCameraDevice = camera;
					startCaptureSession();
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
					camera.close();
					// A stale device's disconnect must not clear the field that holds the current
					// one.
					if (camera == mCameraDevice) {
						mCameraDevice = null;
					}
				}

				@Override
				public void onError(CameraDevice camera, int error) {
					Log.e(TAG, "Camera error " + error);
					// An error is handled like a disconnect: the device is closed and the field
					// cleared if it matches.
					onDisconnected(camera);
				}
			}, mHandler);
		} catch (CameraAccessException | SecurityException e) {
			// SecurityException comes when the camera permission is missing. mCameraId is cleared
			// so that switchCamera does not try to reopen.
			Log.e(TAG, "Fail to open camera " + mCameraId, e);
			mCameraId = null;
		}
	}

	private void startCaptureSession() {
		// The smallest output size that holds the requested one, else the largest.
		Size chosen = new Size(mWidth, mHeight);
		// Without a stream map, the requested size is used as it is.
		StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (map != null) {
			Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
			// First pass: the largest size by area, kept if nothing fits the request.
			chosen = sizes[0];
			for (Size size : sizes) {
				if (size.getWidth() * size.getHeight() > chosen.getWidth() * chosen.getHeight()) {
					chosen = size;
				}
			}
			// Second pass: with sizes 640x480, 1280x720 and 1920x1080 and a request of 1000x600,
			// 1280x720 replaces 1920x1080, and 640x480 is too small. A request of 4000x3000
			// matches none, so 1920x1080 stays.
			for (Size size : sizes) {
				if (size.getWidth() >= mWidth && size.getHeight() >= mHeight
						&& size.getWidth() * size.getHeight() < chosen.getWidth() * chosen.getHeight()) {
					chosen = size;
				}
			}
		}
		// The reader holds at most 2 images; acquireNextImage fails once both are held unclosed.
		mImageReader = ImageReader.newInstance(chosen.getWidth(), chosen.getHeight(), ImageFormat.YUV_420_888, 2);
		mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader reader) {
				// Returns null when no image is pending.
				Image image = reader.acquireNextImage();
				if (image == null) {
					return;
				}
				if (mOnPreviewFrame != null) {
					// The listener gets the chosen size, which can differ from mWidth x mHeight.
					// toNv21 copies the pixels, so the image can be closed right after.
					mOnPreviewFrame.invoke(toNv21(image), image.getWidth(), image.getHeight());
				}
				// Returns the buffer to the reader; without this, the reader stalls after two
				// frames.
				image.close();
			}
		}, mHandler);
		try {
			mCameraDevice.createCaptureSession(Collections.singletonList(mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					// The device may have been released while the session was being configured, so
					// the session is closed rather than kept.
					if (mCameraDevice == null) {
						session.close();
						return;
					}
					mCaptureSession = session;
					try {
						CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
						builder.addTarget(mImageReader.getSurface());
						// A repeating preview request aimed only at the reader; with no capture
						// callback, results arrive only as images.
						session.setRepeatingRequest(builder.build(), null, mHandler);
					} catch (CameraAccessException e) {
						Log.e(TAG, "Fail to start the preview", e);
					}
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					Log.e(TAG, "Fail to configure the capture session");
				}
			}, mHandler);
		} catch (CameraAccessException e) {
			Log.e(TAG, "Fail to create the capture session", e);
		}
	}

	@Override
	protected void releaseCamera() {
		// Each part is closed and nulled, so repeated calls are harmless. Clearing mCameraId makes
		// any onOpened still pending close its device.
		if (mCaptureSession != null) {
			mCaptureSession.close();
			mCaptureSession = null;
		}
		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		if (mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
		mCameraId = null;
	}

	/** Y rows, then V and U interleaved at half resolution. */
	private static byte[] toNv21(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// The Y plane is width*height bytes, plus half that again for chroma; 640x480 gives 460800
		// bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer y = planes[0].getBuffer();
		int pos = 0;
		for (int row = 0; row < height; row++) {
			// A row stride can exceed the width, so each row is positioned on its own and only
			// width bytes are copied.
			y.position(row * planes[0].getRowStride());
			y.get(nv21, pos, width);
			pos += width;
		}
		ByteBuffer u = planes[1].getBuffer();
		ByteBuffer v = planes[2].getBuffer();
		// Chroma is sampled at half resolution each way: height/2 rows of width/2 pairs.
		for (int row = 0; row < height / 2; row++) {
			for (int col = 0; col < width / 2; col++) {
				// The index is taken from the U plane's row and pixel strides and read from both
				// the U and V buffers.
				int i = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
				// NV21 order puts V before U in each pair.
				nv21[pos++] = v.get(i);
				nv21[pos++] = u.get(i);
			}
		}
		return nv21;
	}
}
