package com.netease.cc.screen_record.codec.screencapture;

/**
 * Quad coordinates in triangle strip order: bottom-left, bottom-right, top-left, top-right.
 */
public class TextureRotationUtil {
    /**
     * The same array object as CCVProgram's, not a copy, so writing an element here changes the
     * vertices CCVProgram uses too.
     */
    public static final float[] CUBE = CCVProgram.CCVideo_Basic_VerticesLocation;
    /**
     * Shares CCVProgram's array, so writing an element changes both.
     */
    public static final float[] TEXTURE_NO_ROTATION = CCVProgram.CCVideo_Basic_TextureCords;
}
