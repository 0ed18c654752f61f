package com.netease.mpay.oversea;

/**
 * Stand-in for the account SDK's API (not rebuilt): nobody signs in here, so a user verification
 * always fails.
 */
public class MpayOverseaApi {

    public void openLVU(OnLVUCallback callback) {
        callback.onFailed(-1, "no account service in this build");
    }
}
