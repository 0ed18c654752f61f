/*
 * Callback contract for a recorder's lifecycle: start, coded events with JSON parameters, stop,
 * and errors reported with one of the negative codes defined here.
 */
package com.netease.cc.screen_record.codec;

import org.json.JSONObject;

public interface IRecordCallback {
    void onStart();
    void onEvent(int eventCode, JSONObject params);
    void onStop();
    void onError(int errorCode, String errorDesp);

    int ERROR_PERMISSION_REJECT = -1;
    int ERROR_PROJECTION_NULL = -2;
    int ERROR_INVALID_PARAM = -3;
    int ERROR_START_FOR_NOT_INIT = -4;
    int ERROR_STOP_FOR_NOT_START = -5;
    int ERROR_IN_RECORDING = -6;
    int ERROR_PERMISSION_SECURITY = -7;
}
