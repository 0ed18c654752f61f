package com.netease.ntunisdk.base.utils;

/** Stand-in (UniSDK host): hears an HTTP reply (null when none came); true asks for a retry. */
public interface HTTPCallback {
    boolean processResult(String result, String url);
}
