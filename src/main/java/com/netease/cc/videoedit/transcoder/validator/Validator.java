package com.netease.cc.videoedit.transcoder.validator;

import com.otaliastudios.transcoder.common.TrackStatus;

/**
 * To tell whether the muxer is ready for writing data or not.
 * <p>
 * Override this to toggle the readiness in your way.
 */
public interface Validator {

    /**
     * Returns whether the muxer is ready for data or not.
     * The muxer starts only when this returns true.
     *
     * @param videoStatus current video engine status.
     * @param audioStatus current audio engine status.
     * @return true to write samples, false to halt.
     */
    boolean validate(TrackStatus videoStatus, TrackStatus audioStatus);
}
