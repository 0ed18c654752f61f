package com.huawei.devices.utils;

import android.content.Context;

/**
 * Holds a context and three strings as given; no values are checked and null is kept as is.
 */
public final class DeviceConfig
{
    private Context context;

    String firstValue;
    String secondValue;
    String thirdValue;

    public DeviceConfig(Context context, String strName, String strCode, String strValue)
    {
        this.context = context;
        this.firstValue = strName;
        this.secondValue = strCode;
        this.thirdValue = strValue;
    }
}
