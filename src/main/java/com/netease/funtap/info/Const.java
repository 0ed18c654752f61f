/*
 * Shared static settings, all non-final: the service base address, two 15000 timeouts, log tag, OS
 * name and version.
 */
package com.netease.funtap.info;

public class Const {

    public static String domain = "https://cp.profile-service.example";

    public static int CONNECT_TIME_OUT = 15 * 1000;

    public static int READ_TIME_OUT = 15 * 1000;

    public static String TAG = "FUNTAP_INFO";

    public static String OS = "android";

    public static int VERSION = 1;

}
