package com.netease.messiah.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Opens a camera, previews at a requested size and hands every preview frame (NV21 bytes, width,
 * height) to the listener. The back camera is used until setFacingFront or switchCamera changes it;
 * building a loader opens nothing.
 */
public abstract class CameraLoader {
	/**
	 * When null, frames are dropped without being converted.
	 */
	protected Function3<byte[], Integer, Integer, Unit> mOnPreviewFrame;

	public void setOnPreviewFrameListener(Function3<byte[], Integer, Integer, Unit> listener) {
		mOnPreviewFrame = listener;
	}

	/**
	 * Set by onResume before setUpCamera reads them.
	 */
	protected int mWidth;
	protected int mHeight;

	/** Opens the chosen camera and starts the preview near width x height. */
	public void onResume(int width, int height) {
		mWidth = width;
		mHeight = height;
		// Releasing first means a resume without a pause leaves no earlier camera open, and
		// setUpCamera starts with no camera id.
		releaseCamera();
		setUpCamera();
	}

	/** Stops the preview and closes the camera. */
	public void onPause() {
		releaseCamera();
	}

	protected abstract void setUpCamera();

	protected abstract void releaseCamera();

	/** Turns to the other camera, reopening it when one is open. */
	public abstract void switchCamera();

	/** Chooses the camera the next onResume opens. */
	public abstract void setFacingFront(boolean front);

	/** Degrees the frames must be turned clockwise to stand upright on the screen. */
	public abstract int getCameraOrientation();

	public abstract boolean hasMultipleCamera();

	static int displayDegrees(android.app.Activity activity) {
		// getRotation gives 0 to 3 for ROTATION_0 to ROTATION_270, so ROTATION_270 gives 3 * 90 =
		// 270.
		return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
	}
}
