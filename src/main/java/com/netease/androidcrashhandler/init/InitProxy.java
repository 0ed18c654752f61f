package com.netease.androidcrashhandler.init;

/**
 * Holds where the kit keeps the files it reports (set when hunting starts).
 */
public class InitProxy {
    private static InitProxy sInitProxy;
    public static String sUploadFilePath;

    public static InitProxy getInstance() {
        if (sInitProxy == null) {
            sInitProxy = new InitProxy();
        }
        return sInitProxy;
    }
}
