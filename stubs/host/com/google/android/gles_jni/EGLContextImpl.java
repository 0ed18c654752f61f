package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for Android's EGL context binding (see EGLImpl here): a context with no GL, since the
 * host has no GPU driver.
 */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		// Null here, whereas Android's EGLContextImpl returns a GL object.
		return null;
	}
}
