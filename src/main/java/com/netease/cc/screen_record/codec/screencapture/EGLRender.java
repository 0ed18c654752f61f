/*
 * Turns frames written into a SurfaceTexture into an output image: the frame is latched into an
 * external OES texture, passed through ScreenFBO with or without a LUT, then up to two watermark
 * textures are drawn on top with TextureRender. Calls go constructor, init on the GL thread, then
 * updateImage per frame, which latches with awaitNewImage and draws with drawImage.
 * resetOpenGLData frees GL objects so init can rebuild them, and release frees them for good.
 * onFrameAvailable and awaitNewImage share mFrameAvailable under the instance lock. A cover
 * request set with setCoverObj is served in checkCapture, which grabs a frame every tenth draw and
 * reports through CoverCallback.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.util.Locale;

import org.json.JSONObject;

public class EGLRender implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "EncodeDecodeSurface";

    private int mRenderWidth;
    private int mRenderHeight;
    private int mScreenTextureId = -1;
    private SurfaceTexture mScreenTexture = null;
    private ScreenFBO mScreenFBO = null;
    private Surface decodeSurface  = null;

    private int mInputWidth = 0;
    private int mInputHeight = 0;
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    /**
     * Starts true so the first updateImage draws even before any frame callback has arrived.
     */
    private boolean mFrameAvailable = true;
    private boolean mbModeChange = false;

    private WaterMarkTexture mWaterMarkTexture = null;
    private WaterMarkTexture mExternalWaterMarkTexture = null;//外部水印
    //水印，混合绘制模式
    private TextureRender    mTextureRender = null;

    private boolean mbCaptureScreen = true;
    private boolean mbRender2FBO    = false;

    private boolean mHasWaterMark = false;//是否有水印
    private boolean mHasExternalWaterMark = false;//是否有外部水印

    public interface CoverCallback {
        void onCoverResult(String coverPath);
    }

    private JSONObject coverObj = null;
    private CoverCallback coverCb = null;
    /**
     * maxRetryCover counts the capture attempts left; nextCaptureFrame counts drawn frames down to
     * the next attempt.
     */
    private int maxRetryCover = 10;
    private int nextCaptureFrame = 10;

    /**
     * -1 until updateLutTexture uploads a LUT bitmap.
     */
    private int mLutTextureId = -1;
    private Bitmap mLutBitmap = null;
    private Boolean mIsLut = false;
    private float mLutLevel = 1.0f;

    public EGLRender(int outPutWidth, int outPutHeight){
        mOutputWidth = outPutWidth;
        mOutputHeight = outPutHeight;
        mTextureRender = new TextureRender();
        mScreenFBO = new ScreenFBO(outPutWidth,outPutHeight);
        mWaterMarkTexture = new WaterMarkTexture();
        mExternalWaterMarkTexture = new WaterMarkTexture();//外部水印
    }

    /**
     * Texture, SurfaceTexture, Surface and watermarks are made only when absent, so calling this
     * again after resetOpenGLData rebuilds only what was released.
     */
    public void init(boolean bCaptureScreen, int width, int height, int renderWidth,int renderHeight,
                     boolean render2FBO,  boolean isLut){
        if(mScreenTextureId == -1){
            mScreenTextureId = GlUtil.getExternalOESTextureID();
        }
        if(mScreenTexture == null){
            mScreenTexture = new SurfaceTexture(mScreenTextureId);
        }

        // Sets the size of the buffers the producer writes into the Surface, so width and height
        // must be the capture size.
        mScreenTexture.setDefaultBufferSize(width, height);
        mScreenTexture.setOnFrameAvailableListener(this);

        if(decodeSurface == null){
            decodeSurface = new Surface(mScreenTexture);
        }

        mbRender2FBO = render2FBO;
        mbCaptureScreen = bCaptureScreen;
        // lut
        mIsLut = isLut;

        // prepare scale program and scale fbo
        mScreenFBO.init(render2FBO, isLut);

        mTextureRender.init();

        if(mWaterMarkTexture == null){
            mWaterMarkTexture = new WaterMarkTexture();
        }
        if(mExternalWaterMarkTexture == null){//外部水印
            mExternalWaterMarkTexture = new WaterMarkTexture();
        }
        // Both watermarks are laid out against the output size and the render size given to this
        // call.
        mWaterMarkTexture.init(mOutputWidth, mOutputHeight, renderWidth,renderHeight, true);
        mExternalWaterMarkTexture.init(mOutputWidth, mOutputHeight, renderWidth,renderHeight, true);
    }
    /**
     * Unlike release, this also nulls both watermark textures; init makes them again.
     */
    public void resetOpenGLData(){

        if(mScreenFBO != null){
            mScreenFBO.resetOpenGLData();
        }
        if(mTextureRender != null){
            mTextureRender.resetOpenGlData();
        }

        if(decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
        if(mScreenTexture != null){
            mScreenTexture.release();
            mScreenTexture = null;
        }

        if(mWaterMarkTexture != null){
            mWaterMarkTexture.release();
            mWaterMarkTexture = null;
        }
        if(mExternalWaterMarkTexture != null){//外部水印
            mExternalWaterMarkTexture.release();
            mExternalWaterMarkTexture = null;
        }
        // The OES texture is deleted only after the SurfaceTexture and Surface that fed it are
        // released.
        if(mScreenTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mScreenTextureId}, 0);
            mScreenTextureId = -1;
        }
    }

    public Surface getDecodeSurface() {
        return decodeSurface;
    }

    public boolean awaitNewImage() {
        boolean bResult = false;
        try{
            // The flag is set by onFrameAvailable on another thread; it is taken before the frame
            // is latched, so a callback arriving later keeps its signal for the next call.
            synchronized (this) {
                if (mFrameAvailable){
                    mFrameAvailable = false;
                    bResult =  true;
                }
            }
            // Latches on every call, even when the flag was false. Exceptions, including the
            // NullPointerException after release, are only printed, and the result reflects the
            // flag alone.
            mScreenTexture.updateTexImage();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return bResult;
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
         mFrameAvailable = true;
    }

    public void onInputSizeChange(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        mScreenFBO.setInputSize(mInputWidth,mInputHeight);
    }

    public void onOutputSizeChange(int outputWidth,int outputHeight, int  renderWidth, int renderHeight) {
        mOutputWidth  = outputWidth;
        mOutputHeight = outputHeight;

        mRenderHeight = renderHeight;
        mRenderWidth = renderWidth;

        mScreenFBO.setOutputSize(outputWidth, outputHeight);
        mTextureRender.setOutputSize(mOutputWidth, mOutputHeight);
    }

    public void drawImage()
    {
        // When not capturing the screen, nothing is drawn at all.
        if (mbCaptureScreen) {
            if (mScreenFBO != null) {
                // 不使用lut
                if (!mIsLut) {
                    mScreenFBO.renderToTexture(mScreenTextureId, mbRender2FBO);
                } else {
                    // Uploads a pending LUT bitmap before the pass that samples it.
                    updateLutTexture();
                    mScreenFBO.renderToTexture(mScreenTextureId, mLutTextureId, mLutLevel, mbRender2FBO);
                }

                // Runs after the screen pass and before either watermark is drawn in this method.
                checkCapture();

                // Draw watermark and export
                if (mWaterMarkTexture != null) {
                    // The built-in watermark is updated every frame, but it is drawn only once a
                    // bitmap has set mHasWaterMark.
                    mWaterMarkTexture.updateTexture();
                }
                if ( mExternalWaterMarkTexture != null && mHasExternalWaterMark) {//外部水印
                    mExternalWaterMarkTexture.updateTexture();
                }

                // The built-in watermark is drawn first and the external one after it, so the
                // external one ends up above it where they overlap.
                if(mTextureRender != null && mWaterMarkTexture != null && mHasWaterMark ) {
                    mTextureRender.renderToTexture(mWaterMarkTexture.getTextureId(),
                            mWaterMarkTexture.getRBVertex(), mWaterMarkTexture.getFBTexture());
                }

                if(mTextureRender != null  && mExternalWaterMarkTexture != null && mHasExternalWaterMark) {
                    mTextureRender.renderToTexture(mExternalWaterMarkTexture.getTextureId(),
                            mExternalWaterMarkTexture.getRBVertex(), mExternalWaterMarkTexture.getFBTexture());
                }
            }
        }
    }

    public void updateImage()
    {
        // In FBO mode a call with no new frame and no mode change draws nothing; in direct mode
        // every call draws.
        boolean bChange  = awaitNewImage();
        if(mbRender2FBO){
            if(bChange ||  mbModeChange) {
                drawImage();
                mbModeChange = false;
            }
        }else{
            drawImage();
        }
    }

    private void notifySucCover(Bitmap bmp) {
        // A missing or 0 "mode" saves PNG, and any other value such as 1 saves JPEG. On a failed
        // save coverObj is kept, so later attempts can retry while attempts remain.
        String filePath = coverObj.optString("path");
        String ext = coverObj.optInt("mode", 0) == 0 ? "png" : "jpg";
        Bitmap.CompressFormat fmt = ext.equals("png") ?
                Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        if (InnerUtils.saveBmpToFile(bmp, filePath, fmt)) {
            if (coverCb != null) {
                coverCb.onCoverResult(filePath);
            }
            coverObj = null;
        } else {
            if (coverCb != null) {
                Log.e("[CCR]", String.format(Locale.US, "[CCR] fail to save file"));
                coverCb.onCoverResult(null);
            }
        }
    }

    private void checkCapture() {
        // With the starting values, the first attempt comes on the tenth drawn frame and then
        // every ten frames, so ten attempts span 100 frames. A null or black bitmap is retried,
        // except on the last attempt, where a non-null black bitmap is still saved.
        if (coverObj != null && maxRetryCover > 0) {
            // A request without "path" fails at once with a null result and uses no attempt.
            if (!coverObj.has("path")) {
                if (coverCb != null) {
                    coverCb.onCoverResult(null);
                }
                coverObj = null;
                return;
            }

            if (--nextCaptureFrame != 0) {
                return;
            }
            nextCaptureFrame = 10;
            --maxRetryCover;
            // "scale" defaults to 1.0 when absent.
            Bitmap bmp = mScreenFBO.captureFrame((float)coverObj.optDouble("scale", 1.0));
            if (bmp == null || InnerUtils.blackBmpCheck(bmp)) {
                Log.e("[CCR]", String.format(Locale.US, "[CCR] invalid bmp(null?%b)", bmp == null));
                if (maxRetryCover == 0 && bmp != null) {
                    notifySucCover(bmp);
                }
            } else {
                notifySucCover(bmp);
            }

            // The bitmap is recycled here after saving, so callbacks only ever get the file path.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        // Reports timeout after the last attempt if no save succeeded. It also fails on its first
        // frame any request made after the attempts are used up, because nothing here refills
        // maxRetryCover.
        if (maxRetryCover == 0 && coverObj != null) {
            Log.e("[CCR]", String.format(Locale.US,"[CCR] capture fail and timeout(%s)", coverObj.toString()));
            coverObj = null;
            if (coverCb != null) {
                coverCb.onCoverResult(null);
            }
        }
    }

    public int getTextureId() {
        return mScreenFBO.getTextureId();
    }

    public void setRecordRect(RectF recordRect) {
        mScreenFBO.setRecordRect(recordRect);
    }

    public void release(){

        // Here the texture is deleted before the SurfaceTexture is released; the listener is
        // cleared first so no frame callback arrives afterwards.
        if(mScreenTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mScreenTextureId}, 0);
            mScreenTextureId = -1;
        }
        if(mScreenTexture != null){
            mScreenTexture.setOnFrameAvailableListener(null);
            mScreenTexture.release();
            mScreenTexture = null;
        }

        if(mScreenFBO != null){
            mScreenFBO.release();
            mScreenFBO = null;
        }
        if(mTextureRender != null){
            mTextureRender.release();
            mTextureRender = null;
        }

        if(decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
    }

    /**
     * Ignored while the texture is absent, for example between resetOpenGLData and init, and
     * mHasWaterMark is then left as it was.
     */
    public void setWaterMarkBitmap(Bitmap bitmap, int width) {

        if(mWaterMarkTexture != null) {
            mWaterMarkTexture.setBitmap(bitmap,width);
            mHasWaterMark = true;
        }
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width) { //外部水印
        if(mExternalWaterMarkTexture!= null){
            mExternalWaterMarkTexture.setBitmap(bitmap,width);
            mHasExternalWaterMark = true;
            mExternalWaterMarkTexture.setExternalWaterMark(true);
        }
    }

    /**
     * Only stores the bitmap; the upload happens on the GL thread at the next LUT draw. The int
     * level is kept as a float, and a null bitmap keeps the previous LUT.
     */
    public void setLutBitmap(Bitmap bitmap, int level) {
        if (bitmap != null) {
            mLutBitmap = bitmap;
            mLutLevel = level;
        } else {
            Log.e("[CCR]", "lutBitmap is null");
        }
    }

    public void updateLutTexture() {
        if (mLutBitmap != null) {
            // The bitmap is dropped after upload, so each setLutBitmap causes exactly one upload.
            mLutTextureId = GlUtil.loadTexture(mLutBitmap, mLutTextureId, true);
            mLutBitmap = null;
        }
    }

    /**
     * Read by checkCapture on the drawing thread; it should carry "path" and may carry "mode" and
     * "scale".
     */
    public void setCoverObj(JSONObject obj) {

        coverObj = obj;
    }

    public void setCoverCallback(EGLRender.CoverCallback cb) {
        coverCb = cb;
    }
}
