/*
 * init must come first, since startHuntingCrash reads the stored context for the files folder;
 * startHuntingCrash then sets the shared upload path before any watcher can post. One callback
 * serves both the ANR watch and a default uncaught-exception handler that wraps whichever handler
 * was set before. setParam, setUrl and postFile share the instance lock, so each post takes a
 * consistent snapshot of the params and URL, writes the report at once, and leaves the network
 * send to a fresh thread.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.androidcrashhandler.anr.ANRError;
import com.netease.androidcrashhandler.anr.AnrProxy;
import com.netease.androidcrashhandler.anr.messageQueue.LooperMessageLoggingManager;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.so.SoHandleCore;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The crash-hunter kit: keeps the params every report carries and the upload URL, starts the so uuid
 * copy, the looper message history and the ANR watch, and posts reports: each is written into its
 * folder and sent with the params, its type and file name to the upload URL.
 */
public class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static NTCrashHunterKit sNTCrashHunterKit;
    private Context mContext;
    private String mUrl;
    /**
     * Params set with setParam, kept for every later report; postFile copies them, so per-report
     * extras never stay here.
     */
    private final Map<String, String> mParams = new HashMap<>();

    // ANRs and uncaught Java crashes are posted the same way; an ANR also stores its context.
    private final JavaCrashCallBack mJavaCrashCallBack = new JavaCrashCallBack() {
        @Override
        public void crashCallBack(Throwable throwable) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            if (throwable instanceof ANRError) {
                // The file name is fixed and str2File is called without append, so each ANR
                // overwrites the previous crashhunter.anr in the upload folder.
                postFile(initWithFile("crashhunter.anr", trace.toString(), ""), null, "ANR");
                AnrProxy.getInstance().storageAnrContextInfo();
            } else {
                postFile(initWithFile("crashhunter.java", trace.toString(), ""), null, "JAVA_CRASH");
            }
        }
    };

    public static NTCrashHunterKit sharedKit() {
        if (sNTCrashHunterKit == null) {
            sNTCrashHunterKit = new NTCrashHunterKit();
        }
        return sNTCrashHunterKit;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized void setParam(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void setUrl(String url) {
        mUrl = url;
    }

    public void startHuntingCrash() {
        File uploadDir = new File(mContext.getFilesDir(), "crashhunter");
        uploadDir.mkdirs();
        // Set before the watchers start, since a report posted with an empty folder falls back to
        // this path.
        InitProxy.sUploadFilePath = uploadDir.getAbsolutePath();
        SoHandleCore.getInstance().init(mContext);
        SoHandleCore.getInstance().start();
        LooperMessageLoggingManager.getInstance().start();
        AnrProxy.getInstance().setJavaCrashCallBack(mJavaCrashCallBack);
        AnrProxy.getInstance().start();
        // Captured before being replaced so that, after the report is written, the earlier handler
        // still gets the crash.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                mJavaCrashCallBack.crashCallBack(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public NTAssociatedFile initWithFile(String fileName, String content, String dirPath) {
        return new NTAssociatedFile(fileName, content, dirPath);
    }

    /**
     * Writes the report and sends it on its own thread; extraParams (may be null) go with this
     * report only. Without an upload URL the report stays in its folder.
     */
    public synchronized void postFile(NTAssociatedFile file, Map<String, String> extraParams, String type) {
        // An empty or null folder means the upload folder set by startHuntingCrash.
        String dir = TextUtils.isEmpty(file.getDirPath()) ? InitProxy.sUploadFilePath : file.getDirPath();
        CUtil.str2File(file.getContent(), dir, file.getFileName());
        if (TextUtils.isEmpty(mUrl)) {
            LogUtils.i(TAG, "[postFile] no upload url, " + file.getFileName() + " stays in " + dir);
            return;
        }
        // Later puts win: extras replace kit params of the same key, and type, file_name and
        // file_content replace both, e.g. a kit param type=x goes out as type=ANR.
        Map<String, String> params = new HashMap<>(mParams);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("type", type);
        params.put("file_name", file.getFileName());
        params.put("file_content", file.getContent());
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Read under the lock so the thread uses the URL as it was at this call, even if setUrl
        // runs meanwhile.
        final String url = mUrl;
        final String fileName = file.getFileName();
        // The map always holds at least three keys, so the encoded query is never empty; it is
        // sent as the form body in UTF-8.
        final byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // getResponseCode waits for the server's answer; any status, error or not, is
                    // only logged.
                    LogUtils.i(TAG, "[postFile] " + fileName + " answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    // A failed send is only logged; the report file written above stays on disk
                    // and is not sent again here.
                    LogUtils.i(TAG, "[postFile] " + fileName + " " + e.toString());
                }
            }
        }, "NTCrashHunterKit-upload").start();
    }
}
