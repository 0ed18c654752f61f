/*
 * Detects system screenshots through a MediaStore content observer, a screenshot-finished
 * broadcast and FileObservers on fixed folders, and reports each new screenshot path to the game
 * through extendFuncCall. Every source posts to one main-thread Handler. Message 1 carries a
 * candidate path, which is watermarked on a background task when a mask is set and then becomes
 * message 2, the file callback. Message -1 carries error text. The shared sSet drops names already
 * seen. init must run before extendFunc registers, because it builds the handler, listeners and
 * observer array that startAllObs uses, while lifecycle callbacks stop and restart the listeners.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：用于捕获系统截屏事件的 SDK，使用该 SDK 接入 NTUniSDK 框架的游戏在发生截屏时会收到 SDK 返回的通知，游戏客户端收到通知后可以做自己需要进行的逻辑处理。
 */
public class SdkCatchScreenshot extends SdkBase {
    private static final String TAG = "SdkCatchScreenshot";
    private static final String SDK_VER = "1.4"; // 插件版本号
    private static final String CHANNEL = "catch_screenshot"; // SDK 名称

    private static final String METHOD_REGISTER = "registerSystemScreenshot"; // 注册监听
    private static final String METHOD_UNREGISTER = "unregisterSystemScreenshot"; // 取消监听
    private static final String METHOD_CALLBACK = "systemScreenshot";  // 截屏事件回调

    /**
     * The remainder keeps the permission request code within 0..65535, the 16-bit range that
     * request codes are limited to.
     */
    private static final int REQ_CODE = Math.abs(-2029068537) % 65536; // 权限检查请求码

    /**
     * Matched against the lower-cased MediaStore DATA path in shouldConsider, so Latin entries
     * must be written in lower case to ever match.
     */
    private static final String[] KEYWORDS = new String[]{"screenshot", "snapshot", "截屏", "截图"}; // 关键字数组
    /**
     * startAllObs creates one ScreenshotFileObserver for each entry, which is why init sizes
     * screenshotFileObservers from this array.
     */
    private static final String[] OBSERVER_PATHS = new String[]{"/mnt/sdcard/Pictures/Screenshots", "/mnt/sdcard2/Pictures/Screenshots", "/mnt/sdcard/quicknote/snapshot"}; // 监听路径数组
    /**
     * Model prefixes compared with startsWith in isRediculousDevices; on matching devices the
     * listeners follow window focus instead of onStop/onRestart.
     */
    private static final String[] REDICULOUS_MODELS = new String[]{"NEM", "CAM", "KIW", "RIO"}; // 特定华为机型前缀集合

    /**
     * Names already reported, shared by every instance and every source. add() returning false
     * marks a duplicate. The set is synchronized because tasks add from pool threads and
     * FileObservers from their own thread. Nothing here removes entries, so a later file with a
     * reused name is never reported again in this process.
     */
    private static Set<String> sSet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Written in init; when true, ObserverTask reports a copy made through the item's content URI
     * instead of the raw DATA path.
     */
    private static boolean laterThanQ = false;

    /**
     * Every source checks this before doing any work, so events that arrive while it is false are
     * dropped rather than queued.
     */
    private boolean foreground = true; // 前后台标记位，true 前台，false 后台
    /**
     * Kept while a permission request is pending, so the original request can be echoed back with
     * an enable field once the answer arrives.
     */
    private JSONObject cachedJsonObject; // 缓存注册请求 JSON 对象
    private Handler mHandler; // 消息处理器
    private BroadcastReceiver receiver; // 广播监听器
    private ContentObserver observer; // 内容变化监听器
    private ScreenshotFileObserver[] screenshotFileObservers; // 截屏文件监听器数组
    /**
     * Set by register and cleared by unregister; startAllObs refuses to start while it is false,
     * and every event path checks it.
     */
    private boolean enable; // 使能开关，true 开，false 关
    /**
     * Makes startAllObs and stopAllObs idempotent, so repeated lifecycle calls neither register
     * twice nor unregister something not registered.
     */
    private boolean mObsStarted = false; // 监听状态，true 开启，false 关闭
    // 水印处理参数
    private File waterMaskFile = null;
    /**
     * Indexes the corner switch in addWaterMask: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right.
     */
    private int positionMode = 3;
    private int padding = 0;
    private boolean replaceOriginal = false;

