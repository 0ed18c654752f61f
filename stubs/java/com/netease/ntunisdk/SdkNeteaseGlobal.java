package com.netease.ntunisdk;

import android.content.Context;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.SdkBase;

/**
 * Stand-in for the main login channel (the sign-in SDK is not rebuilt): the host creates it as its
 * main channel; it signs in nobody and pays nothing (SdkBase's plain answers), and holds the
 * account SDK's API in mSdkInstance for the plug-ins that reach it.
 */
public class SdkNeteaseGlobal extends SdkBase {
    private final MpayOverseaApi mSdkInstance = new MpayOverseaApi();

    public SdkNeteaseGlobal(Context ctx) {
        super(ctx);
    }

    @Override
    public String getChannel() {
        return "netease_global";
    }
}
