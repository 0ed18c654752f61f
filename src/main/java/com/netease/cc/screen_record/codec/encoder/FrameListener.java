package com.netease.cc.screen_record.codec.encoder;

/**
 * Receives the frames that ScreenRecorderMgr renders on its GL thread; every call is made on that
 * thread.
 */
public interface FrameListener {
    /**
     * Start for a listener that renders from the manager's own FBO texture.
     */
    void startEncode();

    /**
     * Start for a listener that owns the EGL surface the manager draws into; false stops the live.
     */
    boolean startEncode(int width, int height, int fps, int vbr, float iFrameInterval);

    /**
     * For a listener that owns the surface, the frame is already drawn into it when this runs.
     */
    void frameAvailable(int textureId, float[] texMatrix);

    void stopEncode();

    void release();

    void onError(Exception e);
}
