/*
 * Drives screen recording on Android: it gets screen-capture permission, turns the resulting
 * projection into a ScreenRecorder built from the current video, audio, watermark and LUT
 * settings, and reports progress and errors to one IRecordCallback. The normal flow is
 * startRecord, then onActivityResult with the permission result, then startCapture. On newer
 * targets and devices, onActivityResult instead binds and starts ScreenCaptureService, and capture
 * begins once that service holds a projection. Under the new permission policy the granted intent
 * is kept in a static field so later starts skip the prompt. Most settings are read only when
 * startCapture builds the recorder, and stopRecord releases game voice, the service and the
 * recorder.
 */
package com.netease.cc.screen_record.codec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.screen_record.codec.screencapture.WaterMarkData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCRecorder {
    /**
     * Incremented before each permission request, so onActivityResult accepts only the result of
     * the latest request; results for earlier codes return -3.
     */
    private static int MEDIA_PRJ_REQUEST_CODE = 10665;
    private static int VERSION = 10006;
    private static final String TAG = "[CCR]";

    public static final int      CCVIDEO_QUALITY_LOW         = 0;
    public static final int      CCVIDEO_QUALITY_MEDIUM      = 1;
    public static final int      CCVIDEO_QUALITY_HIGH        = 2;
    public static final int      CCVIDEO_QUALITY_SUPER       = 3;           // super超清
    public static final int      CCVIDEO_AUDIO_SRC_MIC       = 1;
    /**
     * Messages for notifyError; a code with no entry here gives the callback a null message.
     */
    private static Map<Integer, String> code_2_tip = new HashMap<>();

    static {
        code_2_tip.put(IRecordCallback.ERROR_PERMISSION_REJECT, "Cannot Get Screen Projection Permission");
        code_2_tip.put(IRecordCallback.ERROR_PROJECTION_NULL, "Cannot Get Screen Projection");
        code_2_tip.put(IRecordCallback.ERROR_INVALID_PARAM, "Invalid Screen Record Params");
        code_2_tip.put(IRecordCallback.ERROR_START_FOR_NOT_INIT, "Please Init CCRecorder First");
        code_2_tip.put(IRecordCallback.ERROR_STOP_FOR_NOT_START, "Please Stop CCRecorder First");
    }

    private static CCRecorder   _instance= null;

    /**
     * Returns null below Lollipop (API 21), where MediaProjection is not available; otherwise it
     * creates the single instance on first call and returns it after that.
     */
    public static CCRecorder SharedCCRecorder() {
        if (getAndroidSDKVersion() < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        if (_instance == null) {
            _instance = new CCRecorder();
        }
        return _instance;
    }

    private CCRecorder() {
        // The built-in watermark bytes are decoded once here; startCapture turns them into a
        // bitmap again for each recording.
        mWaterMarkByteArray = Base64.decode(WaterMarkData.base64WaterMarkString, Base64.DEFAULT);
    }
    
    // 系统录屏授权
    private MediaProjectionManager mMediaProjectionManager;

    // 录制
    private boolean             mEnableRecordAudio = false;
    private boolean             mEnableDrawWaterMark = true;
    /**
     * Defaults until setQuanlity or the single setters change them; startCapture reads them
     * through createVideoConfig.
     */
    private int                 mWidth = 1280;
    private int                 mHeight= 720;
    private int                 mFps   = 25;
    private int                 mBitrate= 2500000;
    private float               iFrameInterval = 1;
    private IRecordCallback     mRecordCallback = null;

    private MediaProjection     mMediaProjection = null;
    private ScreenRecorder      mRecorderInstance = null;

    // 水印
    private Bitmap              mWaterMarkBitmap = null;
    private Bitmap              mExternalWaterMarkBitmap = null;
    private int                 mExternalWaterWidth = 0;
    private byte[]              mWaterMarkByteArray = null;

    // 游戏直播
    private boolean             mUseGameVoice = false;
    /**
     * Static, so the buffer survives across recordings; initGameVoice creates it and every
     * stopRecord releases its data.
     */
    private static GameVoiceBuffer mGameVoiceBuffer;
    private int                 mSampleRate = 44100;
    private int                 mChannels = 1;
    /**
     * Holds the y-flipped copy made by SetRecordRect and is passed to each new ScreenRecorder.
     */
    private RectF screenRect = null;        // 默认全屏

    // service
    private static boolean newPermissionPolicy = false;

    /**
     * Set when the service connects; mBound tells stopRecord whether there is a binding to undo.
     */
    private ScreenCaptureService mService;
    private boolean mBound = false;

    // service 连接
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Capture may be reached both here and from onStartCommand; startCaptureOnGetProjection
            // starts it once per projection.
            ScreenCaptureService.LocalBinder binder = (ScreenCaptureService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Registering for the service's start command lets capture be tried again when the
            // projection only becomes available after the connection.
            mService.setCallback(new ScreenCaptureService.ServiceCallback() {
                @Override
                public void onStartCommand() {
                    Log.i(TAG, "onstart cb");
                    startCaptureOnGetProjection();
                }
            });
            Log.e(TAG, "onServiceConnected " + mMediaProjection);
            startCaptureOnGetProjection();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG, "onServiceDisconnected " + mMediaProjection);
            // Only the flag is cleared; mService still refers to the disconnected service.
            mBound = false;
        }
    };

    private boolean mRecording = false;

    private int mAudioSource = CCVIDEO_AUDIO_SRC_MIC;   // 声音源 mic还是声卡
    private int mQuality     = CCVIDEO_QUALITY_MEDIUM;

    private String mMoviePath = "";

    /**
     * Real display size taken in onActivityResult and passed to each new ScreenRecorder; a start
     * that reuses a saved intent keeps the values from the last permission result.
     */
    private int dm_width;
    private int dm_height;

    /**
     * Set by startRecord; onActivityResult picks the direct or service path by it, so startRecord
     * has to run first.
     */
    private int targetSDKVer = 0;
    /**
     * Used by the next startCapture and then set back to null.
     */
    private JSONObject jConfig = null;      // 录制设置

    // 美颜
    private Bitmap              mLutBitmap = null;
    private int                 mLutLevel;
    /**
     * Set by setLut and cleared only by stopRecord; it goes to the ScreenRecorder constructor, so
     * setLut(null) alone doesn't turn it off.
     */
    private boolean mIsLut = false;

    // 1 -- 屏幕中心
    private final int CENTER_DISPLAY = 1;
    // 0 -- 全屏
    private final int DEFAULT_DISPLAY = 0;

    // 逻辑上录屏屏幕
    private int mDisplayOption = DEFAULT_DISPLAY;

    /**
     * With a saved permission intent, it stops any old projection and makes a new one from a clone
     * of the intent, then starts capture directly. Without one, or if no projection comes back, it
     * asks the system for permission, and the app must pass the result into onActivityResult.
     */
    public void startRecord(Activity act) {
        // Read here because onActivityResult chooses its path by this value.
        targetSDKVer = act.getApplicationInfo().targetSdkVersion;
        Log.i(TAG, "start record " + newPermissionPolicy + " " + screenshotPermission + " " + targetSDKVer);
        if (hasProjectionPermission()) {
            if (mMediaProjection != null) {
                // The old projection is stopped before a new one is made; a recorder still using
                // it is quit later in startCapture.
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            // 重新获取授权, 失败时重新申请
            try {
                // The saved intent is cloned so the stored copy stays available for the next
                // start.
                mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent)screenshotPermission.clone());
                if (mMediaProjection != null) {
                    startCapture();
                    return;
                }
                Log.e(TAG, "[Error] can not get projection");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // Code -7 has no entry in code_2_tip, so the callback receives a null message. The
                // intent can't be reused (Android 14+), so the next start asks again.
                screenshotPermission = null;
                notifyError(IRecordCallback.ERROR_PERMISSION_SECURITY);
                return;
            }
        }

        mMediaProjectionManager = (MediaProjectionManager) act.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        // Pre-increment gives each request a fresh code for onActivityResult to match; from 10665
        // the first request uses 10666.
        act.startActivityForResult(captureIntent, ++MEDIA_PRJ_REQUEST_CODE);
    }

    /**
     * Returns -3 for a request code that isn't the latest, -2 on denial (which also forgets the
     * saved intent), 0 once the service path has started, and otherwise the result of
     * startCapture.
     */
    public int onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (requestCode != MEDIA_PRJ_REQUEST_CODE) {
            Log.i(TAG, "REQUEST CODE NOT EQUAL " + requestCode + " != " + MEDIA_PRJ_REQUEST_CODE);
            return -3;
        }

        if (resultCode != Activity.RESULT_OK) {
            notifyError(IRecordCallback.ERROR_PERMISSION_REJECT);
            screenshotPermission = null;
            return -2;
        }

        // 保存跨app
        if (newPermissionPolicy) {
            // The intent is cloned and kept only under the new policy, so startRecord can later
            // reuse it without a prompt.
            screenshotPermission = (Intent) data.clone();
        }

        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars, so the recorder gets the full physical display
        // size.
        act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        dm_width = dm.widthPixels;
        dm_height= dm.heightPixels;

        // The direct path is taken if the app targets Android 9 or lower, or if the device runs
        // Android 8.1 or lower; in every other case the projection has to come from a foreground
        // service.
        if (targetSDKVer <= Build.VERSION_CODES.P || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) { // <= p 跳过后面逻辑, 不需要前台service
            mMediaProjectionManager = (MediaProjectionManager) act.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            return startCapture();
        }

        Intent intent = new Intent(act, ScreenCaptureService.class);

        // The projection is obtained in the service; capture starts from onServiceConnected or
        // from the service's onStartCommand callback. Bound through the application so that
        // stopRecord can unbind.
        act.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The extras are added after binding but before startForegroundService, which is the call
        // that delivers them to the service.
        intent.putExtra("code", resultCode);
        intent.putExtra("data", data);
        act.startForegroundService(intent);
        return 0;
    }

    /**
     * Builds the encoder configs, replaces any running recorder with a new one, applies game
     * voice, LUT and watermarks, then starts it. Returns 0 once started, -1 with no projection and
     * -3 when the video config is null; each error also goes to the callback.
     */
    private int startCapture() {
        if (mMediaProjection == null) {
            Log.e(TAG, "media projection is null");
            notifyError(IRecordCallback.ERROR_PROJECTION_NULL);
            return -1;
        }

        Log.i(TAG, String.format("start Capture audio(%b) game_voice(%b)", mEnableRecordAudio, mUseGameVoice));

        VideoEncodeConfig video = createVideoConfig();
        AudioEncodeConfig audio = mEnableRecordAudio ? createAudioConfig() : null; // audio can be null

        if (video == null) {
            // The projection is stopped here because no recorder will take it over.
            mMediaProjection.stop();
            notifyError(IRecordCallback.ERROR_INVALID_PARAM);
            return -3;
        }

        // A recording still running is ended before the new one takes its place.
        if (mRecorderInstance != null) {
            mRecorderInstance.quit();
        }
        // Uses the current record region and the display size from the last onActivityResult.
        mRecorderInstance = newRecorder(dm_width, dm_height, mDisplayOption, mMediaProjection, video, audio, mMoviePath, jConfig, mIsLut);
        // The settings (the cover) belong to this recording only.
        jConfig = null;
        if (mUseGameVoice) {
            // The shared buffer is handed over only after a successful initGameVoice.
            mRecorderInstance.setGameVoiceBuffer(mGameVoiceBuffer);
        }

        // Called even when the LUT bitmap is null, so a cleared LUT reaches the recorder too.
        mRecorderInstance.setLut(mLutBitmap, mLutLevel);
        
        if (mEnableDrawWaterMark) {
            // add watermark
            try {
                if (this.mWaterMarkByteArray != null && this.mWaterMarkByteArray.length > 0) {
                    // Decoded again for each recording from the bytes read in the constructor.
                    mWaterMarkBitmap = BitmapFactory.decodeByteArray(this.mWaterMarkByteArray, 0, this.mWaterMarkByteArray.length);
                }
                
                if (mWaterMarkBitmap != null) {
                    mRecorderInstance.setWaterMark(mWaterMarkBitmap, mWaterMarkBitmap.getWidth());
                }
                if (mExternalWaterMarkBitmap != null){
                    // A width of 0 means the bitmap's own width; that width is then kept for later
                    // recordings.
                    if(mExternalWaterWidth == 0)
                        mExternalWaterWidth = mExternalWaterMarkBitmap.getWidth();
                    mRecorderInstance.setExternalWaterMark(mExternalWaterMarkBitmap,mExternalWaterWidth);
                }
            } catch (Exception e) {
                // A watermark failure is only printed, and the recording still starts.
                e.printStackTrace();
            }
        }
        
        if (mRecorderInstance != null) {
            mRecorderInstance.start();
        } else  {
            notifyError(IRecordCallback.ERROR_START_FOR_NOT_INIT);
            return -4;
        }

        return 0;
    }

    /**
     * Clears the LUT flag, releases game-voice data, unbinds and stops the capture service if it
     * is bound, then quits the recorder. Returns -1 when there was no recorder. The saved
     * permission intent and the game-voice setting stay as they were.
     */
    public int stopRecord() {
        Log.i(TAG, "stop record " + newPermissionPolicy + " "  + screenshotPermission);
        mIsLut = false;
        if (mGameVoiceBuffer != null) {
            mGameVoiceBuffer.release();         // 停止录制的时候清空缓冲区
        }

        if (mBound) {
            // Unbinding and stopping go through the application context, the same kind of context
            // onActivityResult used to bind.
            Context ctx = mService.getApplicationContext();
            ctx.unbindService(connection);
            ctx.stopService(new Intent(ctx, ScreenCaptureService.class));
            mBound = false;
        }

        if (mRecorderInstance != null) {
            mRecorderInstance.quit();
            mRecorderInstance = null;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Delegates to the recorder and returns false when there is none.
     */
    public boolean isRecording() {
        if (mRecorderInstance == null) {
            return false;
        } else {
            return mRecorderInstance.isRecording();
        }
    }

    /**
     * Creates the shared buffer once and initialises it on every call. Game voice is turned on
     * only when init returns 0, and a later failing init doesn't turn it off. Rate and channels
     * are stored either way and feed createAudioConfig. Returns the buffer's init code.
     */
    public int initGameVoice(int sampleRate, int channel, int bitsPerSample) {
        if (mGameVoiceBuffer == null) {
            mGameVoiceBuffer = new GameVoiceBuffer();
        }
        int code = mGameVoiceBuffer.init(sampleRate, channel, bitsPerSample);
        if (code == 0 ) {
            mUseGameVoice = true;
        }
        mSampleRate = sampleRate;
        mChannels = channel;
        return code;
    }

    /**
     * Data pushed before initGameVoice is logged and dropped; exceptions from the buffer are
     * printed, not thrown.
     */
    public void pushGameVoiceData(byte[] data, int dataLen) {
        try {
            if(mGameVoiceBuffer != null) {
                mGameVoiceBuffer.pushGameVoiceBufferData(data, dataLen);
            } else {
                Log.d(TAG, "==========game voice buffer null=======");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before initGameVoice has created the buffer.
     */
    public void enableDebugVoice(boolean isDebug,String debugFileDir,String debugFileName) {
        if(mGameVoiceBuffer != null) {
            mGameVoiceBuffer.enableDebug(isDebug,debugFileDir,debugFileName);
        }
    }

    /**
     * Read at the next startCapture; off by default.
     */
    public void enableRecordAudio(boolean isOpen) {
        mEnableRecordAudio = isOpen;
    }

    public void enabeDrawWaterMark(boolean isOpen) {
        mEnableDrawWaterMark = isOpen;
    }

    /**
     * Parsed now and used only by the next startCapture; invalid JSON also clears any earlier
     * settings.
     */
    public void configRecorderSettings(String config) {
        try {
            jConfig = new JSONObject(config);
        } catch (JSONException e) {
            jConfig = null;
            e.printStackTrace();
        }
    }

    /**
     * Wraps the recorder's callback: onStart, onStop and onEvent are forwarded to mRecordCallback
     * when it is set, and a stop with an error becomes onError with ERROR_IN_RECORDING. The
     * callback is looked up on each call, so SetRecordCallBack can change it while recording.
     */
    private ScreenRecorder newRecorder(int dm_w, int dm_h, int display,MediaProjection mp, VideoEncodeConfig video, AudioEncodeConfig audio, String outPath,JSONObject jConfig, boolean isLut) {
        ScreenRecorder r = new ScreenRecorder(video, audio, dm_w, dm_h,display,screenRect, mp, outPath, jConfig, isLut);
        r.setCallback(new ScreenRecorder.Callback() {
            long startTime = 0;
            @Override
            public void onStart() {
                Log.i(TAG, "onStart");

                if (mRecordCallback != null) {
                    mRecordCallback.onStart();
                }
            }

            @Override
            public void onStop(Throwable error) {
                Log.i(TAG, "onStop " + (error != null ? error.toString():""));

                if (mRecordCallback != null) {
                    if (error == null) {
                        mRecordCallback.onStop();
                    } else {
                        mRecordCallback.onError(IRecordCallback.ERROR_IN_RECORDING, error.toString());
                    }
                }
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                // The first timestamp becomes the origin; elapsed time is in milliseconds, so
                // 2,500,000 µs after the origin gives 2500.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                long time = (presentationTimeUs - startTime) / 1000;
            }

            @Override
            public void onEvent(int type, JSONObject data) {
                if (mRecordCallback != null) {
                    mRecordCallback.onEvent(type, data);
                }
            }
        });
        return r;
    }

    public void SetRecordCallBack(IRecordCallback cb) {
        mRecordCallback = cb;
    }

    /**
     * Stores a copy with the y axis flipped and the height kept, which assumes coordinates from 0
     * to 1. For example, top 0.1 and height 0.3 become top 0.6 and bottom 0.9. The result applies
     * at once to a running recorder as well as to later ones.
     */
    public void SetRecordRect(RectF r) {
        if (r != null) {
            screenRect = new RectF(r);
            screenRect.top = 1 - r.top - r.height();
            screenRect.bottom = screenRect.top + r.height();
            Log.i(TAG, "SetRecordRect " +  screenRect + r);
        } else {
            screenRect = null;
        }

        if (mRecorderInstance != null) {
            mRecorderInstance.setRecordRect(screenRect);
        }
    }

    public void setExternalWaterMark(String imgParams) {
        // An empty string clears the external watermark; a null argument throws at isEmpty.
        if (imgParams == "" || imgParams.isEmpty()){
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
            return;
        }
        try {
            // Expects JSON with waterImage (a file path) and waterImageWidth. On bad JSON or a
            // missing key the previous watermark stays. If the file fails to decode, the bitmap
            // becomes null while the width is still set.
            JSONObject jData = new JSONObject(imgParams);
            String path = jData.getString("waterImage");
            int width = jData.getInt("waterImageWidth");
            mExternalWaterMarkBitmap = BitmapFactory.decodeFile(path);
            mExternalWaterWidth = width;
        } catch (Exception e) {
            Log.e(TAG,"===========set external watermark exception==========");
            e.printStackTrace();
        }
    }

    // 设置显示屏幕
    public void setDisplayOption(int option) {
        // Takes effect at the next startCapture; the value isn't checked against CENTER_DISPLAY or
        // DEFAULT_DISPLAY.
        mDisplayOption = option;
    }

    public  void setExternalWaterMarkBitmap(Bitmap externalWaterMarkBitmap,int width){
        // A null bitmap or a negative width clears it; width 0 keeps the bitmap, and startCapture
        // later uses the bitmap's own width.
        if (externalWaterMarkBitmap != null && width >= 0){
            mExternalWaterMarkBitmap = externalWaterMarkBitmap;
            mExternalWaterWidth = width;
        }else{
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
        }
    }

    /**
     * A null bitmap clears only the image and leaves the level and mIsLut as they are; the next
     * startCapture reads the result.
     */
    public void setLut(Bitmap bitmap, int level) {
        if(bitmap != null) { // set LUT
            mIsLut = true;
            mLutBitmap = bitmap;
            mLutLevel = level;
        } else {
            mLutBitmap = null;  // clear Lut
        }
    }

    // 获取SDK版本
    public static int getAndroidSDKVersion(){
        // Build.VERSION.SDK is the API level as a string; -1 comes back if it doesn't parse, and
        // SharedCCRecorder treats that as too old.
        int version = -1;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    private VideoEncodeConfig createVideoConfig() {
        // A fixed hardware AVC encoder name; size, bitrate, fps and key-frame interval come from
        // the current settings.
        final String codecName = "OMX.qcom.video.encoder.avc";      // hardware
        final String mimeType = "video/avc";
        return new VideoEncodeConfig(mWidth, mHeight, mBitrate,
                                     mFps, iFrameInterval, codecName, mimeType, null);
    }

    private AudioEncodeConfig createAudioConfig() {
        final String codecName = "OMX.google.aac.encoder";    // software
        final String mimeType = "audio/mp4a-latm";

        // 64 kbps AAC Main profile at 44100 Hz mono, unless game voice is on, in which case the
        // rate and channels given to initGameVoice are used.
        int bitrate = 64 * 1000;
        int samplerate = 44100;
        if (mUseGameVoice) {
            samplerate = mSampleRate;
        }
        int channelCount = 1;
        if (mUseGameVoice) {
            channelCount = mChannels;
        }
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectMain;
        return new AudioEncodeConfig(codecName, mimeType, bitrate, samplerate, channelCount, profile, mUseGameVoice);
    }

    public int getAudioSource() {
        return mAudioSource;
    }

    public void setAudioSource(int mAudioSource) {
        this.mAudioSource = mAudioSource;
    }

    public String getMoviePath() {
        return  "";     // 暂废弃
    }

    public void setMoviePath(String mMoviePath) {
        this.mMoviePath = mMoviePath;
    }

    public int getQuanlity() {
        return mQuality;
    }

    /**
     * Overwrites size, fps and bitrate with a preset, so any single setters must be called after
     * this. An unknown value is stored but changes nothing else.
     */
    public void setQuanlity(int mQuality) {
        this.mQuality = mQuality;

        switch (mQuality) {
            case CCVIDEO_QUALITY_LOW:
                setWdith(640);
                setHeight(360);
                setFps(20);
                setBitrate(800000);
                break;

            case CCVIDEO_QUALITY_MEDIUM:
                setWdith(720);
                setHeight(640);
                setFps(20);
                setBitrate(1200000);
                break;

            case CCVIDEO_QUALITY_HIGH:
                setWdith(960);
                setHeight(540);
                setFps(25);
                setBitrate(1500000);
                break;

            case CCVIDEO_QUALITY_SUPER:
                setWdith(1280);
                setHeight(720);
                setFps(30);
                setBitrate(2000000);
                break;

            default:
                break;
        }
    }

    public int getWdith() {
        return mWidth;
    }

    public void setWdith(int mWdith) {
        this.mWidth = mWdith;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int mFps) {
        this.mFps = mFps;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int mBitrate) {
        this.mBitrate = mBitrate;
    }

    public void setIFrameInterval(float iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public int getVersion() {
        return VERSION;
    }

    /**
     * Static, so it applies to every start; it must be on before onActivityResult for the granted
     * intent to be kept.
     */
    public  static  void SetNewPermissionPolicyEnable(boolean value) {
        newPermissionPolicy = value;
    }

    /**
     * Static, so a granted intent outlives the instance; it is cleared on denial or when reusing
     * it throws.
     */
    private static Intent screenshotPermission;

    private boolean hasProjectionPermission() {
        return newPermissionPolicy && screenshotPermission != null;
    }

    private void notifyError(int code) {
        if (mRecordCallback != null) {
            mRecordCallback.onError(code, code_2_tip.get(code));
        }
    }

    private void startCaptureOnGetProjection() {
        Log.i(TAG, "start capture on get projection");
        // Requires a connected service; mService must be non-null here. Nothing starts until the
        // service holds a projection, and a projection already recording is not started again.
        MediaProjection projection = mService.getMediaProjection();
        if (projection == null || (projection == mMediaProjection && mRecorderInstance != null)) {
            return;
        }
        mMediaProjection = projection;
        startCapture();
    }

    /**
     * Forwards to ScreenCaptureService's static setter, so it doesn't depend on the recorder
     * instance.
     */
    public static void SetNotificationBuilder(ScreenCaptureService.NotificationBuilder builder) {
        ScreenCaptureService.SetNotificationBuilder(builder);
    }
}
