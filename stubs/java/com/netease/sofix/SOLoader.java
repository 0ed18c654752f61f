package com.netease.sofix;

import android.util.Log;

/**
 * Stand-in for the engine's native-library loader: there is no native engine here, so loading
 * only records that it was asked.
 */
public class SOLoader {
	public static boolean loaded;

	public static void Load() {
		Log.d("SOLoader", "Load: no native engine library in this build");
		loaded = true;
	}
}
