package com.netease.ntunisdk.base;

/** Stand-in (UniSDK host): told the checked order. */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
}
