/*
 * Receives a Code value and the raw body bytes, which can be null, once a request ends.
 */
package com.netease.funtap.info.tasks;

public interface TaskCallback {

    void onFinish(int code,byte[] message);
}
