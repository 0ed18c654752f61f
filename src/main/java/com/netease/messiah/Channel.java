/*
 * Forwards the game activity's startup and lifecycle to the SdkMgr host. preinitialize hands the
 * activity to SdkMgr.init, then initialize and defaultOnCreate call ntConfig and ntInit. Each
 * lifecycle method loops over every SdkBase from SdkMgr.all() and calls its matching sdkOn method.
 * onDestroy also calls exit on each one.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The game's bridge to the UniSDK host: creates, configures and inits the host for the game
 * activity and hands it the activity's lifecycle.
 */
public class Channel {

	private final String TAG = "Messiah Channel";
	private Activity m_activity;

	public Channel(Activity activity) {
		m_activity = activity;
	}

	public void preinitialize() {
		SdkMgr.init(m_activity);
	}

	public void initialize() {
		SdkMgr.ntConfig();
	}

	public void defaultOnCreate() {
		SdkMgr.ntInit(new OnFinishInitListener() {
			@Override
			public void finishInit(int code) {
				// The completion code is only logged; nothing here waits for init to finish.
				Log.d(TAG, "UniSDK init finished: " + code);
			}
		});
	}

	public void onStart() {
		// Each registered SdkBase is called in the order SdkMgr.all() yields them.
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnStart();
	}

	public void onRestart() {
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnRestart();
	}

	public void onResume() {
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnResume();
	}

	public void OnPause() {
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnPause();
	}

	public void onStop() {
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnStop();
	}

	public void onDestroy() {
		// Each sdk is destroyed and then exited before the next one is touched.
		for (SdkBase sdk : SdkMgr.all()) {
			sdk.sdkOnDestroy();
			sdk.exit();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every sdk receives every result, whatever its request code.
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnActivityResult(requestCode, resultCode, data);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnWindowFocusChanged(hasFocus);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every sdk receives every permission result unchanged.
		for (SdkBase sdk : SdkMgr.all())
			sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// No channel of the host handles these.
	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onBackPressed() {
	}

	// There is no advertising service here.
	public String getAdvertisingId() {
		// Callers always get an empty string, never null.
		return "";
	}
}
