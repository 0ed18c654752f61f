/*
 * Settings for one video encode, held in final fields that VideoEncoder and ScreenRecorder read
 * within the package.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaCodecInfo;

import java.util.Objects;

public class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    /**
     * Seconds between key frames, kept as a float because it is passed to
     * MediaFormat.KEY_I_FRAME_INTERVAL.
     */
    final float iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    /**
     * Only mimeType is required; a null codecName or profile level lets the platform choose.
     */
    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, float iframeInterval,
                             String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        // Throws NullPointerException at construction on a null MIME type, since the video format
        // is created from it.
        this.mimeType = Objects.requireNonNull(mimeType);
        this.codecProfileLevel = codecProfileLevel;
    }

    @Override
    public String toString() {
        // The profile level is not part of the string.
        return "VideoEncodeConfig{" +
               "width=" + width +
               ", height=" + height +
               ", bitrate=" + bitrate +
               ", framerate=" + framerate +
               ", iframeInterval=" + iframeInterval +
               ", codecName='" + codecName + '\'' +
               ", mimeType='" + mimeType + '\'' +
               '}';
    }
}
