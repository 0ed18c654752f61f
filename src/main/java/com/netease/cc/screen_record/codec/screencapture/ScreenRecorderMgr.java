/*
 * Runs screen capture on a dedicated "GLThread" HandlerThread. Public methods post messages to its
 * Handler, and handleMessage does the work on that thread, so the EGL and render objects are only
 * touched from there. MSG_INIT creates the EGLRender. Starting live feeds a MediaProjection
 * virtual display into the renderer's decode surface and runs a self-rescheduling
 * MSG_UPDATE_SURFACE loop that draws a frame and passes its texture to the FrameListener.
 * determineVideoSize fills the video and render sizes that prepare and the size-change messages
 * read. release queues a stop ahead of pending work, then tears down the listener, thread,
 * renderer and EGL context.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.screen_record.codec.VideoEncoder;
import com.netease.cc.screen_record.codec.encoder.FrameListener;

import org.json.JSONObject;

public class ScreenRecorderMgr implements Handler.Callback {
    private static final String TAG = "ScreenRecorderMgr";
    /**
     * Message codes handled by handleMessage; each public setter maps to one of them.
     */
    private static final int MSG_INIT = 500;
    private static final int MSG_START_LIVE = 501;
    private static final int MSG_STOP_LIVE = 502;
    private static final int MSG_UPDATE_SURFACE = 503;
    private static final int MSG_SET_WATERMARK_BITMAP    = 504;
    private static final int MSG_SET_EXTERNAL_WATERMARK_BITMAP    = 505;
    private static final int MSG_OUT_PUT_SIZE_CHANGE = 506;
    private static final int MSG_INPUT_SIZE_CHANGE   = 507;
    private static final int MSG_SET_RECODE_RECT    = 508;
    private static final int MSG_SET_LUT         = 509;
    private static final int MSG_RELEASE = 520;

    /**
     * Count of frame ticks skipped since the last start; isReadyToEncode uses it to drop the first
     * frames.
     */
    private int init_fps = 0;

    private HandlerThread mThread = null;
    private Handler mHandler = null;
    private EglContextWrapper mEglContext = null;
    private FrameListener mFrameListener;
    private boolean isLive = false;

    private int screenWidth ,screenHeight;
    private int videoWidth, videoHeight;
    private int renderWidth, renderHeight;
    private float iFrameInterval;
    private EGLRender eglRender = null;
    private int screenDpi;
    // capture screen
    private VirtualDisplay virtualDisplay = null;

    /**
     * Milliseconds between frame ticks, 66 by default through integer division; prepare recomputes
     * it from mFps, so 20 fps gives 50.
     */
    private int mFpsInterval = 1000 / 15;
    private MediaProjection mediaProjection;

    private final int CENTER_DISPLAY = 1;
    private final int DEFAULT_DISPLAY = 0;

    private int mInputWidth = 0, mInputHeight = 0;
    private int mInputDpi = 0;

    private int mFps = 20;
    private int mVbr = 2000;
    private int mOption = DEFAULT_DISPLAY;
    private RectF mScreenRect;

    /**
     * Reads only its arguments and writes videoWidth/Height, renderWidth/Height and
     * target_screen_width/height, which later steps read back. Because it is called from the
     * caller's thread, the results are copied into messages rather than read later.
     */
    public void determineVideoSize(int width, int height,int outWidth, int outHeight, int option, RectF rectF) {
        target_screen_width = width;
        target_screen_height = height;

        // A record rect holds fractions of the screen, so 1080x1920 with a 0.5x0.5 rect becomes a
        // 540x960 input.
        if (rectF != null && rectF.width() > 0 && rectF.height()> 0) {
            target_screen_width = (int) (target_screen_width*rectF.width());
            target_screen_height = (int) (target_screen_height*rectF.height());
            Log.i("[CCR]",String.format("[rect] resize input for rect(%f-%f) -> (%d-%d) scr(%d-%d)",
                    rectF.width(),rectF.height(),target_screen_width,target_screen_height,width,height));
        }

        // Centered mode keeps the video at the output size and fits the render area inside it,
        // leaving the rest as padding. For example, input 1080x1920 and output 1280x720 compare
        // 2073600 < 777600, which is false, so renderHeight is 720 and renderWidth is
        // 720*1080/1920 = 405.
        if (option == CENTER_DISPLAY) {
            if (target_screen_height * outWidth < outHeight * target_screen_width) {
                renderWidth = outWidth;
                renderHeight = outWidth * target_screen_height / target_screen_width;
            } else {
                renderHeight = outHeight;
                renderWidth = outHeight*target_screen_width/target_screen_height;
            }
            videoWidth = outWidth;
            videoHeight = outHeight;
        } else {
            // Any other option shrinks the video itself to the input aspect ratio, so no padding
            // is rendered; equal ratios keep the output size unchanged. An input taller than the
            // output keeps the output height, any other keeps the output width.
            if (target_screen_width * outHeight != target_screen_height * outWidth) {
                // For the same 1080x1920 input into 1280x720, this is true, so the video itself
                // becomes 405x720.
                if (target_screen_height * outWidth > outHeight * target_screen_width) {
                    videoHeight = outHeight;
                    videoWidth = outHeight*target_screen_width/target_screen_height;
                } else {
                    videoWidth = outWidth;
                    videoHeight = outWidth*target_screen_height/target_screen_width;
                }
            } else {
                videoWidth = outWidth;
                videoHeight = outHeight;
            }
            renderHeight = videoHeight;
            renderWidth = videoWidth;
        }

        //宽向下对齐到4的倍数，高向下对齐到8的倍数
        if (videoWidth % 4 != 0) {
            videoWidth = (videoWidth / 4) * 4;
        }

        if (videoHeight % 8 != 0) {
            videoHeight = (videoHeight / 8) * 8;
        }

        Log.i("[CCR]", String.format("[rect] s(%d * %d) v-i(%d * %d) v-o(%d * %d)",
                width, height, outWidth, outHeight, videoWidth, videoHeight));
    }

    /**
     * The input size after rect scaling; the constructor sends it as the renderer's input size.
     */
    private int target_screen_width;
    private int target_screen_height;

    /**
     * Dropped without effect when there is no handler, either from the no-argument constructor or
     * after doRelease. The dpi travels boxed in msg.obj.
     */
    public void setInputSize(int width, int height, int dpi) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_INPUT_SIZE_CHANGE, width, height, dpi);
            msg.sendToTarget();
        }
    }
    public ScreenRecorderMgr() {
    }
    /**
     * The sizes are computed before initThread so the EGLRender built by MSG_INIT uses them.
     * setRecordRect and setInputSize are called after initThread because they post to the handler,
     * and they are queued behind MSG_INIT.
     */
    public ScreenRecorderMgr(int screenWidth, int screenHeight,int outWidth, int outHeight,
                             int fps, float iFrameInterval, int screenDpi,int option, RectF rectF,
                             MediaProjection mediaProjection, JSONObject jConfig, boolean isLut) {
        this();
        this.mFps = fps;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.iFrameInterval = iFrameInterval;
        this.screenDpi = screenDpi;
        this.jConfig = jConfig;
        this.mScreenRect = rectF;
        mOption = option;
        determineVideoSize(screenWidth,screenHeight,outWidth, outHeight, option, rectF);
        this.mediaProjection = mediaProjection;
        initThread();
        this.isLut = isLut;
        setRecordRect(mScreenRect);
        setInputSize(target_screen_width, target_screen_height, screenDpi);
    }

    /**
     * Needs the handler, so it works only on an instance built with the full constructor and not
     * yet released.
     */
    public void startLive() {
        mHandler.obtainMessage(MSG_START_LIVE).sendToTarget();
    }

    public void stopLive() {
        mHandler.obtainMessage(MSG_STOP_LIVE).sendToTarget();
    }

    public void onOutputSizeChange(int width, int height) {
        // Sizes are computed on the caller thread, and the aligned video and render values are
        // copied into the message at once so later calls cannot change what this message carries.
        determineVideoSize(screenWidth,screenHeight, width, height, mOption, mScreenRect);
        Message msg = mHandler.obtainMessage(MSG_OUT_PUT_SIZE_CHANGE, 0, 0, new Object[]{videoWidth, videoHeight, renderWidth,renderHeight});
        msg.sendToTarget();
    }

    /**
     * The null check keeps it to one thread. MSG_INIT is the first message queued, so the renderer
     * exists before any setter message is handled.
     */
    private void initThread() {
        if(mThread == null) {
            mThread = new HandlerThread("GLThread");
            mThread.start();
            mHandler = new Handler(mThread.getLooper(), this);
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    public void setFrameListener(FrameListener cb) {
        mFrameListener = cb;
    }

    public void release() {
        // The stop goes to the front of the queue so capture ends before other pending work. The
        // release message is queued normally, so messages already waiting still run first.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_STOP_LIVE));
        mHandler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    /**
     * Posted like the other setters, so it reaches eglRender on the GL thread after MSG_INIT.
     */
    public void setCoverCallback(EGLRender.CoverCallback callback) {
        mHandler.post(() -> {
            if (eglRender != null) {
                eglRender.setCoverCallback(callback);
            }
        });
    }

    /**
     * Returns true even when no display is created, that is, with no projection or below Lollipop;
     * only an exception gives false. The display is sized to the full screen, not the rect-scaled
     * input.
     */
    private boolean startScreenRecorder() {
        boolean result = false;
        try {
            if(mediaProjection != null&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                virtualDisplay = mediaProjection.createVirtualDisplay(
                        "screen", screenWidth, screenHeight, screenDpi ,  DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, eglRender.getDecodeSurface() , null, null);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Called for both MSG_INIT and MSG_START_LIVE; after the first call it does nothing, so the
     * renderer keeps the video size it was created with.
     */
    private void initEglRender() {
        if (eglRender == null) {
            eglRender = new EGLRender(videoWidth, videoHeight);
        }
    }

    /**
     * In FBO mode the EGL context must be current before eglRender.init. The stored input and
     * output sizes are applied after init so sizes sent earlier still take effect.
     */
    private void prepare() {
        mFpsInterval = 1000/mFps;

        if (isRender2FBO()) {
            eglSetup();
        }
        if (eglRender != null) {
            if (jConfig != null)
                eglRender.setCoverObj(jConfig.optJSONObject("cover_image"));
            eglRender.init(mbEnableCaptureScreen, screenWidth, screenHeight, renderWidth,
                    renderHeight, isRender2FBO(), isLut);
            eglRender.onInputSizeChange(mInputWidth, mInputHeight);
            eglRender.onOutputSizeChange(videoWidth, videoHeight, renderWidth,renderHeight);
        }
    }

    /**
     * Built once with a recordable offscreen surface of the video size, and made current on the GL
     * thread.
     */
    private void eglSetup() {
        if (mEglContext == null) {
            mEglContext = new EglContextWrapper(videoWidth, videoHeight);
            mEglContext.eglSetup(null, EglContextWrapper.FLAG_RECORDABLE);
            mEglContext.createOffscreenSurface(videoWidth, videoHeight);
            mEglContext.makeCurrent();
        }
    }

    /**
     * isLive is set before the failure paths so doStopLive below actually runs its cleanup.
     */
    private void doStartLive() {
        isLive = true;
        // FBO mode renders first and then notifies the listener. Encoder mode starts the encoder
        // before preparing, and prepares only if the encoder starts.
        if (isRender2FBO()) {
            prepare();
            if (startScreenRecorder()) {
                if (mFrameListener != null) {
                    mFrameListener.startEncode();
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
            } else {
                if(mFrameListener != null) {
                    mFrameListener.onError(new Exception("CreateVirtualDisplay"));
                }
                doStopLive();
            }
        } else {
            // Reaching this branch means the listener is a VideoEncoder, so it is non-null here.
            // The bitrate passed is always mVbr, 2000.
            if (mFrameListener.startEncode(videoWidth, videoHeight,  mFps, mVbr, iFrameInterval)) {
                prepare();
                if (!startScreenRecorder()) {
                    mFrameListener.onError(new Exception("CreateVirtualDisplay"));
                    doStopLive();
                    return;
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
            } else {
                if(mFrameListener != null) {
                    mFrameListener.onError(new Exception("CreateVEncoder"));
                }
                doStopLive();
            }
        }
    }

    /**
     * The isLive guard makes repeated stops, such as release after a failed start, do nothing.
     */
    private void doStopLive() {
        if(isLive) {
            isLive = false;
            // A frame update still queued would start a second frame loop on the next start.
            mHandler.removeMessages(MSG_UPDATE_SURFACE);
            if(mFrameListener != null)
                mFrameListener.stopEncode();

            if(virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            // Reset so the next start skips its first frames again.
            init_fps = 0;
            // Only the encoder path clears the renderer's GL data; the FBO path keeps it along
            // with its own context.
            if (!isRender2FBO()) {
                if (eglRender != null)
                    eglRender.resetOpenGLData();
            }
        }
    }

    /**
     * The listener is released before the renderer and the EGL context. After mHandler is nulled,
     * setInputSize does nothing, while the other posting methods dereference a null handler.
     */
    private void doRelease() {
        if(mFrameListener != null) {
            mFrameListener.release();
            mFrameListener = null;
        }
        if(mHandler != null) {
            mHandler = null;
        }
        if(mThread != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely still handles messages already due, while quit drops them.
                mThread.quitSafely();
            } else {
                mThread.quit();
            }
            mThread = null;
        }
        if(eglRender != null) {
            eglRender.release();
            eglRender = null;
        }
        if(mEglContext != null) {
            mEglContext.release();
            mEglContext = null;
        }
        Log.d(TAG, "==========release test================");
    }

    /**
     * True when there is no listener or a listener other than VideoEncoder. The listener must
     * therefore be set before start, because that choice decides the path.
     */
    private boolean isRender2FBO() {
        return mFrameListener == null || !(mFrameListener instanceof VideoEncoder);
    }

    /**
     * Counts 0→1, 1→2 and 2→3 with false, so the first three ticks after a start are drawn but not
     * encoded.
     */
    private boolean isReadyToEncode() {
        if (init_fps < 3) {
            init_fps++;
            return false;
        }
        return true;
    }

    public void setWaterMarkBitmap(Bitmap bmp,int width) {
        mHandler.obtainMessage(MSG_SET_WATERMARK_BITMAP, width, 0, bmp).sendToTarget();
    }

    public void setExternalWaterMarkBitmap(Bitmap bmp,int width) {
        mHandler.obtainMessage(MSG_SET_EXTERNAL_WATERMARK_BITMAP, width, 0, bmp).sendToTarget();
    }

    private JSONObject jConfig = null;
    public void setLut(Bitmap b,int level){
        mHandler.obtainMessage(MSG_SET_LUT, level, 0, b).sendToTarget();
    }
    private boolean isLut = false;
    /**
     * Only passed to the renderer; unlike the constructor, it does not recompute the video size.
     */
    public void setRecordRect(RectF rectF) {mHandler.obtainMessage(MSG_SET_RECODE_RECT, 0, 0, rectF).sendToTarget();}
    private final boolean mbEnableCaptureScreen = true;
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_LIVE:
                initEglRender();
                doStartLive();
                break;
            case MSG_STOP_LIVE:
                doStopLive();
                break;
            case MSG_INIT:
                initEglRender();
                break;
            // Reschedules before drawing so the interval runs from the start of each tick. Once
            // isLive is false, no new tick is posted and the loop ends.
            case MSG_UPDATE_SURFACE:
                if (!isLive)
                    return false;
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SURFACE, mFpsInterval);
                eglRender.updateImage();
                if(mFrameListener != null) {
                    if (isReadyToEncode()) {
                        mFrameListener.frameAvailable(eglRender.getTextureId(), null);
                    }
                }
                break;

            case MSG_SET_WATERMARK_BITMAP :
                if (eglRender != null) {
                    eglRender.setWaterMarkBitmap((Bitmap) msg.obj,msg.arg1);
                }
                break;

            case MSG_SET_EXTERNAL_WATERMARK_BITMAP:
                if (eglRender != null) {
                    eglRender.setExternalWaterMarkBitmap((Bitmap) msg.obj,msg.arg1);
                }
                break;

            case MSG_SET_LUT:
                if (eglRender != null) {
                    eglRender.setLutBitmap((Bitmap) msg.obj, msg.arg1);
                }
                break;

            case MSG_OUT_PUT_SIZE_CHANGE:
                if (eglRender != null) {
                    final Object[] obj = (Object[]) msg.obj;
                    eglRender.onOutputSizeChange((int)obj[0], ((int)obj[1]), (int)obj[2], ((int)obj[3]));
                }
                break;

            case MSG_INPUT_SIZE_CHANGE:
                mInputWidth = msg.arg1;
                mInputHeight = msg.arg2;
                mInputDpi = (int)msg.obj;
                if (eglRender != null) {
                    eglRender.onInputSizeChange(mInputWidth, mInputHeight);
                    // Resizes to the stored screen size, not the new input size.
                    if (isLive &&  virtualDisplay != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        virtualDisplay.resize(screenWidth,screenHeight,screenDpi);
                    }
                }
                break;
            case MSG_SET_RECODE_RECT:
                if (eglRender != null) {
                    eglRender.setRecordRect((RectF) msg.obj);
                }
                break;

            case MSG_RELEASE:
                if (isLive) {
                    doStopLive();
                }
                doRelease();
                break;
        }
        return false;
    }
}
