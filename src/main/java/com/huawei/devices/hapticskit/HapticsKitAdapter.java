/*
 * Base haptics adapter: setParameter does nothing and getParameter returns null; it keeps the
 * handler and message codes that subclasses post on.
 */
package com.huawei.devices.hapticskit;

import android.os.Handler;

public class HapticsKitAdapter
{
    protected static final int MSG_REPORTER = 1;
    protected static final int MSG_EVENT = 2;

    protected Handler mHandler;

    public HapticsKitAdapter(Handler handler)
    {
        mHandler = handler;
    }

    public void setParameter(String par)
    {
    }

    public String getParameter(String par)
    {
        return null;
    }
}
