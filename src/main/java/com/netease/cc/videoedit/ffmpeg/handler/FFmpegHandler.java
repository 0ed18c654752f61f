package com.netease.cc.videoedit.ffmpeg.handler;

import android.os.Handler;

/**
 * Holds the handler that ffmpeg results are posted to.
 */
public class FFmpegHandler {
    private Handler mHandler;

    public FFmpegHandler(Handler handler) {
        // Kept as given; null is not checked.
        mHandler = handler;
    }
}
