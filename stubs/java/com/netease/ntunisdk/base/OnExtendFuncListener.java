package com.netease.ntunisdk.base;

/** Stand-in (UniSDK host): hears what the channels answer through extendFuncCall. */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String result);
}
