package com.netease.cc.videoedit.transcoder.validator;

import com.otaliastudios.transcoder.common.TrackStatus;

/**
 * The default validator.
 */
public class DefaultValidator implements Validator {
    @Override
    public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
        // True if either track is being compressed or removed; when both are absent or passed
        // through, the muxer never starts.
        return videoStatus == TrackStatus.COMPRESSING
                || audioStatus == TrackStatus.COMPRESSING
                || videoStatus == TrackStatus.REMOVING
                || audioStatus == TrackStatus.REMOVING;
    }
}
