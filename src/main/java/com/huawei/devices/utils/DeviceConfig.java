/*
 * Holds a name, code and value, given directly or copied from a HapticsCommand with its int code
 * turned into text, and logs them when report is called.
 */
package com.huawei.devices.utils;

import android.content.Context;

public final class DeviceConfig
{
    private Context context;

    String name;
    String code;
    String value;

    public DeviceConfig(Context context, String strName, String strCode, String strValue)
    {
        this.context = context;
        this.name = strName;
        this.code = strCode;
        this.value = strValue;
    }

    /**
     * What a posted HapticsCommand becomes: its name, code and value.
     */
    public DeviceConfig(Context context, HapticsCommand command)
    {
        this(context, command.name, String.valueOf(command.code), command.value);
    }

    /**
     * Only writes a log line; a null field appears as "null", and a command code of 1 appears as
     * "code 1".
     */
    public void report()
    {
        LogUtils.i("HapticsKit", "report " + name + " code " + code + " value " + value);
    }
}
