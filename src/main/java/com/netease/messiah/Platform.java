/*
 * Holds the activity that the engine's window calls act on. initialize publishes this object as
 * the static instance and then calls NativeRegisterClass; onDestroy clears it. getInstance is
 * therefore null before initialize and after onDestroy. The static native methods carry light,
 * orientation, view size, unzip, permission and patcher events to the engine.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window and device state for the engine: refresh rate, ambient light, and the static callbacks
 * through which the activity reports orientation, view size, unzips, permissions and the patcher.
 */
public class Platform {
	private static String TAG = "Messiah Platform";
	private static Platform instance;
	private Activity activity;

	public Platform(Activity activity) {
		this.activity = activity;
	}

	public static Platform getInstance() {
		return instance;
	}

	public void initialize() {
		// The instance is set before NativeRegisterClass runs.
		instance = this;
		NativeRegisterClass();
	}

	public void setScreenRefreshRate(float rate) {
		Log.d(TAG, "setScreenRefreshRate " + rate);
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// preferredRefreshRate is a hint in Hz that the system may not honour; the attributes must
		// be set back on the window to apply.
		lp.preferredRefreshRate = rate;
		window.setAttributes(lp);
	}

	public void setIlluminance(float lux) {
		// The lux value is passed straight to native code.
		OnIlluminanceChanged(lux);
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		instance = null;
	}

	public static native void NativeRegisterClass();

	public static native void OnIlluminanceChanged(float lux);

	public static native void SetScreenOrientation(int orientation);

	public static native void OnViewConfigChanged(int width, int height);

	public static native void OnFileUnzipped(String path, boolean success);

	public static native void OnRequestPermissionsResult(String permission, int result);

	public static native void OnPatcherRepair();

	public static native void OnPatcherAlert(int result);
}
