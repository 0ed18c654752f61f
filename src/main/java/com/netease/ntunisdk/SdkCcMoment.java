/*
 * Bridges a game's JSON extension calls to a screen recorder and a video-editing helper, and
 * reports results back to the game as JSON strings through extendFuncCall. Each request names its
 * action in "methodId". init must run first: it fills the accepted-method set, obtains the shared
 * recorder and builds the worker handler that extendFunc relies on. Recording, voice and policy
 * calls run on the caller's thread, while trim, merge, audio mixing, cover extraction and
 * recording-state queries are queued to a worker looper and answered from there. Transcoding goes
 * through the lazily created editing helper, whose callbacks are reposted to the main looper
 * before being reported.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.IRecordCallback;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.videoedit.TrimVideo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the recorder's callback and the editing helper's listener, so recorder events and
 * transcode progress all arrive at this one object and are forwarded to the game.
 */
public class SdkCcMoment extends SdkBase implements IRecordCallback, TrimVideo.TrimVideoListener {

    /**
     * Returned by getChannel as the channel identifier.
     */
    private static final String CHANNEL = "cc_moment";

    /**
     * Returned by getSDKVersion, and through it by getUniSDKVersion.
     */
    private static final String VER = "20210308";

    private static final String TAG = "SdkCcMoment";

    /**
     * The METHOD_* strings are the accepted "methodId" values. extendFunc gates on an exact-case
     * lookup in sMethodSet before its case-insensitive dispatch, so a request must match these
     * spellings exactly to be handled at all.
     */
    private static final String METHOD_SET_POLICY = "setNewPermissionPolicyEnable";

    private static final String METHOD_START_RECORD = "startRecord";

    private static final String METHOD_STOP_RECORD = "stopRecord";

    private static final String METHOD_IS_RECORDING = "isRecording";

    private static final String METHOD_TRIM_VIDEO = "trimVideo";

    private static final String METHOD_MERGE_VIDEO = "mergeVideo";

    private static final String METHOD_MERGE_VIDEO_AUDIO = "mergeVideoWithAudio";

    private static final String METHOD_INIT_GAME_VOICE = "initGameVoice";

    private static final String METHOD_PUSH_GAME_VOICE_DATA = "pushGameVoiceData";

    private static final String METHOD_ENABLE_DEBUG_VOICE = "enableDebugVoice";

    private static final String METHOD_MIX_AUDIO = "mixAudio";

    private static final String METHOD_CREATE_VIDEO_COVER = "createVideoCover";

    private static final String METHOD_SET_NOTIFICATION_BUILDER = "setNotificationBuilder";

    private static final String METHOD_SET_RECORD_CONTEXT = "setRecordContext";

    private static final String METHOD_TRANSCODE_VIDEO = "transcodeVideo";

    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Static and filled by init, so extendFunc ignores every request until init has run. Because
     * it is a HashSet, calling init again adds no duplicates.
     */
    private static final HashSet<String> sMethodSet = new HashSet<>();

    /**
     * The CODE_* values from 1 to 6 are Message.what codes that WorkerHandler switches on; each
     * one selects a single private worker method.
     */
    private static final int CODE_TRIM = 1;

    private static final int CODE_MERGE_VIDEOS = 2;

    private static final int CODE_MERGE_VIDEO_AUDIO = 3;

    private static final int CODE_IS_RECORDING = 4;

    private static final int CODE_MIX_AUDIO = 5;

    private static final int CODE_CREATE_VIDEO_COVER = 6;

    /**
     * Evaluates to 635658054 % 65535 = 34089. The remainder is at most 65534, so the permission
     * code one above it still fits in 16 bits.
     */
    private static final int CODE_REQ_NEW_MANAGER = Math.abs(-635658054) % 65535;

    /**
     * Used as the request code when asking for the audio permission, and matched in
     * sdkOnRequestPermissionsResult to resume recording.
     */
    private static final int CODE_REQ_PERMISSION = CODE_REQ_NEW_MANAGER + 1;

    /**
     * Null when the device has no shared recorder. extendFunc then rejects every method, including
     * the editing ones that do not use the recorder.
     */
    private CCRecorder mRecorder;

    /**
     * Created on first use by newTrimInstance and reused by all trim, merge, mix, cover and
     * transcode requests.
     */
    private TrimVideo mTrimVideo;

    /**
     * The most recent request that passed the gate in extendFunc. startRecord reads its parameters
     * from here and writes defaults such as "fileOutput" back into it.
     */
    private JSONObject mMomentJsonObj;

    /**
     * Bound to the shared worker looper, so queued editing tasks run one after another in the
     * order they were sent.
     */
    private Handler mWorkerHandler;

    /**
     * Created together with mTrimVideo, so it exists only after the first editing request. The
     * transcode callbacks post through it.
     */
    private Handler mMainHandler;

