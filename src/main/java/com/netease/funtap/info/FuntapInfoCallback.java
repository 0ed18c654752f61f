/*
 * Result callback with three status codes: registered, unregistered, failed.
 */
package com.netease.funtap.info;

public interface FuntapInfoCallback {
    int STATUS_HAS_REGISTER = 1;

    int STATUS_UNREGISTER = 0;

    int STATUS_REGISTER_FAILED = 999;

    void onFinish(int status, String rawStr);
}
