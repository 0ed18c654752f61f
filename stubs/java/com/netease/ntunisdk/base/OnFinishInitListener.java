package com.netease.ntunisdk.base;

/** Stand-in (UniSDK host): told when a channel finished its init, with its code. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
