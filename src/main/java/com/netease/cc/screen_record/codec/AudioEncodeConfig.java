/*
 * Holds fixed audio encoder settings and turns them into a MediaFormat for the encoder to use;
 * toString leaves out the game-voice flag.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaFormat;

import java.util.Objects;

public class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;
    final boolean bUseGameVoice;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate, int channelCount, int profile,boolean bUseGameVoiceAPI) {
        this.codecName = codecName;
        // The mime type is required, so a null throws NullPointerException here rather than later
        // inside toFormat.
        this.mimeType = Objects.requireNonNull(mimeType);
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
        this.bUseGameVoice = bUseGameVoiceAPI;
    }

    /**
     * Builds the format from the mime type, sample rate and channel count, then adds AAC profile
     * and bit rate; codecName and the game-voice flag don't go into it.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{" +
               "codecName='" + codecName + '\'' +
               ", mimeType='" + mimeType + '\'' +
               ", bitRate=" + bitRate +
               ", sampleRate=" + sampleRate +
               ", channelCount=" + channelCount +
               ", profile=" + profile +
               '}';
    }
}
