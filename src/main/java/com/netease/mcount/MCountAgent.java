/*
 * Keeps one analytics agent per appKey/appSecret pair and turns app calls into stored and uploaded
 * events. Callers get an agent from getInstance and call init once, which loads stored
 * configuration, requests fresh configuration, sets the clock offset and registers automatic click
 * and page tracking. Each logEvent call passes the initialized, enabled and block-list checks. It
 * then builds an EventData with device fields, the current transaction id and the basic info map,
 * and hands saving and flushing to a single-thread executor. Transactions nest by depth, so only
 * the outermost start and end set and clear the id.
 */
package com.netease.mcount;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.event.EventData;
import com.netease.mcount.listener.ActivityPageTracker;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.listener.ViewEventHooker;
import com.netease.mcount.storage.StorageManager;
import com.netease.mcount.util.DeviceInfo;
import com.netease.mcount.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCountAgent {

    /**
     * Registry keyed by Logger.buildInstanceKey(appKey, appSecret). No entry is removed anywhere
     * in this class.
     */
    private static final Map<String, MCountAgent> instances = new ConcurrentHashMap<String, MCountAgent>();

    private final String appKey;
    private final String appSecret;

    /**
     * Single-thread executor, so tasks run one at a time in submission order. init's config load
     * therefore runs before the fetch task, and each event is saved before its flush.
     */
    private ExecutorService executor;

    /**
     * Set once by init and not reset anywhere in this class. Most public methods return early
     * while it is false.
     */
    private boolean initialized;
    /**
     * The transaction fields are written under the object lock but read without it by buildEvent
     * and getCurrentTransactionId. volatile makes those reads see the latest write.
     */
    private volatile String transactionId;
    private volatile int transactionDepth = 0;
    /**
     * Replaced with a fresh copy rather than mutated in place, so buildEvent can read it without
     * locking.
     */
    private volatile Map<String, Object> basicEventInfo;

    /**
     * Debug-only listener that auto-tracked clicks are forwarded to. It is cleared on the first
     * click if debug mode is off.
     */
    private ViewClickListener viewClickListener;
    // 自动埋点控件
    private AutoTracker autoTracker;

    private MCountAgent(String key, String secret) {
        this.appKey = key;
        this.appSecret = secret;
        executor = Executors.newSingleThreadExecutor();
    }

    // build event object.
    private EventData buildEvent(final Context context, final String eventKey, HashMap<String, Object> params) {
        // copy current map as original map may be modified.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // Caller parameters go in first, so transaction_id and then the basic event info override
        // keys of the same name. For example, params {page_name: A} with basic info {page_name: B}
        // yields page_name B.
        if (params != null) {
            paramMap.putAll(params);
        }

        if (transactionId != null) {
            paramMap.put("transaction_id", transactionId);
        }
        if (basicEventInfo != null) {
            paramMap.putAll(basicEventInfo);
        }

        EventData event = new EventData(eventKey, paramMap);
        // Device fields are read on the calling thread, before the event is queued to the
        // executor.
        event.setDeviceId(DeviceInfo.getDeviceId(context));
        event.setNetworkType(DeviceInfo.getNetworkType(context));
        event.setAppVersion(DeviceInfo.getAppVersion(context));
        event.setEventTime(DeviceInfo.getEventTime(context));

        return event;
    }

    // 初始化页面跳转和AdapterView的点击自动记录控件
    private void initAutoTracker(Context context) {
        // 初始化过了
        if (autoTracker != null) {
            return;
        }

        Application application = null;

        // Only an Application or an Activity yields an Application. Any other Context leaves
        // autoTracker null, and since init runs once, there is no later retry.
        if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        }

        if (application != null) {
            autoTracker = new AutoTracker(appKey, appSecret);
            // 设置记录回调，每次点击后都会回调该回调
            autoTracker.setViewClickListener(new ViewClickListener() {
                @Override
                public void onViewClicked(String pageName, String controlName, Map<String, Object> currentParams) {
                    Logger.debug(appKey, appSecret, "onViewClicked: " + pageName + " " + controlName + " " + currentParams);

                    // 记录该事件
                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("page_name", pageName);
                    paramMap.put("button_name", controlName);

                    if (currentParams != null) {
                        paramMap.putAll(currentParams);
                    }
                    // Clicks go through the normal logEvent path, so they obey the same
                    // initialized, disabled and block-list checks.
                    logEvent(context, "click", paramMap);
                    // 非调试模式下把回调置为空
                    if (!ConfigManager.getInstance(appKey, appSecret).debugMode) {
                        viewClickListener = null;
                    } else if (viewClickListener != null) {
                        viewClickListener.onViewClicked(pageName, controlName, currentParams);
                    }
                }
            });
            // Lifecycle callbacks of every activity of the application are routed to the page
            // tracker, which shares this autoTracker.
            application.registerActivityLifecycleCallbacks(new ActivityPageTracker(appKey, appSecret, autoTracker));
        }
    }

    /**
     * 监测当前window的视图变化，自动记录进去，适用于Dialog,PopupWindow等
     */
    private void trackViewLayout(final View pageView) {

        // The listener is never removed, so hookView runs on every layout pass of that view tree.
        ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewEventHooker.getInstance().hookView(appKey, appSecret, pageView);
            }
        };

        pageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutChangeListener);
    }

    private boolean isInitialized() {
        boolean ret = initialized;
        if (!ret) {
            Logger.debug(appKey, appSecret, "MCount has not been initialized!");
        }
        return ret;
    }

    private boolean isLevelEnabled(Context context, LogLevel level) {
        // default value is valued disabled.
        LogLevel configLevel = LogLevel.DISABLED;
        try {
            String value = ConfigManager.getInstance(appKey, appSecret).getConfig(context).logLevel;
            // An unknown level name makes valueOf throw IllegalArgumentException, which is caught,
            // leaving the default DISABLED.
            configLevel = LogLevel.valueOf(value);
        } catch (IllegalArgumentException e) {
            Logger.printException(e);
        }
        // A level passes when the configured level's ordinal is at least its own, so the
        // declaration order of LogLevel decides which levels are included.
        return configLevel.ordinal() >= level.ordinal();
    }

    private boolean isEventBlocked(Context context, String eventId) {
        // An empty or null event id counts as blocked, so such events are never recorded. A null
        // block list blocks nothing.
        if (TextUtils.isEmpty(eventId)) {
            return true;
        } else if (ConfigManager.getInstance(appKey, appSecret).getConfig(context).blockedEvents == null) {
            return false;
        } else {
            return ConfigManager.getInstance(appKey, appSecret).getConfig(context).blockedEvents.contains(eventId);
        }
    }

    /**
     * 支持外部以java代码的方式设置配置项,从而使用日志服务。
     *
     * @param context
     * @param channel
     */
    public static void addMCountConfigure(final Context context, final String appKey, final String appSecret, final String channel) {
        ConfigInitializer.addConfigure(context, appKey, appSecret, channel);
    }

    /**
     * 异步获取配置
     *
     * @param context
     */
    private void fetchConfigAsync(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigManager.ConfigSnapshot configSnapshot = new ConfigRequest(context, appKey, appSecret).fetchConfig();
                    // Offset is server seconds minus local seconds. For example, serverTime 1000
                    // against local 990 gives +10, so corrected time runs 10 s ahead of the device
                    // clock.
                    setTimeOffsetSec(configSnapshot.serverTime - System.currentTimeMillis() / 1000);
                    ConfigManager.getInstance(appKey, appSecret).updateConfig(context, configSnapshot);
                    // A successful fetch resets the transaction counter, so later ids restart at
                    // the prefix followed by 1.
                    new ClientInfoStore(context, appKey, appSecret).setTransactionCount(0);
                } catch (ConfigRequest.ConfigException e) {
                    Logger.debug(appKey, appSecret, "failed to get config.\n" + e.getMessage());
                }
                // These run even when the fetch failed, using whatever configuration is current.
                // uploadClientInfo only queues its post, which runs after this task ends, while
                // syncing and flushing run inside this task.
                uploadClientInfo(context);
                EventSender.syncEvents(context, appKey, appSecret);
                flushPendingEvents(context);
            }
        };

        executor.submit(runnable);
    }

    /**
     * 上传清单信息
     *
     * @param context
     */
    private void uploadClientInfo(final Context context) {
        if (isDisabled(context)) {
            return;
        }
        // 再次判断是否要发送clientInfo，如果时间小于24小时就不发送了
        if (shouldSkipClientInfo(context)) {
            return;
        }
        // do post client info
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String clientInfo = DeviceInfo.getClientInfo(context);
                    new ConfigRequest(context, appKey, appSecret).postClientInfo(clientInfo);
                } catch (ConfigRequest.ConfigException e) {
                    Logger.debug(appKey, appSecret, "failed to post the client info.");
                }
            }
        };

        executor.submit(runnable);
    }

    // 24小时之内不发设备信息
    private boolean shouldSkipClientInfo(Context context) {
        long current = Logger.currentTime();
        long last = new ClientInfoStore(context, appKey, appSecret).getLastUploadTime();
        // The window is 24 hours in milliseconds. The time is saved as soon as this check passes,
        // before the queued post runs, whether or not that post then succeeds.
        if (current - last < 24 * 60 * 60 * 1000) {
            Logger.debug(appKey, appSecret, "client info has been uploaded in 24 hours.");
            return true;
        } else {
            // 记录当前上传时间
            new ClientInfoStore(context, appKey, appSecret).setLastUploadTime(current);
        }
        return false;
    }

    private String generateTransactionId(Context context) {
        ClientInfoStore store = new ClientInfoStore(context, appKey, appSecret);
        // For example, prefix "tx" with a stored count of 4 gives "tx5" and stores 5.
        int count = store.getTransactionCount() + 1;
        String transactionId = ConfigManager.getInstance(appKey, appSecret).getConfig(context).transactionPrefix + count;
        store.setTransactionCount(count);
        return transactionId;
    }

    private void flushPendingEvents(final Context context) {
        if (isDisabled(context)) {
            return;
        }

        // Starts an upload only when none is reported in progress, so repeated logEvent calls do
        // not stack uploads.
        if (!EventSender.isUploading(context, appKey, appSecret)) {
            UploadManager.getInstance(appKey, appSecret).upload(context);
        }
    }

    private boolean isDisabled(Context context) {
        // Besides answering the question, a disabled config stops the upload manager each time
        // this is checked.
        boolean isDisabled = !ConfigManager.getInstance(appKey, appSecret).getConfig(context).enabled;
        if (isDisabled) {
            Logger.debug(appKey, appSecret, "MCount is disabled !!!");
            UploadManager.getInstance(appKey, appSecret).stop(context);
        }
        return isDisabled;
    }

    /**
     * Get MCountAgent instance by its appKey and appSecret.
     *
     * @param appKey    the app key.
     * @param appSecret the app secret.
     * @return the mCountAgent instance.
     */
    public static MCountAgent getInstance(String appKey, String appSecret) {
        String key = Logger.buildInstanceKey(appKey, appSecret);
        // 双重锁定保证MCountAgent一致性
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    instances.put(key, new MCountAgent(appKey, appSecret));
                }
            }
        }
        return instances.get(key);
    }

    /**
     * 清除已经设置的transactionId
     */
    public synchronized void clearCurrentTransactionId() {
        if (!isInitialized()) {
            return;
        }

        // Clears the id at any nesting depth, so a later endTransaction only drives the depth
        // below zero and pins it back at 0.
        transactionId = null;
        transactionDepth = 0;
    }

    /**
     * 结束当前transaction
     */
    public synchronized void endTransaction() {
        if (!isInitialized()) {
            return;
        }

        // Only when the depth reaches zero, or a stray end drives it below zero, is the id cleared
        // and the depth pinned at 0. For example, start, start, end leaves depth 1 and keeps the
        // id.
        if (--transactionDepth <= 0) {
            transactionId = null;
            transactionDepth = 0;
        }
    }

    /**
     * 获取当前的transactionId
     *
     * @return 当前已经设置的transactionId，若未设置则返回<code>null</code>
     */
    public String getCurrentTransactionId() {
        return transactionId;
    }

    /**
     * hook dialog的所有视图,自采集用户操作.
     *
     * @param dialog
     * @param dialogPageName
     */
    @Deprecated
    public void hookDialogViewsClicked(Dialog dialog, String dialogPageName) {
        if (null == dialog || null == dialog.getWindow()) {
            return;
        }

        // The decor view covers the whole dialog window, so every view in it is hooked on each
        // layout pass.
        trackViewLayout(dialog.getWindow().getDecorView());
    }

    /**
     * hook popupWindow的所有视图,自采集用户操作.
     *
     * @param pw
     */
    public void hookPopupWindowViewsClicked(PopupWindow pw) {
        if (null == pw) {
            return;
        }

        trackViewLayout(pw.getContentView());
    }

    /**
     * 初始化sdk
     *
     * @param context activity or application context.
     */
    public synchronized void init(final Context context, int debugMode, final String channel) {
        // Runs once per agent, so later calls with a different debugMode or channel have no
        // effect.
        if (initialized) {
            return;
        }
        initialized = true;
        this.transactionId = null;
        // Only the value 1 sets the debug level; any other value stores 0.
        if (1 == debugMode) {
            ConfigManager.getInstance(appKey, appSecret).debugLevel = debugMode;
        } else {
            ConfigManager.getInstance(appKey, appSecret).debugLevel = 0;
        }

        // Storage is set up before any task is queued that might save or load data.
        StorageManager.init(context, ConfigManager.getInstance(appKey, appSecret).getStorageName());
        // Offset is zero until a fetched server time replaces it.
        setTimeOffsetSec(0L);
        // load config info
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ConfigInitializer.loadConfig(context, appKey, appSecret, channel);
            }
        });
        // update new config info.
        fetchConfigAsync(context);
        // 注册自动事件收集
        initAutoTracker(context);
    }

    /**
     * 上报错误信息
     *
     * @param context
     * @param message
     */
    public void logError(Context context, String message) {
        // The level check runs first, and logEvent then applies its own initialized, disabled and
        // block-list checks.
        if (!isLevelEnabled(context, LogLevel.ERROR)) {
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("desc", message);
        logEvent(context, "app_log_error", hashMap);
    }

    /**
     * 记录事件
     *
     * @param context  上下文
     * @param eventKey 事件id
     */
    public void logEvent(Context context, String eventKey) {
        if (!isInitialized()) {
            return;
        }
        if (isDisabled(context)) {
            return;
        }

        // The checks above repeat inside the three-argument overload.
        logEvent(context, eventKey, null);
    }

    /**
     * 记录事件，同时附带参数
     *
     * @param context    上下文
     * @param eventKey   事件ID
     * @param parameters 需要记录的数据
     */
    public void logEvent(final Context context, final String eventKey, HashMap<String, Object> parameters) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }
        // 如果上报的事件key在屏蔽列表中, 则不记录
        if (isEventBlocked(context, eventKey)) {
            return;
        }

        /**
         * 构造事件信息，添加公共参数
         */
        final EventData eventData = buildEvent(context, eventKey, parameters);
        Logger.debug(appKey, appSecret, "eventKey = " + eventData.getEventKey() + ", segmentation = " + eventData.getSegmentation());
        // 记录事件
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Each save is followed by a flush attempt in the same task, so events leave in
                // the order they were logged.
                EventSender.saveEvent(context, appKey, appSecret, eventData);
                // 然后上传事件
                flushPendingEvents(context);
            }
        };

        executor.submit(runnable);
    }

    /**
     * 记录fatal级别日志
     *
     * @param context 上下文
     * @param message 日志描述
     */
    public void logFatal(Context context, String message) {
        // Same pattern as logError, with the fatal level and event key.
        if (!isLevelEnabled(context, LogLevel.FATAL)) {
            return;
        }

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("desc", message);
        logEvent(context, "app_log_fatal", hashMap);
    }

    /**
     * 记录info级别日志
     *
     * @param context 上下文
     * @param message 日志描述
     */
    public void logInfo(Context context, String message) {
        // Same pattern as logError, with the info level and event key.
        if (!isLevelEnabled(context, LogLevel.INFO)) {
            return;
        }

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("desc", message);
        logEvent(context, "app_log_info", hashMap);
    }

    /**
     * 记录页面访问路径，如activity或者fragment名
     *
     * @param context
     * @param pageName 当前页面名称
     */
    public void logPageSwitch(Context context, String pageName) {
        // No level check here, so page events go straight through logEvent's checks.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("page_name", pageName);
        logEvent(context, "page", hashMap);
    }

    /**
     * 记录warning级别日志
     *
     * @param context 上下文
     * @param message 警告描述
     */

    public void logWarning(Context context, String message) {
        // Same pattern as logError, with the warning level and event key.
        if (!isLevelEnabled(context, LogLevel.WARNING)) {
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("desc", message);
        logEvent(context, "app_log_warning", hashMap);
    }

    @Deprecated
    public void onStart(Context context) {
        // do nothing.
    }

    public void onStop(Context context) {
        // do nothing.
    }

    /**
     * 注册需要自动页面事件跟踪的Activity
     *
     * @param activity      需要注册的Activity
     * @param trackerHelper 跟踪辅助类，实现ITrackerHelper接口
     * @see MCountAgent#unregisterActivityTracker
     */
    public void registerActivityTracker(Activity activity, ITrackerHelper trackerHelper) {
        ActivityTrackerHub.getInstance().register(activity, trackerHelper);
    }

    /**
     * 设置app渠道号
     *
     * @param channel the app channel
     */
    public void setAppChannel(String channel) {
        // This setter and the others like it write straight into the shared ConfigManager for this
        // key pair and do not require init.
        ConfigManager.getInstance(appKey, appSecret).appChannel = channel;
    }

    /**
     * 设置app唯一码
     *
     * @param appUniqueId the app unique id
     */
    public void setAppUniqueId(String appUniqueId) {
        ConfigManager.getInstance(appKey, appSecret).appUniqueId = appUniqueId;
    }

    /**
     * 设置基础信息，每次事件记录都会带上该基础信息
     *
     * @param map 需要保存的键值对
     */
    public synchronized void setBasicEventInfoMap(Map<String, Object> map) {
        if (!isInitialized()) {
            return;
        }

        // Stores a copy, so later changes to the caller's map do not reach events. Null clears the
        // info.
        basicEventInfo = map == null ? null : new HashMap<String, Object>(map);
    }

    /**
     * 配置是否开启打印调试日志
     *
     * @param debug whether enable debug log.
     */
    public void setDebugMode(boolean debug) {
        ConfigManager.getInstance(appKey, appSecret).debugMode = debug;
    }

    /**
     * set login channel
     *
     * @param channel the login channel.
     */
    public void setLoginChannel(String channel) {
        ConfigManager.getInstance(appKey, appSecret).loginChannel = channel;
    }

    /**
     * 配置是否在debug模式下仍然对映射文件进行加密
     *
     * @param flag whether enable encrypt flag.
     */
    public void setMapFileEncryptInDebug(boolean flag) {
        ConfigManager.getInstance(appKey, appSecret).mapFileEncryptInDebug = flag;
    }

    /**
     * set sub app key
     *
     * @param subAppKey sub app key
     */
    public void setSubAppKey(String subAppKey) {
        ConfigManager.getInstance(appKey, appSecret).subAppKey = subAppKey;
    }

    /**
     * 设置校正时间
     *
     * @param timeOffsetSec 校正的时间
     */
    public synchronized void setTimeOffsetSec(long timeOffsetSec) {
        // Records the monotonic base alongside the corrected wall time. For example, an offset of
        // -5 sets correctedTimeMillis 5000 ms behind currentTimeMillis.
        ConfigManager.baseElapsedRealtime = SystemClock.elapsedRealtime();
        ConfigManager.correctedTimeMillis = System.currentTimeMillis() + 1000 * timeOffsetSec;

        Logger.debug(appKey, appSecret, "setTimeOffsetSec: timeOffsetSec=" + timeOffsetSec + ", 当前校正后时间=" + Logger.correctedTime());
    }

    /**
     * 设置视图点击回调，仅在调试模式下设置有效，之后每次有视图控件点击后都会调用该回调
     *
     * @param viewClickListener 视图点击回调
     */
    public void setViewClickListener(ViewClickListener viewClickListener) {
        // Ignored unless debug mode is already on, so setDebugMode(true) has to be called first.
        if (ConfigManager.getInstance(appKey, appSecret).debugMode) {
            this.viewClickListener = viewClickListener;
        }
    }

    /**
     * 开始一个事件跟踪
     *
     * @param context
     */
    public synchronized void startTransaction(Context context) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }

        // Nested starts only deepen the count and keep the outer id. For example, two starts
        // followed by one end keep the id.
        if (transactionDepth > 0) {
            Logger.debug(appKey, appSecret, "current event has been in a transaction");
        } else {
            transactionId = generateTransactionId(context);
        }
        transactionDepth++;
    }

    /**
     * 对AdapterView的item相应的view点击上传事件(listView和adapterView都算)
     *
     * @param view          相应view(AdapterView的子view)
     * @param advanceParams 需要记录的参数
     */
    public void trackAdapterViewClicked(AdapterView view, List<String> advanceParams) {
        if (!isInitialized()) {
            return;
        }
        // autoTracker stays null when init received a Context that is neither an Application nor
        // an Activity, and clicks are then ignored.
        if (autoTracker != null) {
            autoTracker.trackAdapterViewClicked(view, advanceParams);
        }
    }

    /**
     * 点击RecyclerView的Item触发的事件，功能与AdapterView类似
     *
     * @param view
     * @param advanceParams
     */
    public void trackRecyclerViewClicked(RecyclerView view, List<String> advanceParams) {
        if (!isInitialized()) {
            return;
        }

        if (autoTracker != null) {
            autoTracker.trackRecyclerViewClicked(view, advanceParams);
        }
    }

    /**
     * 用于统计自定义控件点击事件
     *
     * @param view    要记录按钮
     * @param pageKey 页面名字
     */
    public void trackViewClicked(View view, String pageKey) {
        if (!isInitialized()) {
            return;
        }

        if (autoTracker != null) {
            autoTracker.trackViewClicked(view, pageKey);
        }
    }

    /**
     * Unregister the Activity that have registered with
     * registerActivityTracker().
     *
     * @param activity the activity that need to unregister.
     */
    public void unregisterActivityTracker(Activity activity) {
        ActivityTrackerHub.getInstance().unregister(activity);
    }

    /**
     * 上传日志到服务器。
     *
     * @param context
     */
    public void uploadLog(final Context context) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }

        // Delegates to EventSender with the shared executor and the uploadPolicy of the current
        // config.
        EventSender.uploadLog(executor, context, appKey, appSecret, ConfigManager.getInstance(appKey, appSecret).getConfig(context).uploadPolicy);
    }

}
