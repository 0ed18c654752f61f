/*
 * Holds the name, result code and value of one haptics call, posted as a handler message.
 */
package com.huawei.devices.utils;

public final class HapticsCommand
{
    String name;
    int code;
    String value;

    public HapticsCommand(String name, int code, String value)
    {
        this.name = name;
        this.code = code;
        this.value = value;
    }
}
