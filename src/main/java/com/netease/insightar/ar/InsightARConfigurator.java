package com.netease.insightar.ar;

/**
 * Use this class to configurate InsightARCamera.
 */
public class InsightARConfigurator {
    /**
     * 0 indicate back camera, 1 indicate front camera
     */
    public int defaultCameraFacing = 0;
    /**
     * request camera preferr video height before openning a specific camera,
     * default value requires a 640x480 video stream
     */
    public int preferVideoHeight = 480;

    /**
     * request camera preferr video ratio before openning a specific camera,
     * default value is 640x480 VideoStream's 1.33333f
     */
    public float requriedVideoRatio = 4.0f / 3.0f;

    /**
     * Left at 0 unless the caller assigns it.
     */
    public int scenecode;

    /**
     * Empty by default; callers are expected to set the paths they need.
     */
    public String configPath = "";

    /**
     * 指定的认知资源文件位置
     */
    public String assetsPath = "";
}
