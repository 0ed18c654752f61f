package com.netease.ntunisdk.base;

/** Stand-in (UniSDK host): told the result of a share. */
public interface OnShareListener {
    void onShareFinished(boolean isSuccess);
}
