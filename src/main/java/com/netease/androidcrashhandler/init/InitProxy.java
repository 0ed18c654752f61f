package com.netease.androidcrashhandler.init;

/**
 * Holds where the kit keeps the files it reports (set when hunting starts).
 */
public class InitProxy {
    /**
     * Null until startHuntingCrash sets it; postFile falls back to it for reports that have no
     * folder.
     */
    public static String sUploadFilePath;
}
