package com.netease.unisdk.gmbridge5;

/**
 * The GM web page's settings, handed to its activity in the start intent's extras (see
 * GMWebviewActivityEx3) and read by GMWebviewActivity when it builds the page.
 */
public class GmSettings {
    /** An ActivityInfo screen orientation. */
    public static int ORIENTATION = 0;
    /** 1: the page is shown over the game, on a transparent background. */
    public static int THEME_TRANSLUCENT = 0;
    /** 1: the page lays out into the display cutout of the short edges. */
    public static int CUTOUT_MODE_SHORT_EDGES = 0;
    /** Pixels kept free on the left and right for a cutout. */
    public static int CUTOUT_MARGIN = 0;
    /**
     * These fields are plain, unsynchronized statics. GMWebviewActivity reads its settings in
     * onCreate, so they must be set before the page's activity starts.
     */
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static String UNISDK_PERMISSION_TIPS;
    public static String UNISDK_GM_PERMISSION_RECORD_TIPS;
    /** 1: USERAGENT_CHANNEL is appended to the page's user agent. */
    public static int MODIFY_USERAGENT = 0;
    /**
     * Appended after a space; null or empty leaves the user agent unchanged.
     */
    public static String USERAGENT_CHANNEL;
    public static String UNISDK_PERMISSION_TIPS2;
    public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = 0;
    public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = 0;
    public static int GM_WEBVIEW_SINGLE_PROCESS = 0;
}
