/*
 * Transfer outcomes returned by NetWorkExecutor.connect: readable response, HTTP error status, or
 * I/O failure.
 */
package com.netease.funtap.info.tasks;

public class Code{

    public static int ERROR = 999;
    public static int FAILED = 0;
    public static int SUCCESS = 1;
}
