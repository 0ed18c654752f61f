package com.netease.ntunisdk.base;

/** Stand-in (UniSDK host): told the code of a finished login. */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
