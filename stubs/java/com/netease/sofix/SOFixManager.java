package com.netease.sofix;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the engine's native-library repair service (SO fix): the real one checks and
 * repairs the game's native libraries before they load. Here it only records what it was asked.
 */
public class SOFixManager {
	private static final String TAG = "SOFixManager";
	private final Context context;
	public String appFileDirectory;
	public String filesDirectory;
	public boolean fixed;
	public boolean cleaned;

	public SOFixManager(Context context) {
		this.context = context;
	}

	public void initStorageStatus(String appFileDirectory, String filesDirectory) {
		Log.d(TAG, "initStorageStatus " + appFileDirectory + " " + filesDirectory);
		this.appFileDirectory = appFileDirectory;
		this.filesDirectory = filesDirectory;
	}

	public void soFix() {
		Log.d(TAG, "soFix: nothing to repair");
		fixed = true;
	}

	public void doClean() {
		Log.d(TAG, "doClean");
		cleaned = true;
	}
}
