package com.netease.cc.screen_record.codec;

public class Constants {
    // 封面结果回调事件
    public static int            EVENT_COVER_RESULT = 201;

    // EVENT_COVER_RESULT 回调的 json 的封面图的 key
    public static final String   KEY_COVER_IMAGE = "cover_image";       // 封面图
    public static final String   KEY_COVER_PATH = "path";               // 路径
    public static final String   KEY_COVER_IMG_MODE = "mode";           // png or jpg
    public static final String   KEY_COVER_SCALE    = "scale";

    // 封面图的模式
    public static final int    COVER_IMAGE_PNG = 0x00;                  // 0
    public static final int    COVER_IMAGE_JPG = 0x01;
}
