/*
 * Copies a bundled asset of native library identifiers into the crash-upload directory on a
 * background thread. One lazily created instance holds the Context from init, which start needs
 * before it does anything, plus a libunwind stop flag for other code to set and read.
 */
package com.netease.androidcrashhandler.so;

import android.content.Context;
import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

public class SoHandleCore {
    private static SoHandleCore sSoHandleCore = null;
    private static final String TAG = "SoHandleCore";
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean mStopLibunwind = false;
    private Context mContext = null;

    private SoHandleCore(){

    }

    public static SoHandleCore getInstance(){
        // Created on first call; later calls return the same instance.
        if (sSoHandleCore == null) {
            sSoHandleCore = new SoHandleCore();
        }
        return sSoHandleCore;
    }

    public void init(Context context){
        mContext = context;
    }

    public void start(){
        storageSoUuidMd5();
    }

    public boolean isStopLibunwind() {
        return mStopLibunwind;
    }

    public void setmStopLibunwind(boolean mStopLibunwind) {
        this.mStopLibunwind = mStopLibunwind;
    }

    public void storageSoUuidMd5(){
        LogUtils.i("trace", "SoHandleCore [setSoUuidMd5] start");
        // Without a prior init call this returns silently; the copy runs asynchronously, so the
        // file may not exist yet when this method returns.
        if(mContext == null){
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String soUuids = CUtil.getAssetFileContent(mContext, "ntunisdk_so_uuids");
                LogUtils.i("trace", "SoHandleCore [setSoUuidMd5] soUuids=" + soUuids);
                // A null or empty asset read is only logged; no file is written.
                if (!TextUtils.isEmpty(soUuids)) {
                    CUtil.str2File(soUuids, InitProxy.sUploadFilePath,
                            "ntunisdk_so_uuids");
                } else {
                    LogUtils.i("trace", "SoHandleCore [setSoUuidMd5] soUuids is null");
                }
            }
        });
        thread.setName("getSoUuidMd5Thread");
        thread.start();
    }
}
