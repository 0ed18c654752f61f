package com.netease.cc.screen_record.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.netease.cc.screen_record.codec.encoder.FrameListener;
import com.netease.cc.screen_record.codec.screencapture.EglContextWrapper;

/**
 * Surface-input video encoder. ScreenRecorderMgr calls it on its GL thread: startEncode makes the
 * codec's input surface current, the manager draws each frame into it, and frameAvailable swaps
 * the frame into the codec and drains the output.
 */
public class VideoEncoder extends BaseEncoder implements FrameListener {
    private static final String TAG = "VideoEncoder";
    private final VideoEncodeConfig mConfig;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private float mIFrameInterval;
    private Surface mSurface;
    private EglContextWrapper mEgl;
    private Exception mError;

    VideoEncoder(VideoEncodeConfig config) {
        super(config.codecName);
        this.mConfig = config;
    }

    /**
     * Size, frame rate and key frame interval come from the manager, which fitted them to the
     * screen; the bit rate is the configured one (the manager's vbr is its own fixed default).
     */
    @Override
    protected MediaFormat createMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mConfig.mimeType, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        if (mConfig.codecProfileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, mConfig.codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, mConfig.codecProfileLevel.level);
        }
        return format;
    }

    @Override
    protected void onConfigured(MediaCodec codec) {
        // MediaCodec allows an input surface only between configure and start.
        mSurface = codec.createInputSurface();
    }

    @Override
    public void startEncode() {
        // This encoder always owns the surface, so the manager takes the other start.
    }

    @Override
    public boolean startEncode(int width, int height, int fps, int vbr, float iFrameInterval) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mIFrameInterval = iFrameInterval;
        try {
            // prepare must come first, because the window surface below is made on the surface it
            // creates.
            prepare();
            mEgl = new EglContextWrapper(width, height);
            // An encoder surface needs a recordable EGL config.
            mEgl.eglSetup(null, EglContextWrapper.FLAG_RECORDABLE);
            mEgl.createWindowSurface(mSurface);
            // Made current on the GL thread, so the manager's draws land in the codec's surface.
            mEgl.makeCurrent();
        } catch (Exception e) {
            Log.e(TAG, "start " + e);
            // Returning false makes the manager stop the live.
            return false;
        }
        mCallback.onStart(this);
        return true;
    }

    @Override
    public void frameAvailable(int textureId, float[] texMatrix) {
        // Frames are stamped from System.nanoTime, the same clock the audio side stamps from,
        // which keeps the two tracks aligned.
        mEgl.setPresentationTime(System.nanoTime());
        mEgl.swapBuffers();
        drain();
    }

    @Override
    public void stopEncode() {
        if (mEncoder != null) {
            try {
                // Surface input ends with this signal instead of a flagged input buffer. The drain
                // then flushes the remaining output.
                mEncoder.signalEndOfInputStream();
                drain();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop " + e);
            }
        }
        // Only the codec is released here. The EGL context and surface stay until release().
        super.release();
        mCallback.onStop(this, mError);
    }

    @Override
    public void release() {
        super.release();
        if (mEgl != null) {
            mEgl.release();
            mEgl = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void onError(Exception e) {
        // The error is only stored. The recorder receives it when stopEncode reports the stop.
        mError = e;
    }
}
