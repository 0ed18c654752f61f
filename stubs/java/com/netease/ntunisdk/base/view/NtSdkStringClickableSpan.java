package com.netease.ntunisdk.base.view;

import android.text.style.ClickableSpan;

/** Stand-in (UniSDK host): a link in an Alerter message; getAction() is the clicked link's href. */
public abstract class NtSdkStringClickableSpan extends ClickableSpan {
    private String action;

    void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
