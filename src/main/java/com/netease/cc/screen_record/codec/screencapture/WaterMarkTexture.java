/*
 * Places a bitmap watermark as a textured quad over recorded video frames. setBitmap keeps the
 * image and its pixel size, and init supplies the output and render sizes. Each of the two
 * recomputes the quad's four corners in normalized device coordinates once both kinds of size are
 * known. The image reaches the GPU only through initTexture, which updateTexture and getTextureId
 * call. The pending bitmap is then dropped, so a later upload needs a new setBitmap. getRBVertex
 * and getFBTexture hand the corner and texture-coordinate buffers to the drawing code, and
 * resetOpenGlData or release discard the GL texture and buffers.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class WaterMarkTexture {
    /**
     * -1 means no GL texture exists: getTextureId uses it to trigger a lazy upload, and
     * resetOpenGlData uses it to skip deletion.
     */
    private int mTextureId = -1;
    private FloatBuffer mWaterMarkVerticesCoord = null;
    private FloatBuffer mWaterMarkTextureCoord = null;
    /**
     * Image waiting for upload; it is null once initTexture has consumed it or when nothing was
     * set.
     */
    private Bitmap mBitmap = null;

    private int mInputWidth = 0;
    private int mInputHeight = 0;

    private int mTargetVideoWidth = 0;
    private int mTargetVideoHeight = 0;

    private boolean mExternalWaterMark = false;
    /**
     * Requested watermark width in pixels from setBitmap; only a value between 0 and the bitmap
     * width shrinks the quad.
     */
    private int mWaterMarkWidth = 0;

    // 水印需要结合渲染视频区域的大小
    private int mRenderVideoWidth = 0;
    private int mRenderVideoHeight = 0;
    private boolean mWaterMarkInCenterRegion = true;

    public void init(int targetVideoWidth, int targetVideoHeight, int renderVideoWidth, int renderVideoHeight, boolean isWaterMarkInCenterRegion) {
        this.mTargetVideoWidth = targetVideoWidth;
        this.mTargetVideoHeight = targetVideoHeight;

        mRenderVideoWidth = renderVideoWidth;
        mRenderVideoHeight = renderVideoHeight;
        mWaterMarkInCenterRegion = isWaterMarkInCenterRegion;

        if (mWaterMarkVerticesCoord == null) {
            // Direct buffers in native byte order can be handed to OpenGL ES. A buffer is
            // allocated only when missing, so a repeated init keeps the same one.
            mWaterMarkVerticesCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }

        if (mWaterMarkTextureCoord == null) {
            mWaterMarkTextureCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            ((Buffer) mWaterMarkTextureCoord.put(CCVProgram.CCVideo_VerticalFlip_TextureCords)).position(0);
        }

        // Covers setBitmap having been called before init: the corners are computed now that both
        // kinds of size are known.
        if (mInputWidth > 0 && mInputHeight > 0) {
            updateVertexArr(mInputWidth, mInputHeight);
        }
    }

    /**
     * Fills mWaterMarkVerticesCoord with the quad for an image of inputWidth by inputHeight
     * pixels. If any target size, render size or input size is not positive, nothing is written
     * and the previous corners stay.
     */
    private void updateVertexArr(int inputWidth, int inputHeight) {
        boolean waterMarkEnable = false;
        if (mRenderVideoHeight > 0 && mRenderVideoWidth > 0 && mTargetVideoHeight > 0 && mTargetVideoWidth > 0) {
            waterMarkEnable = true;
        }
        if (waterMarkEnable && inputWidth > 0 && inputHeight > 0) {
            float widthRatio = 1.0f;
            // Example: a bitmap 400 wide with mWaterMarkWidth 200 gives widthRatio 0.5. The same
            // ratio scales the height too, so the aspect ratio holds.
            if (mWaterMarkWidth > 0 && mWaterMarkWidth < inputWidth) {
                widthRatio = mWaterMarkWidth * 1.0f / inputWidth;
            }

            float pixelCoordPerPixelWidth;
            float pixelCoordPerPixelHeight;
            // Either branch yields 2/targetWidth per horizontal pixel and 2/targetHeight per
            // vertical pixel, so one bitmap pixel covers one output pixel; for 1280x720 that is
            // 0.0015625 and about 0.00278.
            if (mTargetVideoWidth > mTargetVideoHeight) {
                pixelCoordPerPixelHeight = 2.0f / mTargetVideoHeight;
                pixelCoordPerPixelWidth = (pixelCoordPerPixelHeight * mTargetVideoHeight) / mTargetVideoWidth;
            } else {
                pixelCoordPerPixelWidth = 2.0f / mTargetVideoWidth;
                pixelCoordPerPixelHeight = (pixelCoordPerPixelWidth * mTargetVideoWidth) / mTargetVideoHeight;
            }

            if (mWaterMarkInCenterRegion) {
                // 按渲染区域缩放坐标单位
                float modifyFactor;
                // Example: a 1280x720 target with a 960x720 render region gives 0.75, shrinking
                // the watermark to the rendered picture's scale; otherwise the height ratio is
                // used.
                if (mTargetVideoWidth > mRenderVideoWidth) {
                    modifyFactor = mRenderVideoWidth * 1.0f / mTargetVideoWidth;
                } else {
                    modifyFactor = mRenderVideoHeight * 1.0f / mTargetVideoHeight;
                }

                pixelCoordPerPixelWidth *= modifyFactor;
                pixelCoordPerPixelHeight *= modifyFactor;
            }

            float width = inputWidth * pixelCoordPerPixelWidth;
            float height = inputHeight * pixelCoordPerPixelHeight;

            // 1.0 is the frame edge. When the rendered picture is shorter or narrower than the
            // target, that edge moves inward to the picture's border, e.g. 960/1280 = 0.75.
            float originOffsetPercentageBottom = 1.0f;
            float originOffsetPercentageRight = 1.0f;
            if (mWaterMarkInCenterRegion) {
                if (mTargetVideoHeight > mRenderVideoHeight) {
                    //垂直拉伸，调整水印底部距离边框坐标
                    originOffsetPercentageBottom = (mRenderVideoHeight * 1.0f / mTargetVideoHeight);
                } else if (mTargetVideoWidth > mRenderVideoWidth) {
                    //水平拉伸，调整水印右边距离边框坐标
                    originOffsetPercentageRight = (mRenderVideoWidth * 1.0f / mTargetVideoWidth);
                }
            }

            float offsetX;
            float offsetY;
            if (!this.mExternalWaterMark) {
                // Internal watermark: the corner sits 50 scaled pixels in from both edges, offset
                // by the unscaled width and height.
                offsetX = originOffsetPercentageRight - pixelCoordPerPixelWidth * 50 - width;
                offsetY = originOffsetPercentageBottom - pixelCoordPerPixelHeight * 50 - height;
            } else {
                // External watermark: the right side is flush with the edge using the scaled
                // width, and the quad starts 25 scaled pixels from the opposite, negative edge.
                offsetX = originOffsetPercentageRight - width * widthRatio;
                offsetY = -1 * originOffsetPercentageBottom + pixelCoordPerPixelHeight * 25;
            }
            // 顶点顺序: 左下、右下、左上、右上
            float[] buffer = new float[8];
            // Indices 0 and 4 hold the near x, 1 and 3 the near y, 2 and 6 the far x, and 5 and 7
            // the far y, matching the corner order above.
            buffer[0] = buffer[4] = offsetX;
            buffer[1] = buffer[3] = offsetY;
            buffer[2] = buffer[6] = width * widthRatio + offsetX;
            buffer[5] = buffer[7] = height * widthRatio + offsetY;

            // The buffers are null here after resetOpenGlData, so they are recreated before the
            // write.
            if (mWaterMarkVerticesCoord == null) {
                mWaterMarkVerticesCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
            }
            if (mWaterMarkTextureCoord == null) {
                mWaterMarkTextureCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                ((Buffer) mWaterMarkTextureCoord.put(CCVProgram.CCVideo_VerticalFlip_TextureCords)).position(0);
            }
            ((Buffer) mWaterMarkVerticesCoord.put(buffer)).position(0);
        }
    }

    public void initTexture() {
        if (mBitmap != null) {
            // Must run with the GL context current, like the GLES20 call in resetOpenGlData; the
            // returned id is what later draws use.
            mTextureId = GlUtil.loadTexture(mBitmap, mTextureId, true);
            // Dropping the reference makes the upload happen once per setBitmap.
            mBitmap = null;
        }
    }

    /**
     * Returns -1 if no bitmap has been uploaded yet.
     */
    public int updateTexture() {
        initTexture();
        updateVertexArr(mInputWidth, mInputHeight);
        return mTextureId;
    }

    public FloatBuffer getRBVertex() {
        return mWaterMarkVerticesCoord;
    }

    public int getTextureId() {
        // 纹理尚未创建时先加载
        if (mTextureId == -1) {
            updateTexture();
        }
        return mTextureId;
    }

    public FloatBuffer getFBTexture() {
        return mWaterMarkTextureCoord;
    }

    public void setExternalWaterMark(boolean isExternal) {
        this.mExternalWaterMark = isExternal;
    }

    public void setBitmap(Bitmap bitmap, int width) {
        if (bitmap != null) {
            // The size is read from the stored bitmap. A null argument returns early and keeps the
            // previous image and width.
            this.mBitmap = Bitmap.createBitmap(bitmap);
            mInputWidth = mBitmap.getWidth();
            mInputHeight = mBitmap.getHeight();
            mWaterMarkWidth = width;
        } else {
            return;
        }

        if (mInputWidth > 0 && mInputHeight > 0) {
            updateVertexArr(mInputWidth, mInputHeight);
        }
    }

    /**
     * Needs the GL context. Because the bitmap was already consumed, a new setBitmap is needed
     * before getTextureId can return a texture again, and getRBVertex returns null until init or a
     * vertex update runs.
     */
    public void resetOpenGlData() {
        if (mTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
        mWaterMarkVerticesCoord = null;
        mWaterMarkTextureCoord = null;
    }

    public void release() {
        if (mBitmap != null) {
            // The isRecycled check avoids recycling a bitmap that was already freed.
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
        resetOpenGlData();
    }
}
