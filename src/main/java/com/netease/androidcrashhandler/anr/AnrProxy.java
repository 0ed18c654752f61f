/*
 * Handles ANR (application not responding) reporting for the app through a lazily created shared
 * instance. start() registers a listener on an ANRWatchDog. When that listener fires, it writes
 * the ANRError stack trace to crashhunter.anr in InitProxy.sUploadFilePath and then passes the
 * error to the callback set through setJavaCrashCallBack. storageAnrContextInfo() runs at most
 * once per instance and works on its own thread. It writes the system's error-state text, then a
 * JSON dump of the looper's handled and pending messages, then the error-state text again into
 * messageContext.message, and finally kills the current process.
 */
package com.netease.androidcrashhandler.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.anr.messageQueue.HandleMessage;
import com.netease.androidcrashhandler.anr.messageQueue.HookMessage;
import com.netease.androidcrashhandler.anr.messageQueue.LooperMessageLoggingManager;
import com.netease.androidcrashhandler.anr.messageQueue.NonHandleMessage;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnrProxy {

    private static final String TAG = "AnrProxy";
    private static AnrProxy sAnrProxy;
    /**
     * Read by the ANR listener registered in start(), so it should be assigned through
     * setJavaCrashCallBack before an ANR can be reported.
     */
    private JavaCrashCallBack mJavaCrashCallBack = null;
    // anr发生时，确保上下文信息只采集一次
    private boolean hasStorageAnrContextInfo = false;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AnrProxy getInstance() {
        if (sAnrProxy == null) {
            sAnrProxy = new AnrProxy();
        }
        return sAnrProxy;
    }

    private AnrProxy() {
    }

    /**
     * 捕获anr数据
     * 在子线程执行
     */
    public void start() {
        LogUtils.i("trace", TAG + " [start] start");
        // The watchdog is built and started here, and it is the watchdog that invokes
        // onAppNotResponding; only FileNotFoundException is handled inside that listener.
        ANRWatchDog anrWatchDog = new ANRWatchDog(5000);
        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError anrError) {
                LogUtils.i("trace", TAG + " [start] 发生了anr");
                try {
                    // 将anr崩溃信息写入到crashhunter.anr中
                    File traceFile = new File(InitProxy.sUploadFilePath, "crashhunter.anr");
                    // Opened without the append flag, so each ANR replaces whatever an earlier one
                    // left in crashhunter.anr.
                    FileOutputStream out = new FileOutputStream(traceFile);
                    PrintStream outWriter = new PrintStream(out);
                    anrError.printStackTrace(outWriter);
                    outWriter.close();
                    LogUtils.i("trace", TAG + " [start] anr日志写入到 crashhunter.anr");

                    // 将anr事件回调给接入方
                    LogUtils.i("trace", TAG + " [start] anr事件回调给接入方");
                    // The stack trace is written and the file closed before the caller's callback
                    // runs, so it is on disk even if the callback blocks.
                    mJavaCrashCallBack.crashCallBack(anrError);

                } catch (FileNotFoundException e) {
                    LogUtils.i("trace", TAG + " [start] FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                }
            }
        });
        anrWatchDog.start();
    }


    /**
     * 得到接入方传入的回调
     */
    public JavaCrashCallBack getJavaCrashCallBack() {
        return mJavaCrashCallBack;
    }

    /**
     * 设置回调
     * @param mJavaCrashCallBack 接入方的回调
     */
    public void setJavaCrashCallBack(JavaCrashCallBack mJavaCrashCallBack) {
        this.mJavaCrashCallBack = mJavaCrashCallBack;
    }

    public void storageAnrContextInfo() {

        if (hasStorageAnrContextInfo) {
            LogUtils.i("trace", TAG + " [storageAnrContextInfo] 任务已执行");
            return;
        }
        LogUtils.i("trace", TAG + " [storageAnrContextInfo] start");
        // The flag is set before the worker thread is created, so a second call returns early even
        // while the first collection is still running.
        hasStorageAnrContextInfo = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo] 第一次获取 ProcessErrorStateInfo");
                    // Polls the system error state up to 12 times, about one second apart; its
                    // boolean result is not used here.
                    storageProcessErrorStateInfo(12);

                    // Called before mHandleQueue is read below.
                    LooperMessageLoggingManager.getInstance().getAnrMeessage();
                    JSONObject json = new JSONObject();
                    JSONArray jsonHandleMessage = new JSONArray();
                    JSONArray jsonNonHandleMessage = new JSONArray();
                    //解析处理函数的JSON数据
                    BlockingQueue<HandleMessage> handleQueue = LooperMessageLoggingManager.mHandleQueue;
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo] handleQueue size = "+handleQueue.size());
                    if (handleQueue != null && handleQueue.size() > 0) {
                        ArrayList<HandleMessage> temParseJsonList = new ArrayList<>();
                        HandleMessage dataMessage;
                        // Drains the queue completely, so these messages are gone from the shared
                        // queue once they are serialized.
                        do {
                            dataMessage = handleQueue.remove();
                            temParseJsonList.add(dataMessage);
                        } while (!handleQueue.isEmpty());

                        for (int i = 0; i < temParseJsonList.size(); i++) {
                            jsonHandleMessage.put(temParseJsonList.get(i).parse2Json());
                        }
                    }

                    //解析非处理函数的JSON数据
                    HookMessage.getAllMessageFromMessageQueue(false);

                    ArrayList<NonHandleMessage> nonHandleList = HookMessage.getNonHandleMessageArrayList();
                    for (int i = 0; i < nonHandleList.size(); i++) {
                        jsonNonHandleMessage.put(nonHandleList.get(i).parse2Json());
                    }

                    json.put("handle_message", jsonHandleMessage);
                    json.put("nonhandle_message", jsonNonHandleMessage);

                    String stringJson = json.toString();
                    // This is the same messageContext.message file that
                    // storageProcessErrorStateInfo writes to before and after this JSON.
                    CUtil.str2File(stringJson, InitProxy.sUploadFilePath, "messageContext.message", true);

                    LogUtils.i("trace", TAG + " [storageAnrContextInfo] 第二次获取 ProcessErrorStateInfo");
                    // The second poll allows up to 20 attempts, giving the system more time to
                    // publish the error state now that the message dump is done.
                    storageProcessErrorStateInfo(20);
                } catch (Exception e) {
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo] Exception = " + e.toString());
                    e.printStackTrace();
                }finally {
                    // Runs whether collection succeeded or threw, so the process ends after at
                    // most one pass through this work.
                    Process.killProcess(Process.myPid());
                }
            }
        }).start();
    }

    /**
     * Polls ActivityManager for processes in an error state and writes the longMsg of the first
     * non-null entry to messageContext.message. It returns true once that write is done, or false
     * when sleepTime attempts are used up; an interrupted sleep propagates to the caller.
     */
    private boolean storageProcessErrorStateInfo(int sleepTime) throws Exception{
        LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo] start");
        boolean isStorageCpuOrMemorySuccess = false;
        ActivityManager am =
                (ActivityManager) NTCrashHunterKit.sharedKit().getContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        do {
            // Android returns null when no process is currently in an error state, which is
            // handled by the else branch.
            List<ActivityManager.ProcessErrorStateInfo> iprocessErrorStateInfoList = am.getProcessesInErrorState();
            if (iprocessErrorStateInfoList != null) {
                // 只记录第一条非空的错误信息
                for (ActivityManager.ProcessErrorStateInfo info : iprocessErrorStateInfoList) {
                    if (info != null) {
                        LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo] longMsg= "+info.longMsg);
                        // Three newlines on each side keep this text apart from the JSON written
                        // to the same file.
                        String tempStr = "\n\n\n" + info.longMsg + "\n\n\n";
                        CUtil.str2File(tempStr, InitProxy.sUploadFilePath, "messageContext.message", true);
                        isStorageCpuOrMemorySuccess = true;
                        break;
                    }
                }
            } else {
                LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo] iprocessErrorStateInfoList is null");
            }

            if (isStorageCpuOrMemorySuccess) {
                LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo] 获取cpu信息成功");
                return isStorageCpuOrMemorySuccess;
            } else {
                // Counts attempts rather than seconds. With sleepTime 12, each failure decrements
                // it and sleeps while it stays above zero; the twelfth failure brings it to 0 and
                // returns false. That makes 12 polls with 11 one-second sleeps between them.
                sleepTime--;
                // 每秒重试一次，次数用完后停止
                if (sleepTime > 0) {
                    LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo] 等待获取cpu信息，还剩超时时间：" + sleepTime + "s");
                }else {
                    LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo] 获取cpu信息失败，且超时时间已到");
                    return isStorageCpuOrMemorySuccess;
                }
                Thread.sleep(1000);
            }
        }while (true);
    }
}
