/*
 * Owns one EGL display, context and surface. The call order is: eglSetup to get the display,
 * config and context; then createWindowSurface or createOffscreenSurface; then makeCurrent. After
 * that, each frame goes out with setPresentationTime and swapBuffers. release destroys everything
 * and resets the handles, so a second release does nothing.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL 2 context with one surface, either offscreen or on a window such as an encoder's input
 * surface.
 */
public class EglContextWrapper {
    /** The config must be able to feed a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;
    /**
     * The EGL attribute key for the Android recordable extension, requested with the value 1.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mConfig;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    /**
     * The size belongs to the surfaces, which are sized when created.
     */
    public EglContextWrapper(int width, int height) {
    }

    public void eglSetup(EGLContext sharedContext, int flags) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor EGL versions into the two slots of the array.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // When the recordable flag is absent, that slot becomes EGL_NONE, which ends the list
        // early, so the 1 after it is never read.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken; zero matches is treated as a failure.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        mConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // A shared context is optional; without one the context stands alone.
        mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
    }

    public void createOffscreenSurface(int width, int height) {
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        mSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, attribs, 0);
    }

    public void createWindowSurface(Object surface) {
        // The surface object can be, for example, an encoder's input Surface; frames swapped into
        // it become encoder input.
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void setPresentationTime(long nsecs) {
        // Stamps the next swapped frame, in nanoseconds; a video encoder uses it as the frame
        // time.
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nsecs);
    }

    public boolean swapBuffers() {
        // Failure is reported by returning false rather than by an exception.
        return EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    public void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from the thread before the surface and the context are
            // destroyed.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
            }
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        // The handles are reset even when the display was never set up, so release is safe to
        // repeat.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
    }
}
