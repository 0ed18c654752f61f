package com.netease.cc.videoedit.transcoder.validator;

import com.otaliastudios.transcoder.common.TrackStatus;

/**
 * starts only when video exists.
 */
public class WriteVideoValidator implements Validator {
    @Override
    public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
        // Only video matters here; audio status never affects the answer.
        switch (videoStatus) {
            case ABSENT:
            case PASS_THROUGH:
                return false;
            default:
                // Any other video status, such as compressing or removing, lets writing start.
                return true;
        }
    }
}
