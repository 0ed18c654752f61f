/*
 * Drives the old android.hardware.Camera API for CameraLoader. setUpCamera opens the first camera
 * facing mFacing and picks a preview size no smaller than mWidth by mHeight. It then sends each
 * preview frame, with its size, to mOnPreviewFrame. releaseCamera detaches the callback and frees
 * the device, and switchCamera flips the facing and reopens only if a camera is open. An error
 * while opening is logged and leaves no camera open.
 */
package com.netease.messiah.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * CameraLoader over android.hardware.Camera (below API 21). Frames come in the preview's default
 * NV21 format.
 */
public class Camera1Loader extends CameraLoader {
	private static final String TAG = "Messiah Camera1Loader";
	private final Activity mActivity;
	private Camera mCamera;
	private int mCameraId;
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	public Camera1Loader(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void switchCamera() {
		// The flip is kept even with no camera open, and the next setUpCamera uses it.
		mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		if (mCamera != null) {
			releaseCamera();
			setUpCamera();
		}
	}

	@Override
	public void setFacingFront(boolean front) {
		// Only records the facing; it takes effect at the next setUpCamera.
		mFacing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	@Override
	public int getCameraOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Reads the camera chosen by the last setUpCamera, which is id 0 before any.
		Camera.getCameraInfo(mCameraId, info);
		int degrees = displayDegrees(mActivity);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// A front sensor at 270 with the display at 90 gives (270+90)%360 = 0; a back sensor
			// at 90 with the display at 90 gives (90-90+360)%360 = 0, where the +360 keeps the
			// result from going negative.
			return (info.orientation + degrees) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	@Override
	public boolean hasMultipleCamera() {
		return Camera.getNumberOfCameras() > 1;
	}

	@Override
	protected void setUpCamera() {
		// Falls back to camera 0 when no camera has the requested facing.
		mCameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == mFacing) {
				mCameraId = id;
				break;
			}
		}
		try {
			mCamera = Camera.open(mCameraId);
			Camera.Parameters parameters = mCamera.getParameters();
			// The smallest supported size that holds the requested one; else the camera's default.
			Camera.Size chosen = null;
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				if (size.width >= mWidth && size.height >= mHeight
						&& (chosen == null || size.width * size.height < chosen.width * chosen.height)) {
					chosen = size;
				}
			}
			if (chosen != null) {
				parameters.setPreviewSize(chosen.width, chosen.height);
				mCamera.setParameters(parameters);
			}
			// Read back after setParameters so frames report the size actually in effect, which is
			// the default when nothing matched.
			final Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					if (mOnPreviewFrame != null) {
						// In NV21 each frame is width*height*3/2 bytes, so an 800x600 frame is
						// 720000 bytes.
						mOnPreviewFrame.invoke(data, previewSize.width, previewSize.height);
					}
				}
			});
			// A preview needs a target surface; nothing draws this one.
			mCamera.setPreviewTexture(new SurfaceTexture(0));
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			// The RuntimeException branch covers Camera.open failing, for example when the camera
			// is busy or permission is missing; the partly opened camera is then released.
			Log.e(TAG, "Fail to open camera " + mCameraId, e);
			releaseCamera();
		}
	}

	@Override
	protected void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopPreview so that no frame is delivered for a
			// camera being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Set to null so that a repeated release, and switchCamera's check, both see no open
			// camera.
			mCamera = null;
		}
	}
}