    public SdkCatchScreenshot(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "SdkCatchScreenshot init");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            laterThanQ = true;
        } else {
            laterThanQ = false;
        }

        // Runs on the main looper, so extendFuncCall is always invoked from the main thread.
        // Messages 1 and -1 are removed when the app goes to the background, which drops anything
        // still inside its 100 ms delay. Message 2 is never removed.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                UniSdkUtils.i(TAG, "handleMessage: " + msg);
                switch (msg.what) {
                    case -1:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("methodId", METHOD_CALLBACK);
                            jsonObject.putOpt("error", msg.obj);
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // waterMaskFile is re-read here and not when the event was queued, so
                        // unregistering clears the watermark for messages still pending.
                        if (SdkCatchScreenshot.this.waterMaskFile != null) {
                            // The task sends message 2 back to this handler with the watermarked
                            // path, or with the original path when watermarking fails.
                            WaterMaskTask task = new WaterMaskTask(SdkCatchScreenshot.this, this);
                            File originFileObj = new File(String.valueOf(msg.obj));
                            try {
                                // noinspection ConstantConditions
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, originFileObj, waterMaskFile, positionMode, padding, replaceOriginal);
                                } else {
                                    task.execute(originFileObj, waterMaskFile, positionMode, padding, replaceOriginal);
                                }
                            } catch (Exception e) {
                                UniSdkUtils.w(TAG, "" + e.getMessage());
                                TaskOperator<Object> operator = new TaskOperator<>(task);
                                operator.processInBackground(originFileObj, SdkCatchScreenshot.this.waterMaskFile, SdkCatchScreenshot.this.positionMode, SdkCatchScreenshot.this.padding, SdkCatchScreenshot.this.replaceOriginal);
                            }
                        } else {
                            // With no mask the message is relabelled 2 and handled in the same
                            // call, so the raw path is reported without a background hop.
                            msg.what = 2;
                            handleMessage(msg);
                        }
                        break;
                    case 2:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("methodId", METHOD_CALLBACK);
                            jsonObject.putOpt("file", msg.obj);
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // The observer's callbacks arrive on the main thread, so the MediaStore query is handed to
        // ObserverTask to keep it off that thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                UniSdkUtils.d(TAG, "onChange " + uri.toString());
                UniSdkUtils.i(TAG, "enable: " + SdkCatchScreenshot.this.enable + ", foreground: " + SdkCatchScreenshot.this.foreground);
                if (SdkCatchScreenshot.this.enable && SdkCatchScreenshot.this.foreground) {
                    ObserverTask task = new ObserverTask(SdkCatchScreenshot.this, SdkCatchScreenshot.this.mHandler);
                    try {
                        // noinspection ConstantConditions
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
                        } else {
                            task.execute(uri);
                        }
                    } catch (Exception e) {
                        UniSdkUtils.w(TAG, "" + e.getMessage());
                        TaskOperator<Uri> operator = new TaskOperator<Uri>(task);
                        operator.processInBackground(uri);
                    }
                    // super.onChange is reached only when the event passes the enable and
                    // foreground check.
                    super.onChange(selfChange, uri);
                }
            }
        };

        // The broadcast carries no file path, so ReceiverTask takes the newest image in MediaStore
        // as the screenshot.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UniSdkUtils.d(TAG, "onReceive: " + intent);
                UniSdkUtils.i(TAG, "enable: " + SdkCatchScreenshot.this.enable + ", foreground: " + SdkCatchScreenshot.this.foreground);
                if (SdkCatchScreenshot.this.enable && SdkCatchScreenshot.this.foreground) {
                    ReceiverTask task = new ReceiverTask(SdkCatchScreenshot.this, SdkCatchScreenshot.this.mHandler);
                    try {
                        // noinspection ConstantConditions
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    } catch (Exception e) {
                        UniSdkUtils.w(TAG, "" + e.getMessage());
                        final TaskOperator<Void> operator = new TaskOperator<>(task);
                        operator.processInBackground();
                    }
                }
            }
        };

        // Only the array is allocated here; startAllObs fills it with new observers each time it
        // starts.
        screenshotFileObservers = new ScreenshotFileObserver[OBSERVER_PATHS.length];
        if (listener != null) {
            // Initialisation has no asynchronous step, so success (0) is reported at once.
            listener.finishInit(0);
        }
    }

    /**
     * 判定是否为截屏文件
     *
     * @param data     截屏文件路径
     * @param fileName 截屏文件名
     * @param modTime  截屏文件修改时间
     * @return 是否截屏文件，true 表示是，false 表示否
     */
    private static boolean shouldConsider(String data, String fileName, long modTime) {
        // Keyword test on the lower-cased path, e.g.
        // "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png" contains "screenshot" and
        // sets the flag.
        boolean screenshotFlag = false;
        if (data != null) {
            data = data.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (data.contains(keyword)) {
                    screenshotFlag = true;
                    break;
                }
            }
        }

        try {
            // Fallback only when the keyword test failed, UniSdkUtils.isMuMu() is true and modTime
            // is non-zero (File.lastModified gives 0 for a missing file). The name must then start
            // with "mumu" plus the 12-digit yyyyMMddHHmm stamp of the modification time, and the
            // catch covers a null fileName.
            if (!screenshotFlag && UniSdkUtils.isMuMu() && 0 != modTime) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
                String date_string = format.format(new Date(modTime));
                fileName = fileName.toLowerCase();
                if (fileName.startsWith("mumu" + date_string)) {
                    screenshotFlag = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Walks from the file up through its parents; any component starting with "." rejects it,
        // so "/sdcard/.cache/screenshot.png" is ignored even though it matches a keyword. The walk
        // stops at the root, whose name is empty, or at a "." component.
        boolean ignored = false;
        if (data != null) {
            File file = new File(data);
            while (file != null && !TextUtils.isEmpty(file.getName()) && !".".equals(file.getName())) {
                if (file.getName().startsWith(".")) {
                    UniSdkUtils.w(TAG, "ignore hidden file or folder");
                    ignored = true;
                    break;
                }
                file = file.getParentFile();
            }
        }
        // A file is accepted only when some test matched and no hidden component was found.
        return screenshotFlag && !ignored;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    public void login() {
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void logout() {
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(3)";
    }

    @Override
    public void setFloatBtnVisible(boolean visible) {
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void openManager() {
    }

    /**
     * 注册或取消截屏监听，结果通过 extendFuncCall 回调
     *
     * @param jsonObject 参数 json text
     * @see "<ul>"
     * "<li>methodId - {@link #METHOD_REGISTER}(注册监听器，开启监听)，{@link #METHOD_UNREGISTER} (取消监听器，关闭监听)</li>"
     * "<li>waterMask - 水印 bitmap 文件路径</li>"
     * "<li>positionMode - 水印位置模式，0 左上，1 右上，2 左下，3 右下(默认)</li>"
     * "<li>padding - 水印边际宽度，默认 0</li>"
     * "<li>replaceOriginal - 是否替换原截屏，false - 不覆盖原截屏(默认)，true - 覆盖原截屏</li>"
     * "</ul>"
     */
    @Override
    public void extendFunc(String jsonObject) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonObject);
        try {
            JSONObject json = new JSONObject(jsonObject);
            // The method id is compared ignoring case, and any other id is ignored with no
            // callback.
            String methodId = json.optString("methodId");
            if (METHOD_REGISTER.equalsIgnoreCase(methodId)) {
                // Watermark settings are replaced only when waterMask is non-empty; otherwise the
                // mask is cleared, so each register call fully defines the watermark state.
                if (!TextUtils.isEmpty(json.optString("waterMask"))) {
                    this.waterMaskFile = new File(json.optString("waterMask"));
                    this.positionMode = json.optInt("positionMode", 3);
                    this.padding = json.optInt("padding", 0);
                    // optBoolean defaults to false, so the original screenshot is kept unless the
                    // caller asks otherwise.
                    this.replaceOriginal = json.optBoolean("replaceOriginal");
                } else {
                    this.waterMaskFile = null;
                }

                final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // A runtime request is made only when both the target SDK and the device are at M
                // or later and read access is missing. The answer arrives in
                // sdkOnRequestPermissionsResult under REQ_CODE, so the request JSON is cached
                // first, and myCtx must be an Activity for the cast.
                if (getTargetSdkVersion() >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(myCtx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    cachedJsonObject = json;
                    ScrPermissionUtil.toReqPermission((Activity) myCtx, mHandler, REQ_CODE, permissions, new ScrPermissionUtil.OnDenyCallback() {
                        @Override
                        public void onDeny() {
                            doWhenPermissionDenied(permissions);
                        }
                    });
                } else {
                    // enable must be set before startAllObs, which returns early while it is
                    // false.
                    enable = true;
                    startAllObs();
                    enableResult(json);
                }
            } else if (METHOD_UNREGISTER.equalsIgnoreCase(methodId)) {
                // Unregister only clears the flags. The listeners stay registered until stopAllObs
                // runs on exit or backgrounding, but every event path checks enable, so nothing
                // more is reported.
                enable = false;
                waterMaskFile = null;
                enableResult(json);
            }
        } catch (Exception e) {
            // Malformed JSON is only logged, and the caller gets no callback.
            UniSdkUtils.w(TAG, "extendFunc: " + e.getMessage());
        }
    }

    /**
     * 开启监听
     */
    private void startAllObs() {
        UniSdkUtils.i(TAG, "startAllObs");
        // Also refuses while enable is false, so a restart after unregister does not bring the
        // listeners back.
        if (mObsStarted || !enable) {
            return;
        }

        UniSdkUtils.i(TAG, "startAllObs indeed");
        mObsStarted = true;

        // 注册内容监听
        myCtx.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);

        // 注册广播接收器
        if (!isHw5Device()) {
            // On devices matched by isHw5Device the broadcast is skipped. receiver is nulled so
            // stopAllObs does not try to unregister it; after that this instance never registers
            // it again.
            IntentFilter filter = new IntentFilter("android.intent.action.SCREENSHOT_FINISHED");
            // Exported, so the screenshot broadcast sent by another process can be delivered.
            ContextCompat.registerReceiver(myCtx, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            receiver = null;
        }

        // 注册截屏文件监听器
        for (int i = 0; i != OBSERVER_PATHS.length; i++) {
            screenshotFileObservers[i] = new ScreenshotFileObserver(OBSERVER_PATHS[i], mHandler);
            screenshotFileObservers[i].startWatching();
        }
    }

    /**
     * 关闭监听
     */
    private void stopAllObs() {
        UniSdkUtils.i(TAG, "stopAllObs");
        if (!mObsStarted) {
            return;
        }

        UniSdkUtils.i(TAG, "stopAllObs indeed");
        mObsStarted = false;

        // 取消内容监听
        if (observer != null) {
            // Unregistering the content observer keeps the instance, so startAllObs can register
            // the same one again.
            myCtx.getContentResolver().unregisterContentObserver(observer);
        }

        // 取消广播接收器监听
        if (receiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so a failure here is
            // only logged and the remaining observers are still stopped.
            try {
                myCtx.unregisterReceiver(receiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // 取消截屏文件监听
        if (screenshotFileObservers != null && screenshotFileObservers.length > 0) {
            for (ScreenshotFileObserver observer : screenshotFileObservers) {
                if (observer != null) {
                    observer.stopWatching();
                }
            }
        }
    }

    @Override
    public void exit() {
        // Listeners are released before the base exit runs, so no callback reaches the game after
        // it shuts down.
        stopAllObs();
        super.exit();
    }

    @Override
    public void sdkOnStop() {
        // 特定华为机型由窗口焦点变化处理
        if (isRediculousDevices() || !hasInit) {
            return;
        }

        this.foreground = false;
        if (mHandler != null) {
            UniSdkUtils.i(TAG, "handler removeMessages");
            // Drops screenshot and error messages still inside their 100 ms delay, so nothing
            // queued before backgrounding is reported afterwards.
            mHandler.removeMessages(1);
            mHandler.removeMessages(-1);
        }
        stopAllObs();
    }

    @Override
    public void sdkOnRestart() {
        // 特定华为机型由窗口焦点变化处理
        if (isRediculousDevices() || !hasInit) {
            return;
        }

        this.foreground = true;
        // getDelayMilSec gives 600 ms below Lollipop and 0 otherwise. Even with 0 the start is
        // posted, so it runs after the current main-thread message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAllObs();
            }
        }, getDelayMilSec());
    }

    @Override
    public void sdkOnWindowFocusChanged(boolean focus) {
        UniSdkUtils.i(TAG, "sdkOnWindowFocusChanged: " + focus);
        if (!hasInit) {
            return;
        }

        try {
            // 处理 MuMu 模拟器特殊情况
            if (UniSdkUtils.isMuMu()) {
                foreground = focus;
                if (!focus && mHandler != null) {
                    UniSdkUtils.i(TAG, "handler removeMessages");
                    mHandler.removeMessages(1);
                    mHandler.removeMessages(-1);
                }
            }

            // 处理特定华为机型特殊情况
            if (isRediculousDevices()) {
                foreground = focus;
                if (focus) {
                    startAllObs();
                } else {
                    if (mHandler != null) {
                        UniSdkUtils.i(TAG, "handler removeMessages");
                        mHandler.removeMessages(1);
                        mHandler.removeMessages(-1);
                    }
                    stopAllObs();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 特定华为机型判定
     *
     * @return true - 属于 {@link #REDICULOUS_MODELS} 中的华为机型，false - 其他设备
     */
    private boolean isRediculousDevices() {
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            String model = Build.MODEL;
            for (String x : REDICULOUS_MODELS) {
                if (model.startsWith(x)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Android 6.0 以下华为设备判定
     *
     * @return true - 系统低于 Android 6.0 的华为设备，false - 其他设备
     */
    private boolean isHw5Device() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Read permission is re-checked through ContextCompat instead of relying on grantResults,
        // so the decision rests on the real current state.
        if (REQ_CODE == requestCode) {
            // 检查读取文件权限
            if (ContextCompat.checkSelfPermission(myCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 开启监听
                enable = true;
                startAllObs();
                // Echoes the request JSON cached in extendFunc, now carrying the enable result.
                enableResult(cachedJsonObject);
            } else {
                doWhenPermissionDenied(permissions);
            }
        }
    }

    /**
     * 读取文件权限被拒
     *
     * @param permissions 权限集
     */
    private void doWhenPermissionDenied(String[] permissions) {
        // Disables capture and answers the cached request with enable false before showing the
        // hint.
        enable = false;
        enableResult(cachedJsonObject);
        // 显示提示框
        ScrPermissionUtil.showFailureHint((Activity) myCtx, mHandler, getChannel(), permissions);
    }

    /**
     * 回调监听开关结果
     *
     * @param json json对象
     */
    private void enableResult(JSONObject json) {
        // With no cached request, json is null and no callback is made. The passed object itself
        // gains the enable field.
        if (json != null) {
            try {
                json.putOpt("enable", enable);
                extendFuncCall(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取回到前台后重新开启监听的延迟时间
     *
     * @return 延迟时间
     */
    private static long getDelayMilSec() {
        // Zero on Lollipop and later, so restarting the listeners only waits for the posted
        // runnable.
        long delay = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            delay = 600;
        }
        return delay;
    }

    /**
     * 获取应用的 targetSdkVersion
     *
     * @return targetSdkVersion
     */
    private int getTargetSdkVersion() {
        // Stays 0 if the package lookup fails, which fails the M check in extendFunc and skips the
        // runtime permission request.
        int target = 0;
        try {
            final PackageManager manager = myCtx.getPackageManager();
            target = manager.getPackageInfo(myCtx.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * 截屏文件监听器
     */
    class ScreenshotFileObserver extends FileObserver {

        private String mPath;               // 截屏文件路径
        private Handler handler;            // 消息处理器

        ScreenshotFileObserver(String path, Handler handler) {
            // Only CLOSE_WRITE is watched, which fires once the writer closes the file, so the
            // image is complete when it is reported.
            super(path, FileObserver.CLOSE_WRITE);
            this.handler = handler;
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            UniSdkUtils.i(TAG, "onEvent event:" + event + " path:" + path);
            // 事件匹配检查
            if (!enable || !foreground || FileObserver.CLOSE_WRITE != event) {
                return;
            }
            // path is the file name relative to the watched folder, and it shares sSet with
            // MediaStore display names, so a name reported by another source is skipped.
            if (!sSet.add(path)) {
                return;
            }

            // 构建并发送消息
            Message msg = Message.obtain(this.handler);
            msg.what = 1;
            // Joins the watched folder and the relative name to form the full path that the
            // handler reports.
            File file = new File(this.mPath, path);
            msg.obj = file.getPath();
            // Removing pending message 1 before sending means only the last file of a burst within
            // 100 ms is reported, although earlier names are already in sSet.
            this.handler.removeMessages(1);
            this.handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * 内容监听处理异步任务
     */
    private static final class ObserverTask extends AsyncTask<Uri, Void, String> implements TaskInterface<Uri> {
        /**
         * A weak reference, so a task still queued in the pool does not keep the SDK object alive.
         */
        private WeakReference<SdkCatchScreenshot> mRef;
        private Handler handler;

        ObserverTask(SdkCatchScreenshot source, Handler handler) {
            mRef = new WeakReference<>(source);
            this.handler = handler;
        }

        private String getAndroidQPath(Context context, Uri uri, String desPath) throws InterruptedException {
            // Polls IS_PENDING for up to three queries. If the item stays pending each time, the
            // loop sleeps 1 s after each query and exits after the third, about 3 s, then copies
            // anyway.
            int maxTry = 3;
            while (true) {
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(uri, new String[]{
                        MediaStore.Images.Media.IS_PENDING
                }, null, null, null);
                final boolean isPending = cursor != null && cursor.moveToFirst() && 1 == cursor.getInt(0);
                if (cursor != null) {
                    cursor.close();
                }
                maxTry -= 1;
                if (!isPending) {
                    break;
                }
                UniSdkUtils.i(TAG, "isPending now, wait for a second then try again");
                Thread.sleep(1000);
                if (maxTry <= 0) {
                    break;
                }
            }
            // The item URI and display name go to AQFileCopyUtil, and the path it returns becomes
            // the reported path.
            return AQFileCopyUtil.getPathFromInputStreamUri(context, uri, desPath);
        }

        @Override
        public Object processInBackground(Uri... params) {
            // Lets TaskOperator run the protected doInBackground directly on its own thread.
            return doInBackground(params);
        }

        @Override
        protected String doInBackground(Uri... params) {
            UniSdkUtils.i(TAG, "ObserverTask's doInBackground: " + Arrays.toString(params));
            SdkCatchScreenshot source = this.mRef.get();
            // The SDK may be gone, or the call may come with no URI; both end quietly with no
            // message.
            if (null == params || 0 == params.length || null == source || null == this.handler) {
                return null;
            }

            Uri uri = params[0];
            Cursor cursor = null;
            // Changes outside the external images collection are ignored.
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                try {
                    // Sorted newest first, so a collection URI yields its latest image, while an
                    // item URI yields that single row.
                    cursor = source.myCtx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID}, null, null, "date_added DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        File desFileObj = new File(data);
                        long modTime = desFileObj.lastModified();
                        UniSdkUtils.d(TAG, "1-got " + name + " " + data + " " + modTime + " " + System.currentTimeMillis());
                        // The filter runs before sSet.add and && short-circuits, so rejected names
                        // are never recorded and stay eligible later.
                        if (SdkCatchScreenshot.shouldConsider(data, name, modTime) && sSet.add(name)) {
                            String inputPath = data;

                            // On Q and later the row's _ID builds the item URI
                            // EXTERNAL_CONTENT_URI/_ID and a copy path replaces DATA. If that
                            // throws, the DATA path is still reported.
                            if (SdkCatchScreenshot.laterThanQ) {
                                try {
                                    int index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                    uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + File.separator + index);
                                    inputPath = getAndroidQPath(source.myCtx, uri, name);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                            Message message = Message.obtain(this.handler, 1, inputPath);
                            this.handler.removeMessages(1);
                            this.handler.sendMessageDelayed(message, 100);
                        }
                    }
                } catch (Throwable t) {
                    // Any failure becomes message -1, whose text the handler sends to the game as
                    // an error callback.
                    UniSdkUtils.w(TAG, "get cursor error: " + t);
                    Message message = Message.obtain(this.handler, -1, t.toString());
                    this.handler.removeMessages(-1);
                    this.handler.sendMessageDelayed(message, 100);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return null;
        }
    }

    /**
     * 广播监听处理异步任务
     */
    private static final class ReceiverTask extends AsyncTask<Void, Void, String> implements TaskInterface<Void> {
        private WeakReference<SdkCatchScreenshot> mRef;
        private Handler handler;

        ReceiverTask(SdkCatchScreenshot source, Handler handler) {
            this.mRef = new WeakReference<>(source);
            this.handler = handler;
        }

        @Override
        public Object processInBackground(Void... params) {
            return doInBackground(params);
        }

        @Override
        protected String doInBackground(Void... params) {
            UniSdkUtils.i(TAG, "ReceiverTask's doInBackground");
            SdkCatchScreenshot source = this.mRef.get();
            // Without the SDK object or a handler there is nothing to report to, so the task ends.
            if (null == source || null == this.handler) {
                return null;
            }

            Cursor cursor = null;
            try {
                // The broadcast has no path, so the newest image by date_added stands in for the
                // screenshot.
                cursor = source.myCtx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null, "date_added DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long modTime = new File(data).lastModified();
                    UniSdkUtils.d(TAG, "2-got " + name + " " + data + " " + modTime + " " + System.currentTimeMillis());
                    // Unlike ObserverTask there is no shouldConsider filter; the newest image is
                    // reported whenever its name is new to sSet.
                    if (!sSet.add(name)) {
                        return null;
                    }

                    Message msg = Message.obtain(this.handler, 1, data);
                    this.handler.removeMessages(1);
                    this.handler.sendMessageDelayed(msg, 100);
                }
            } catch (Throwable t) {
                UniSdkUtils.w(TAG, "get cursor error: " + t);
                Message msg = Message.obtain(this.handler, -1, t.toString());
                this.handler.removeMessages(-1);
                this.handler.sendMessageDelayed(msg, 100);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * 添加水印异步任务
     */
    private static final class WaterMaskTask extends AsyncTask<Object, Void, String> implements TaskInterface<Object> {
        private WeakReference<SdkCatchScreenshot> mRef;
        private Handler handler;

        WaterMaskTask(SdkCatchScreenshot source, Handler handler) {
            this.mRef = new WeakReference<>(source);
            this.handler = handler;
        }

        @Override
        public Object processInBackground(Object... params) {
            return doInBackground(params);
        }

        @Override
        protected String doInBackground(Object... params) {
            SdkCatchScreenshot source = this.mRef.get();
            // params must be, in order: origin File, mask File, Integer mode, Integer padding and
            // Boolean replaceOriginal, as the handler passes them.
            if (null == source || null == this.handler || null == params || 0 >= params.length) {
                return null;
            }

            File originFile = (File) params[0];
            File maskFile = (File) params[1];
            int mode = (Integer) params[2];
            int padding = (Integer) params[3];
            boolean replaceOriginal = (Boolean) params[4];

            Message message = Message.obtain(this.handler, 2);
            // Missing files or a failed watermark fall back to the original path, so exactly one
            // message 2 follows each task.
            if (originFile.exists() && maskFile.exists()) {
                String path = addWaterMask(source.myCtx, originFile, maskFile, mode, padding, replaceOriginal);
                if (!TextUtils.isEmpty(path)) {
                    message.obj = path;
                } else {
                    message.obj = originFile.getPath();
                }
            } else {
                message.obj = originFile.getPath();
            }
            // Posts to the main-thread handler, which turns message 2 into the file callback.
            message.sendToTarget();
            return null;
        }

        private static String addWaterMask(Context context, File originFile, File maskFile, int mode, int padding, boolean replaceOriginal) {
            // The screenshot may still be being written, so a failed decode is retried with maxTry
            // counting down from 5 to 0: up to six retries 500 ms apart, about 3 s in all.
            Bitmap originBitmap = BitmapFactory.decodeFile(originFile.getPath());
            int maxTry = 5;
            while (maxTry >= 0) {
                if (null != originBitmap) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Throwable ignored) {
                }
                UniSdkUtils.e(TAG, "Retry to decode image: " + originFile + "(" + maxTry + ")");
                originBitmap = BitmapFactory.decodeFile(originFile.getPath());
                maxTry -= 1;
            }

            if (null == originBitmap) {
                UniSdkUtils.e(TAG, "Image cannot be decoded: " + originFile);
                return null;
            }

            int originWidth = originBitmap.getWidth();
            int originHeight = originBitmap.getHeight();
            UniSdkUtils.i(TAG, "原截图宽: " + originWidth);
            UniSdkUtils.i(TAG, "原截图高: " + originHeight);

            // The mask is limited to half the screenshot in each dimension.
            int desWidth = originWidth >> 1;
            int desHeight = originHeight >> 1;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the mask's size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(maskFile.getPath(), options);
            int maskWidth = options.outWidth;
            int maskHeight = options.outHeight;
            UniSdkUtils.i(TAG, "水印原图宽: " + maskWidth);
            UniSdkUtils.i(TAG, "水印原图高: " + maskHeight);

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = false;
            bitmapFactoryOptions.inSampleSize = 1;
            // Halve until the height fits, then until the width fits, doubling inSampleSize each
            // step. Example: a 1080x2340 screenshot gives limits 540x1170; an 1600x800 mask passes
            // the height loop, the width loop takes 1600 to 800 to 400, inSampleSize becomes 4,
            // and the decode is about 400x200.
            while (maskHeight > desHeight) {
                maskWidth >>= 1;
                maskHeight >>= 1;
                bitmapFactoryOptions.inSampleSize <<= 1;
            }
            while (maskWidth > desWidth) {
                maskWidth >>= 1;
                bitmapFactoryOptions.inSampleSize <<= 1;
            }
            Bitmap maskBitmap = BitmapFactory.decodeFile(maskFile.getPath(), bitmapFactoryOptions);
            if (null == maskBitmap) {
                UniSdkUtils.e(TAG, "Water image cannot be decoded: " + maskFile);
                return null;
            }

            int maskBitmapWidth = maskBitmap.getWidth();
            int maskBitmapHeight = maskBitmap.getHeight();
            UniSdkUtils.i(TAG, "实际水印图宽: " + maskBitmapWidth);
            UniSdkUtils.i(TAG, "实际水印图高: " + maskBitmapHeight);

            // The screenshot is drawn into a new mutable ARGB_8888 bitmap, which the mask is then
            // drawn over.
            Bitmap resultBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(originBitmap, 0, 0, null);

            // 0 左上，1 右上，2 左下，3 右下
            switch (mode) {
                case 0:
                    canvas.drawBitmap(maskBitmap, padding, padding, null);
                    break;
                case 1:
                    canvas.drawBitmap(maskBitmap, originBitmap.getWidth() - maskBitmapWidth - padding, padding, null);
                    break;
                case 2:
                    canvas.drawBitmap(maskBitmap, padding, originBitmap.getHeight() - maskBitmapHeight - padding, null);
                    break;
                case 3:
                    canvas.drawBitmap(maskBitmap, originBitmap.getWidth() - maskBitmapWidth - padding, originBitmap.getHeight() - maskBitmapHeight - padding, null);
                    break;
                default:
                    break;
            }
            canvas.save();
            canvas.restore();

            File targetFile = null;
            // Overwriting reports the original path. Otherwise the copy goes to save_<millis>.png
            // in the app's external files folder, so each save gets a new name.
            if (replaceOriginal) {
                targetFile = originFile;
            } else {
                targetFile = new File(context.getExternalFilesDir(null), "save_" + System.currentTimeMillis() + ".png");
            }
            // When writing fails, null is returned, so the original path is reported instead.
            boolean saved = save(resultBitmap, targetFile, Bitmap.CompressFormat.PNG, true);
            // Both source bitmaps are freed here; resultBitmap is recycled inside save because
            // recycle is true.
            if (!originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
            if (!maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }

            return saved ? targetFile.getPath() : null;
        }

        /**
         * Compresses at quality 100 and flushes, and try-with-resources closes the stream. An
         * IOException or a false compress result both return false.
         */
        private static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
            boolean ret = false;
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                ret = src.compress(format, 100, out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
            return ret;
        }
    }

    /**
     * Fallback for a task that could not be started: its background body runs on a new plain
     * thread. The returned value is discarded, so results must travel only through handler
     * messages, as every task here does.
     */
    final class TaskOperator<T> {
        private TaskInterface<T> task;
        TaskOperator(TaskInterface<T> task) {
            this.task = task;
        }
        void processInBackground(final T... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.processInBackground(params);
                }
            }).start();
        }
    }

    /**
     * Exposes each task's background work through a package-visible method, so TaskOperator can
     * call it even though doInBackground is protected.
     */
    interface TaskInterface<T> {
        Object processInBackground(T... objects);
    }
}
