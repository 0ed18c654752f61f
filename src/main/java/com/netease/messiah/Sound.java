package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's sound module: registers with the engine, which then drives audio natively.
 */
public class Sound {
	private static Sound instance;
	private Activity activity;

	public Sound(Activity activity) {
		this.activity = activity;
	}

	public static Sound getInstance() {
		return instance;
	}

	public void initialize() {
		// getInstance returns null until this runs.
		instance = this;
		NativeRegisterClass();
	}

	public static native void NativeRegisterClass();
}
