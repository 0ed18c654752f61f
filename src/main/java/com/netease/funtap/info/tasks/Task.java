/*
 * Describes one HTTP request (method, URL, headers) and the hooks that receive its outcome.
 * NetWorkExecutor reads the request parts and reports back through getCallback.
 */
package com.netease.funtap.info.tasks;

import java.util.Map;

/**
 * Net work task simplify
 */
public interface Task {

    String getUrl();

    Map<String,String> getHeaders();

    String getMethod();

    void onSuccess(byte[] message);

    void onFailed(int code);

    int [] getData();

    TaskCallback getCallback();
}
