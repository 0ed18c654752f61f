/*
 * Adapts an AudioEncodeConfig to BaseEncoder by passing up the codec name and supplying the format
 * built from the config.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {
    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        this.mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}
