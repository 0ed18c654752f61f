package com.netease.messiah;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * System services for the engine: the game's audio focus, taken on resume and given up on pause,
 * and the window focus that may bring it back.
 */
public class SystemInterface implements AudioManager.OnAudioFocusChangeListener {
	private static String TAG = "Messiah SystemInterface";
	private static SystemInterface instance;
	private Activity activity;
	private Platform platform;
	private boolean audioFocus = false;

	public SystemInterface(Activity activity, Platform platform) {
		this.activity = activity;
		this.platform = platform;
	}

	public static SystemInterface getInstance() {
		return instance;
	}

	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}

	private AudioManager audioManager() {
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public void requestAudioFocus() {
		// A stream-based request. A denied or delayed grant counts as not holding focus.
		int result = audioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		audioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		Log.d(TAG, "requestAudioFocus " + audioFocus);
	}

	public void abandonAudioFocus() {
		// Cleared at once, without waiting for a callback.
		audioManager().abandonAudioFocus(this);
		audioFocus = false;
		Log.d(TAG, "abandonAudioFocus");
	}

	public boolean getAudioFocusState() {
		return audioFocus;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.d(TAG, "onAudioFocusChange " + focusChange);
		// A transient loss, ducking or a full loss clears the flag; only a full gain sets it.
		audioFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
	}

	/**
	 * Focus lost to another app is taken back when the game's window gets the focus again.
	 */
	public void customOnWindowFocusChanged(boolean hasFocus) {
		// Asks only when focus is not held, so repeated window focus events do not request again.
		if (hasFocus && !audioFocus) {
			requestAudioFocus();
		}
	}

	public static native void NativeRegisterClass();
}
