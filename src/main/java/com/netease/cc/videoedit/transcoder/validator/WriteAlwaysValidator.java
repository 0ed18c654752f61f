package com.netease.cc.videoedit.transcoder.validator;

import com.otaliastudios.transcoder.common.TrackStatus;

/**
 * Always writes so you will get pure transcoded data.
 */
public class WriteAlwaysValidator implements Validator {
    @Override
    public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
        // Ignores both statuses, so the muxer starts even when every track is passed through
        // unchanged.
        return true;
    }
}
