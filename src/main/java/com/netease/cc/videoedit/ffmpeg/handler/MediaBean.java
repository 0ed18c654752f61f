/*
 * Holds one probe's result as two optional parts, which JsonParseTool fills and callers read
 * through getters.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

/**
 * The facts of a probed media file; a track the file lacks is null.
 */
public class MediaBean {
    /**
     * Fields are package-private so that JsonParseTool, in the same package, can fill them while
     * callers elsewhere only read them. Either part may be null.
     */
    VideoBean videoBean;
    AudioBean audioBean;

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public AudioBean getAudioBean() {
        return audioBean;
    }

    public static class VideoBean {
        String videoCodec;
        String profile;
        int level;
        /**
         * Whole frames per second after rounding, e.g. 30 for an r_frame_rate of 30000/1001. It is
         * 0 when the rate was missing or unreadable.
         */
        int frameRate;
        int avgFrameRate;
        int width;
        int height;

        public String getVideoCodec() {
            return videoCodec;
        }

        public String getProfile() {
            return profile;
        }

        public int getLevel() {
            return level;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public int getAvgFrameRate() {
            return avgFrameRate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class AudioBean {
        String audioCodec;
        /**
         * Numbers are 0 and strings are empty when the probe lacked the key.
         */
        int sampleRate;
        int channels;
        String channelLayout;

        public String getAudioCodec() {
            return audioCodec;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        public String getChannelLayout() {
            return channelLayout;
        }
    }
}
