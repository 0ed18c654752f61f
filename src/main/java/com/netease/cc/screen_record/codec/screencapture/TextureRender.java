/*
 * Draws a texture through a lazily created CCVImageRender and CCVProgram, using the MVP and
 * texture buffers the caller passes. init fills its own vertex and texture buffers once.
 * resetOpenGlData drops the GL objects, so the next render creates new ones.
 */
package com.netease.cc.screen_record.codec.screencapture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRender{
    private CCVImageRender ccRender = null;
    private CCVProgram ccProgram = null;
    private FloatBuffer fbVertex = null;
    private FloatBuffer fbTexture = null;

    private final int privacyBitmapWidth = 0;
    private final int privacyBitmapHeight = 0;
    private int mTargetVideoWidth = 0;
    private int mTargetVideoHeight = 0;

    private float[] vertexArr = null;

    TextureRender() {
    }

    public void init() {
        if (fbVertex == null) {
            // 32 bytes hold eight floats. position(0) below makes later reads start at the first
            // value.
            fbVertex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            fbTexture = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) fbVertex.put(TextureRotationUtil.CUBE)).position(0);
            ((Buffer) fbTexture.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);
        }
    }

    public void setOutputSize(int targetWidth, int targetHeight) {
        this.mTargetVideoWidth = targetWidth;
        this.mTargetVideoHeight = targetHeight;
    }

    /**
     * Uses the caller's buffers rather than those filled by init, and always returns 0.
     */
    public int renderToTexture(int textureID,FloatBuffer mMVPBuffer,FloatBuffer mTextureBuffer) {

        if (ccRender == null) {
            ccRender = new CCVImageRender();
        }
        if (ccProgram == null) {
            ccProgram = new CCVProgram();
        }

            ccRender.RenderWaterMark(
                    textureID,
                    null,
                    ccProgram,
                    mMVPBuffer,
                    mTextureBuffer
            );
        return 0;
    }

    public void resetOpenGlData() {
        if (ccProgram != null) {
            ccProgram.Reset();
            ccProgram = null;
        }
        if (ccRender != null) {
            ccRender.Reset();
            ccRender = null;
        }
        // Nulling the buffers lets a later init fill them again.
        fbVertex = null;
        fbTexture = null;
    }

    public void release() {
        resetOpenGlData();
    }
}
