package com.netease.mpay.oversea;

/**
 * Stand-in for the account SDK's callback of a user verification (not rebuilt).
 */
public interface OnLVUCallback {

    void onFailed(int errCode, String msg);

    void onSuccess(String openId, String token);
}