    /**
     * Set by each transcodeVideo request and read by onTranscodeProgress. When it is false,
     * progress callbacks are logged but not forwarded.
     */
    private boolean needTranscodeProgress = false;

    public SdkCcMoment(Context mainCtx) {
        super(mainCtx);
        // Two features are set to true at construction, before init or any other call.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        // Reports finishInit(0) even when no recorder is available. Callers learn about missing
        // support only from the warning log and from later requests being dropped.
        UniSdkUtils.d(TAG, "init...");
        sMethodSet.add(METHOD_START_RECORD);
        sMethodSet.add(METHOD_STOP_RECORD);
        sMethodSet.add(METHOD_SET_POLICY);
        sMethodSet.add(METHOD_TRIM_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO_AUDIO);
        sMethodSet.add(METHOD_IS_RECORDING);
        sMethodSet.add(METHOD_INIT_GAME_VOICE);
        sMethodSet.add(METHOD_PUSH_GAME_VOICE_DATA);
        sMethodSet.add(METHOD_ENABLE_DEBUG_VOICE);
        sMethodSet.add(METHOD_SET_NOTIFICATION_BUILDER);
        sMethodSet.add(METHOD_MIX_AUDIO);
        sMethodSet.add(METHOD_CREATE_VIDEO_COVER);
        sMethodSet.add(METHOD_SET_RECORD_CONTEXT);
        sMethodSet.add(METHOD_TRANSCODE_VIDEO);

        // The recorder is a shared instance. Registering this object as its callback routes
        // onStart, onStop, onError and onEvent here, and the new permission policy is enabled by
        // default.
        mRecorder = CCRecorder.SharedCCRecorder();
        if (mRecorder != null) {
            mRecorder.SetRecordCallBack(this);
            CCRecorder.SetNewPermissionPolicyEnable(true);
        } else {
            UniSdkUtils.w(TAG, "your devices is not support cc moment");
        }
        // The worker looper comes from a shared helper thread. WorkerHandler holds only a weak
        // reference to this object.
        Looper workerLooper = HandlerThreadUtil.getWorkerThread().getLooper();
        mWorkerHandler = new WorkerHandler(workerLooper, this);

        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * Creates the editing helper and the main-thread callback handler together, and only once.
     * Every editing entry point calls it first, so mMainHandler is ready before any transcode
     * callback can post to it.
     */
    private void newTrimInstance() {
        if (mTrimVideo == null) {
            mTrimVideo = new TrimVideo();
            mTrimVideo.setListener(this);

            mMainHandler = new CallbackMainHandler(this);
        }
    }

    @Override
    public void login() {
        // Login succeeds immediately with fixed uid and session values and status 1. loginDone(0)
        // reports success without any network step.
        setPropStr("UIN", "SdkCcMomentUid");
        setPropStr("SESSION", "SdkCcMomentSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {
    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginSession() {
        // Returns the session only after login; before that it returns "not_login" instead of
        // null.
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        // Before login this returns an empty string instead of null.
        if (hasLogin()) {
            return getPropStr("UIN");
        }
        return "";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the recorder with the context cast to Activity, so
        // myCtx must be an Activity whenever a recorder exists.
        UniSdkUtils.d(TAG, "sdkOnActivityResult..." + requestCode + "/" + resultCode);
        if (mRecorder != null) {
            mRecorder.onActivityResult((Activity) myCtx, requestCode, resultCode, data);
        }
    }

    @Override
    public void extendFunc(final String extendFuncInfo) {
        UniSdkUtils.i(TAG, "extendFunc: " + extendFuncInfo);
        // Every request is refused below API 21 (Android 5.0), before any JSON is parsed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }

        try {
            // A malformed JSON string throws here and is only printed by the catch at the end, so
            // the game gets no reply.
            JSONObject jsonObj = new JSONObject(extendFuncInfo);
            final String methodId = jsonObj.optString("methodId");
            // Unknown methods return silently with no callback. The lookup is case-sensitive even
            // though the branches below compare with equalsIgnoreCase.
            if (!sMethodSet.contains(methodId)) {
                return;
            }
            if (mRecorder == null) {
                UniSdkUtils.e(TAG, "null recorder.");
                return;
            }

            // This shared field carries the request to the permission retry. A worker-thread task
            // gets its own request with its message, so a later call does not change it.
            mMomentJsonObj = jsonObj;

            // needPermission defaults to true but is forced to false when audio is muted. A silent
            // recording therefore never prompts for the microphone.
            boolean muteAudio = mMomentJsonObj.optBoolean("muteAudio", false);
            final boolean needPermission = mMomentJsonObj.optBoolean("needPermission", true) && !muteAudio;
            // The runtime permission check applies only to startRecord on API 23 (Android 6.0) or
            // above, and only when needPermission holds. In every other case recording starts at
            // once.
            if (METHOD_START_RECORD.equalsIgnoreCase(methodId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionRes = ContextCompat.checkSelfPermission(myCtx, PERMISSION_RECORD_AUDIO);
                    if (permissionRes != PackageManager.PERMISSION_GRANTED && needPermission) {
                        // The first listener asks the system for the permission, and its answer
                        // comes back through sdkOnRequestPermissionsResult. The second listener
                        // replies to the game with result false and "permission denied".
                        CcMtPermissionUtil.showDialog((Activity) myCtx, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) myCtx, new String[]{PERMISSION_RECORD_AUDIO}, CODE_REQ_PERMISSION);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.putOpt("methodId", METHOD_START_RECORD);
                                    jsonObject.putOpt("result", false);
                                    jsonObject.putOpt("error", "permission denied");
                                    extendFuncCall(jsonObject.toString());
                                } catch (Exception e) {}
                            }
                        });
                        // Returning here defers recording. startRecord runs later from the
                        // permission result and reads the request that was saved in
                        // mMomentJsonObj.
                        return;
                    }
                }

                startRecord();
            } else if (METHOD_STOP_RECORD.equalsIgnoreCase(methodId)) {
                stopRecord();
            } else if (METHOD_TRIM_VIDEO.equalsIgnoreCase(methodId)) {
                // Each queued message carries its own request object, which the worker fills with
                // "result" and sends back to the game.
                Message.obtain(mWorkerHandler, CODE_TRIM, jsonObj).sendToTarget();
            } else if (METHOD_MERGE_VIDEO.equalsIgnoreCase(methodId)) {
                // The optional "flag" travels in arg1 (default 0) and is passed through to
                // mergeVideoList.
                Message.obtain(mWorkerHandler, CODE_MERGE_VIDEOS, jsonObj.optInt("flag", 0), 0, jsonObj).sendToTarget();
            } else if (METHOD_MERGE_VIDEO_AUDIO.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_MERGE_VIDEO_AUDIO, jsonObj).sendToTarget();
            } else if (METHOD_IS_RECORDING.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_IS_RECORDING, jsonObj).sendToTarget();
            } else if (METHOD_INIT_GAME_VOICE.equalsIgnoreCase(methodId)) {
                // Defaults are 44100 Hz, 1 channel and 16 bits per sample. The recorder's return
                // code is echoed back in "result" on the caller's thread.
                int audioSampleRate = jsonObj.optInt("audioSampleRate", 44100);
                int channels = jsonObj.optInt("channels", 1);
                int bitsPerSample = jsonObj.optInt("bitsPerSample", 16);
                int initRet = mRecorder.initGameVoice(audioSampleRate, channels, bitsPerSample);
                try {
                    jsonObj.putOpt("result", initRet);
                    extendFuncCall(jsonObj.toString());
                } catch (Exception e) {}
            } else if (METHOD_ENABLE_DEBUG_VOICE.equalsIgnoreCase(methodId)) {
                // Both path keys must be present, or the call is ignored. "enable" defaults to
                // true.
                if (jsonObj.has("pushPath") && jsonObj.has("pollPath")) {
                    mRecorder.enableDebugVoice(jsonObj.optBoolean("enable", true),
                            jsonObj.optString("pushPath"), jsonObj.optString("pollPath"));
                }
            } else if (METHOD_PUSH_GAME_VOICE_DATA.equalsIgnoreCase(methodId)) {
                // Each JSON number is narrowed to a byte, keeping its low 8 bits; for example, 200
                // becomes -56 and 256 becomes 0. The separate "size" value, not the array length,
                // is what gets passed as the size.
                if (jsonObj.has("voiceData") && jsonObj.has("size")) {
                    JSONArray voiceData = jsonObj.optJSONArray("voiceData");
                    if (voiceData != null && voiceData.length() > 0) {
                        int length = voiceData.length();
                        byte[] bytes = new byte[length];
                        for (int index = 0; index != length; ++index) {
                            bytes[index] = (byte) voiceData.optInt(index);
                        }

                        mRecorder.pushGameVoiceData(bytes, jsonObj.optInt("size"));
                    }
                }
            } else if (METHOD_SET_POLICY.equalsIgnoreCase(methodId)) {
                // Applies to the recorder class as a whole, not to one recording. "enable"
                // defaults to true.
                CCRecorder.SetNewPermissionPolicyEnable(jsonObj.optBoolean("enable", true));
            } else if (METHOD_MIX_AUDIO.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_MIX_AUDIO, jsonObj).sendToTarget();
            } else if (METHOD_CREATE_VIDEO_COVER.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_CREATE_VIDEO_COVER, jsonObj).sendToTarget();
            } else if (METHOD_TRANSCODE_VIDEO.equalsIgnoreCase(methodId)) {
                // "need_progress" takes precedence, with "needProgress" as the fallback and false
                // as the default. The flag is stored before transcoding starts, so progress
                // callbacks see the new value.
                needTranscodeProgress = jsonObj.optBoolean("need_progress", jsonObj.optBoolean("needProgress"));
                // Unlike the other editing methods, transcoding starts directly on the caller's
                // thread and is not queued to the worker.
                transcodeVideo(jsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extendFunc(final String extendFunsInfo, final Object... params) {
        UniSdkUtils.i(TAG, "extendFunc: " + extendFunsInfo + ", " + Arrays.toString(params));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(extendFunsInfo);
            final String methodId = jsonObj.optString("methodId");
            if (!sMethodSet.contains(methodId)) {
                return;
            }
            if (mRecorder == null) {
                UniSdkUtils.e(TAG, "null recorder.");
                return;
            }

            if (METHOD_PUSH_GAME_VOICE_DATA.equalsIgnoreCase(methodId)) {
                if (params != null && params.length > 0) {
                    if (params.length == 1) {
                        // Exactly one byte[] argument is expected. The size defaults to the
                        // array's length; for example, 1024 bytes with no "size" key gives 1024.
                        byte[] arg = (byte[]) params[0];
                        int size = jsonObj.optInt("size", arg.length);
                        mRecorder.pushGameVoiceData(arg, size);
                    } else {
                        UniSdkUtils.w(TAG, "call ntExtendFunc(json, byte[])");
                    }
                }
            } else if (METHOD_SET_NOTIFICATION_BUILDER.equalsIgnoreCase(methodId)) {
                if (params != null && params.length > 0) {
                    if (params.length == 1 && params[0] instanceof Notification.Builder) {
                        final Notification.Builder passesBuilder = (Notification.Builder) params[0];
                        // The wrapper ignores the context and builder the capture service passes
                        // in, and always builds the game-supplied builder instead.
                        ScreenCaptureService.NotificationBuilder notificationBuilder = new ScreenCaptureService.NotificationBuilder() {
                            @Override
                            public Notification Build(Context context, Notification.Builder builder) {
                                return passesBuilder.build();
                            }
                        };
                        CCRecorder.SetNotificationBuilder(notificationBuilder);
                    } else {
                        UniSdkUtils.w(TAG, "call ntExtendFunc(json, android.app.Notification.Builder)");
                    }
                }
            } else if (METHOD_SET_RECORD_CONTEXT.equalsIgnoreCase(methodId)) {
                // Only logs. The params are read, but nothing is passed to the recorder.
                UniSdkUtils.w(TAG, "not implement yet");
                if (params != null && params.length > 0) {
                    int length = params.length;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared in-use flag is cleared only when the recorder returns 0, so a failed stop leaves
     * later startRecord calls blocked.
     */
    private void stopRecord() {
        if (mRecorder != null) {
            int nRet = mRecorder.stopRecord();
            UniSdkUtils.i(TAG, "stop:" + nRet);
            boolean success = nRet == 0;
            if (success) {
                SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0);
            }
        }
    }

    /**
     * Configures the recorder entirely from mMomentJsonObj and then starts capture on the
     * Activity. It is reached directly from extendFunc or after the permission dialog.
     */
    private void startRecord() {
        if (mMomentJsonObj == null) {
            UniSdkUtils.e(TAG, "null mMomentJsonObj");
            return;
        }

        try {
            // The flag is shared through SdkMgr and is reset to 0 by stopRecord. While it equals
            // 1, the request is echoed back with result false instead of starting.
            boolean inUsed = SdkMgr.getInst().getPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0) == 1;
            if (inUsed) {
                UniSdkUtils.w(TAG, "media projection is in used.");
                mMomentJsonObj.putOpt("result", false);
                mMomentJsonObj.putOpt("error", "media projection is in used.");
                extendFuncCall(mMomentJsonObj.toString());
                return;
            }

            int quality = mMomentJsonObj.optInt("quality");
            int width = mMomentJsonObj.optInt("width");
            int height = mMomentJsonObj.optInt("height");
            int fps = mMomentJsonObj.optInt("fps");
            int vbr = mMomentJsonObj.optInt("vbr");
            boolean muteAudio = mMomentJsonObj.optBoolean("muteAudio", false);

            String filePath = mMomentJsonObj.optString("fileOutput");
            String coverPath = mMomentJsonObj.optString("coverPath");
            float coverScale = (float) mMomentJsonObj.optDouble("coverScale", 1.0);
            // When no "coverMode" is given, the mode is 0 for a cover path ending in ".png" and 1
            // otherwise, including an empty path.
            int coverMode = mMomentJsonObj.optInt("coverMode", coverPath.endsWith(".png") ? 0 : 1);

            // "fileOutput" wins, and "path" is the fallback key.
            if (TextUtils.isEmpty(filePath)) {
                filePath = mMomentJsonObj.optString("path");
            }

            // The quality rules are: 0 writes quality 3 into the request and uses level 1. Quality
            // 1 applies custom width, height, bitrate and fps only when all four are positive, and
            // then leaves the level unset (-1) so setQuanlity is skipped. Any other value maps to
            // quality minus 2, so 4 gives 2, and a negative result such as -5 - 2 falls back to 1.
            int quality4rec = -1;
            if (quality == 0) {
                UniSdkUtils.w(TAG, "quality not set...");
                mMomentJsonObj.putOpt("quality", 3);
                quality4rec = 1;
            } else if (1 == quality) {
                UniSdkUtils.i(TAG, "customer params");
                if (width > 0 && height > 0 && vbr > 0 && fps > 0) {
                    mRecorder.setWdith(width);
                    mRecorder.setHeight(height);
                    // small values are taken as kbps
                    if (vbr <= 2000) {
                        // For example, a vbr of 1500 becomes 1,500,000, while 4,000,000 is passed
                        // through unchanged.
                        mRecorder.setBitrate(vbr * 1000);
                    } else {
                        mRecorder.setBitrate(vbr);
                    }
                    mRecorder.setFps(fps);
                } else {
                    UniSdkUtils.w(TAG, "customer params but no params set...");
                    quality4rec = 1;
                }
            } else {
                quality4rec = quality - 2;
                if (quality4rec < 0) {
                    quality4rec = 1;
                }
            }

            if (TextUtils.isEmpty(filePath)) {
                UniSdkUtils.w(TAG, "path not set...");
                // The fallback name uses the current epoch milliseconds inside the app's external
                // files directory, and it is written back so the game can see where the file went.
                filePath = new File(myCtx.getExternalFilesDir(null), System.currentTimeMillis() + ".mp4").getPath();
                mMomentJsonObj.putOpt("fileOutput", filePath);
            }

            // The watermark is disabled unless "rec_ext" is a JSON object with a non-empty
            // "waterImageInAssets" or "waterImage". Failures while applying it are caught so
            // recording still proceeds.
            if (mMomentJsonObj.has("rec_ext")) {
                try {
                    JSONObject jsonObject = mMomentJsonObj.optJSONObject("rec_ext");
                    if (jsonObject == null) {
                        mRecorder.enabeDrawWaterMark(false);
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("waterImageInAssets")) ||
                                !TextUtils.isEmpty(jsonObject.optString("waterImage"))) {
                            // The asset branch is chosen whenever the key exists, even if only
                            // "waterImage" is non-empty. In that case the load fails and the
                            // watermark is turned off.
                            if (jsonObject.has("waterImageInAssets")) {
                                Bitmap bitmap = getImageFromAssetsFile(jsonObject.optString("waterImageInAssets"));
                                if (bitmap != null) {
                                    UniSdkUtils.i(TAG, "assets water image loaded");
                                    mRecorder.enabeDrawWaterMark(true);
                                    // The width defaults to 200 when "waterImageWidth" is absent.
                                    mRecorder.setExternalWaterMarkBitmap(bitmap, jsonObject.optInt("waterImageWidth", 200));
                                } else {
                                    UniSdkUtils.e(TAG, "assets water image not exist or fail to load");
                                    mRecorder.setExternalWaterMarkBitmap(null, 0);
                                    mRecorder.enabeDrawWaterMark(false);
                                }
                            } else {
                                // Non-asset watermarks hand the whole "rec_ext" object to the
                                // recorder as a JSON string.
                                mRecorder.setExternalWaterMark(jsonObject.toString());
                                mRecorder.enabeDrawWaterMark(true);
                            }
                        } else {
                            mRecorder.enabeDrawWaterMark(false);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                mRecorder.enabeDrawWaterMark(false);
            }
            if (quality4rec >= 0) {
                mRecorder.setQuanlity(quality4rec);
            }

            // "region" is tried first and "cropRegion" second. If either key exists but neither
            // holds an object, the capture area is reset to the full screen (null).
            JSONObject region = null;
            if (mMomentJsonObj.has("region") || mMomentJsonObj.has("cropRegion")) {
                region = mMomentJsonObj.optJSONObject("region");
                if (region == null) {
                    region = mMomentJsonObj.optJSONObject("cropRegion");
                }
            }
            if (region == null && (mMomentJsonObj.has("region") || mMomentJsonObj.has("cropRegion"))) {
                UniSdkUtils.w(TAG, "invalid json object for region");
                mRecorder.SetRecordRect(null);
            } else if (region != null) {
                // Ratio keys take precedence over the plain keys. The defaults x=0, y=0, w=1 and
                // h=1 describe the whole frame.
                float x = (float) region.optDouble("x_ratio", region.optDouble("x", 0));
                float y = (float) region.optDouble("y_ratio", region.optDouble("y", 0));
                float w = (float) region.optDouble("w_ratio", region.optDouble("width", 1));
                float h = (float) region.optDouble("h_ratio", region.optDouble("height", 1));
                // The RectF takes w and h as its right and bottom edges. For example, x 0.1, y
                // 0.2, w 0.9, h 0.8 is accepted, but w 0.05 with x 0.1 is rejected and the full
                // screen is used instead.
                if ((w < x) || (h < y) || (w > 1) || (h > 1)) {
                    UniSdkUtils.w(TAG, "invalid x/y/w/h for region");
                    mRecorder.SetRecordRect(null);
                } else {
                    mRecorder.SetRecordRect(new RectF(x, y, w, h));
                }
            } else {
                mRecorder.SetRecordRect(null);
            }

            if (mMomentJsonObj.has("lutImage") || mMomentJsonObj.has("lut_image")) {
                // "lutImage" takes precedence over "lut_image", and the level defaults to 10
                // through "lutLevel" and then "lut_level".
                String lutImage = mMomentJsonObj.optString("lutImage", mMomentJsonObj.optString("lut_image"));
                File file = new File(lutImage);
                int lutLevel = mMomentJsonObj.optInt("lutLevel", mMomentJsonObj.optInt("lut_level", 10));
                // A missing, non-regular or zero-length file turns the lookup filter off with
                // level 0 instead of failing the recording.
                if (TextUtils.isEmpty(lutImage) || !file.exists() || !file.isFile() || 0 >= file.length()) {
                    UniSdkUtils.w(TAG, "lutImage invalid, lut function disable");
                    lutLevel = 0;
                    mRecorder.setLut(null, lutLevel);
                } else {
                    mRecorder.setLut(BitmapFactory.decodeFile(lutImage), lutLevel);
                }
            } else {
                // disable lut
                mRecorder.setLut(null, 0);
            }

            // With a cover path, the recorder receives a JSON string of the form
            // {"cover_image":{"path":...,"scale":...,"mode":...}}. The scale defaults to 1.0.
            if (!TextUtils.isEmpty(coverPath)) {
                JSONObject coverObj = new JSONObject();
                coverObj.putOpt("path", coverPath);
                coverObj.putOpt("scale", coverScale);
                coverObj.putOpt("mode", coverMode);

                JSONObject configObj = new JSONObject();
                configObj.putOpt("cover_image", coverObj);
                UniSdkUtils.i(TAG, "configRecorderSettings::::" + configObj);
                mRecorder.configRecorderSettings(configObj.toString());
            }

            // The key-frame interval defaults to 1.0. Audio capture is the inverse of "muteAudio",
            // and the recorder must be fully configured before startRecord is called.
            mRecorder.setIFrameInterval((float) mMomentJsonObj.optDouble("frameInterval", 1D));
            mRecorder.setMoviePath(filePath);
            mRecorder.enableRecordAudio(!muteAudio);
            mRecorder.startRecord((Activity) myCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the asset is missing or cannot be decoded. Callers treat null as "disable
     * watermark".
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = myCtx.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * The whole request object goes to the helper unchanged, and its results arrive through the
     * onTranscode* callbacks rather than a return value.
     */
    private void transcodeVideo(JSONObject param) {
        newTrimInstance();
        mTrimVideo.transcodeVideoByMediaCodec(param);
    }

    /**
     * Runs on the worker thread and echoes the request back with "result", which stays -1 if the
     * helper throws.
     */
    private void trim(JSONObject request) {
        newTrimInstance();

        String inputFile = request.optString("fileInput");
        String output = request.optString("fileOutput");
        int start = request.optInt("start");
        int end = request.optInt("end");
        // Values of 1000 or more are divided down with integer division, so 1500 becomes 1 and
        // 90000 becomes 90. Smaller values such as 900 are passed on unchanged as seconds.
        if (start >= 1000) { // ms to s
            start /= 1000;
        }
        if (end >= 1000) { // ms to s
            end /= 1000;
        }
        // An empty or reversed range is widened to one second. For example, start 5000 and end
        // 3000 become 5 and 3, and end is then set to 6.
        if (end <= start) {
            end = start + 1;
        }

        int result = -1;
        try {
            result = mTrimVideo.trim(inputFile, output, start, end);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            request.putOpt("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * The merge happens only when every listed input exists. An empty or absent "fileInputs" array
     * returns without any callback to the game.
     */
    private void merge(int flag, JSONObject request) {
        newTrimInstance();

        JSONArray inputFileArray = request.optJSONArray("fileInputs");
        if (inputFileArray == null || inputFileArray.length() == 0) {
            return;
        }

        ArrayList<String> fileList = new ArrayList<>(inputFileArray.length());
        for (int index = 0; index != inputFileArray.length(); ++index) {
            fileList.add(inputFileArray.optString(index));
        }

        boolean result = false;
        String output = request.optString("fileOutput");
        // check all input files
        boolean allExist = true;
        for (String file : fileList) {
            if (!new File(file).exists()) {
                allExist = false;
                break;
            }
        }

        if (allExist) {
            try {
                // The flag comes from message arg1. The result stays false when an input is
                // missing or the helper throws.
                result = mTrimVideo.mergeVideoList(fileList, output, flag);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            UniSdkUtils.e(TAG, "input file(s) not exist.");
        }
        try {
            request.putOpt("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * Empty video, audio or output paths return without any callback. Otherwise the request is
     * answered with "result" (default -1) and a "msg", which is null on success.
     */
    private void mergeVa(JSONObject request) {
        newTrimInstance();

        String inputVideo = request.optString("videoInput");
        String inputAudio = request.optString("audioInput");
        String output = request.optString("fileOutput");

        if (TextUtils.isEmpty(inputVideo) || TextUtils.isEmpty(inputAudio) || TextUtils.isEmpty(output)) {
            UniSdkUtils.e(TAG, "invalid params.");
            return;
        }

        int result = -1;
        String msg = null;
        // check input files
        if (new File(inputVideo).exists() && new File(inputAudio).exists()) {
            try {
                result = mTrimVideo.addaudio(inputVideo, inputAudio, output);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            msg = "input files not exist";
            UniSdkUtils.e(TAG, msg);
        }
        try {
            request.putOpt("result", result);
            request.putOpt("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * Without a "param" object, a copy of the whole request minus "methodId" is used as the
     * parameters. All eight keys must be present, or the reply carries only "msg" naming the
     * missing ones, for example "'start_time,loop' not found", and no "result".
     */
    private void mixAudio(JSONObject request) {
        newTrimInstance();

        try {
            JSONObject param = null;
            if (request.has("param")) {
                param = request.optJSONObject("param");
            } else {
                UniSdkUtils.w(TAG, "no param found, by pass the original json");
                param = new JSONObject(request.toString());

                param.remove("methodId");
            }
            UniSdkUtils.i(TAG, "param for " + "mixAudio" + ": " + param);

            boolean hasSetParams = true;
            String[] paramKeys = new String[] {"video_path", "audio_path", "save_path", "video_volume", "audio_volume", "start_time", "end_time", "loop"};
            StringBuilder paramsMissing = new StringBuilder();
            for (String key : paramKeys) {
                if (!param.has(key)) {
                    if (paramsMissing.length() > 0) {
                        paramsMissing.append(",");
                    }
                    paramsMissing.append(key);
                    hasSetParams = false;
                }
            }

            if (hasSetParams) {
                int result = mTrimVideo.mixAudio(param);
                request.putOpt("result", result);
            } else {
                String msg = "'" + paramsMissing.toString() + "' not found";
                request.putOpt("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * Accepts the camelCase keys "videoPath" and "imagePath" as well. Each is renamed to its
     * snake_case form only when that form is absent, because remove returns the value being moved.
     */
    private void createVideoCover(JSONObject request) {
        newTrimInstance();

        try {
            JSONObject param = null;
            if (request.has("param")) {
                param = request.optJSONObject("param");
            } else {
                UniSdkUtils.w(TAG, "no param found, by pass the original json");
                param = new JSONObject(request.toString());

                param.remove("methodId");
            }

            if (!param.has("video_path") && param.has("videoPath")) {
                param.putOpt("video_path", param.remove("videoPath"));
            }
            if (!param.has("image_path") && param.has("imagePath")) {
                param.putOpt("image_path", param.remove("imagePath"));
            }

            UniSdkUtils.i(TAG, "param for " + "getCover" + ": " + param);

            boolean hasSetParams = true;
            // The same missing-key report as mixAudio applies. On success, "result" holds the
            // helper's boolean.
            String[] paramKeys = new String[] {"video_path", "image_path", "scale", "mode"};
            StringBuilder paramsMissing = new StringBuilder();
            for (String key : paramKeys) {
                if (!param.has(key)) {
                    if (paramsMissing.length() > 0) {
                        paramsMissing.append(",");
                    }
                    paramsMissing.append(key);
                    hasSetParams = false;
                }
            }

            if (hasSetParams) {
                boolean result = mTrimVideo.getCover(param);
                request.putOpt("result", result);
            } else {
                String msg = "'" + paramsMissing.toString() + "' not found";
                request.putOpt("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    private void getRecordingState(JSONObject request) {
        boolean result = false;
        if (mRecorder != null) {
            // Runs on the worker thread and answers through its request JSON, returning both
            // "result" and "isRecording".
            result = mRecorder.isRecording();
        }
        UniSdkUtils.i(TAG, "isRecording: " + result);
        try {
            request.putOpt("result", result);
            request.putOpt("isRecording", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not inspected. Any answer to this request code reruns startRecord
        // with the saved request, which repeats the in-use and configuration steps.
        if (CODE_REQ_PERMISSION == requestCode) {
            startRecord();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void onStart() {
        // Sends the game a startRecord reply with result true. It is a fresh object, not the saved
        // request.
        UniSdkUtils.i(TAG, "onStart");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", METHOD_START_RECORD);
            jsonObject.putOpt("result", true);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Sends only the "stopRecord" method id, with no result field.
        UniSdkUtils.i(TAG, "onStop");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", METHOD_STOP_RECORD);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        UniSdkUtils.e(TAG, "onError: " + errorCode + ", " + errorMessage);

        // Stops first, which clears the in-use flag when the stop succeeds, and then reports
        // "errorRecord" with the recorder's code and message.
        stopRecord();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", "errorRecord");
            jsonObject.putOpt("result", false);
            jsonObject.putOpt("code", errorCode);
            jsonObject.putOpt("error", errorMessage);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int onEvent, JSONObject param) {
        UniSdkUtils.e(TAG, "onEvent: " + onEvent + ", " + param);
        try {
            // Copies the recorder's payload so that adding "methodId" does not modify the object
            // the recorder passed in.
            JSONObject jsonObject = new JSONObject(param.toString());
            jsonObject.putOpt("methodId", "onEvent");
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeCompleted(int completed) {
        UniSdkUtils.i(TAG, "onTranscodeCompleted: " + completed);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", "onTranscodeCompleted");
            jsonObject.putOpt("code", completed);
            // The callback may arrive on a non-main thread. Posting to mMainHandler moves the
            // reply onto the main looper, and this relies on newTrimInstance having already
            // created the handler.
            Message.obtain(mMainHandler, 0, jsonObject.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeFailed(Throwable exception) {
        UniSdkUtils.i(TAG, "onTranscodeFailed: " + exception);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", "onTranscodeFailed");
            jsonObject.putOpt("throwable", exception);
            Message.obtain(mMainHandler, 0, jsonObject.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeProgress(double progress) {
        UniSdkUtils.i(TAG, "onTranscodeProgress: " + progress);
        // Progress is always logged but forwarded only when the current transcode request asked
        // for it.
        if (!needTranscodeProgress) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", "onTranscodeProgress");
            jsonObject.putOpt("progress", progress);
            Message.obtain(mMainHandler, 0, jsonObject.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeCanceled() {
        UniSdkUtils.i(TAG, "onTranscodeCanceled");
        try {
            JSONObject jsonObject = new JSONObject();
            // The cancel reply has no payload besides its method id.
            jsonObject.putOpt("methodId", "onTranscodeCanceled");
            Message.obtain(mMainHandler, 0, jsonObject.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches queued editing and state requests on the worker looper. The weak reference lets
     * the SDK object be collected, and messages arriving after that are dropped with a log.
     */
    private static class WorkerHandler extends Handler {

        private final WeakReference<SdkCcMoment> mRef;

        WorkerHandler(Looper workerLooper, SdkCcMoment target) {
            super(workerLooper);
            mRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment self = mRef.get();
            if (self == null) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }
            switch (msg.what) {
                case CODE_TRIM: {
                    self.trim((JSONObject) msg.obj);
                    break;
                }
                case CODE_MERGE_VIDEOS: {
                    self.merge(msg.arg1, (JSONObject) msg.obj);
                    break;
                }
                case CODE_MERGE_VIDEO_AUDIO: {
                    self.mergeVa((JSONObject) msg.obj);
                    break;
                }
                case CODE_IS_RECORDING: {
                    self.getRecordingState((JSONObject) msg.obj);
                    break;
                }
                case CODE_MIX_AUDIO: {
                    self.mixAudio((JSONObject) msg.obj);
                    break;
                }
                case CODE_CREATE_VIDEO_COVER: {
                    self.createVideoCover((JSONObject) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Delivers prebuilt JSON reply strings on the main looper. Every message it receives is
     * treated as such a string, whatever its what code.
     */
    private static class CallbackMainHandler extends Handler {

        private final WeakReference<SdkCcMoment> mRef;

        CallbackMainHandler(SdkCcMoment target) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment self = mRef.get();
            if (self == null) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }
            self.extendFuncCall((String) msg.obj);
        }
    }
}
