package com.huawei.devices.hapticskit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.devices.utils.DeviceConfig;
import com.huawei.devices.utils.HapticsCommand;
import com.huawei.devices.utils.LogUtils;

/**
 * Hands out the haptics adapter and owns the handler that takes its requests: each event becomes
 * the current DeviceConfig, and each report logs it.
 */
public class HapticsKit
{
    private static final String TAG = "HapticsKit";

    private final Context mContext;
    private DeviceConfig mConfig;

    private final Handler mHandler;

    public HapticsKit(Context context)
    {
        mContext = context;
        // The handler runs on the main looper, so mConfig is only read and replaced on the main
        // thread.
        mHandler = new Handler(context.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Each event replaces the config outright; a report that comes before any event is
                // dropped.
                if (msg.what == HapticsKitAdapter.MSG_EVENT) {
                    mConfig = new DeviceConfig(mContext, (HapticsCommand) msg.obj);
                } else if (msg.what == HapticsKitAdapter.MSG_REPORTER && null != mConfig) {
                    mConfig.report();
                }
            }
        };
    }

    /**
     * Type 1 is the vibrator adapter; on a device without the vendor API, or for another type, the
     * base adapter, which does nothing, is handed out.
     */
    public HapticsKitAdapter initialize(int type)
    {
        if (type == 1) {
            // Throwable, not Exception, so that linkage errors from a missing vendor API also fall
            // back to the base adapter.
            try {
                return new VibratorHapticsAdapter(mHandler);
            } catch (Throwable e) {
                LogUtils.e(TAG, "no vendor vibrator: " + e);
            }
        }
        return new HapticsKitAdapter(mHandler);
    }
}
