package com.netease.cc.videoedit.ffmpeg;

/**
 * Entry into the ffmpeg library that TrimVideo loads.
 */
public class FFmpegCmd {

    /**
     * Runs an ffprobe command line and returns its JSON output.
     */
    public static native String executeProbeSynchronize(String[] commands);
}
