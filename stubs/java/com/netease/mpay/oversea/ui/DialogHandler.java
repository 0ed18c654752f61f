package com.netease.mpay.oversea.ui;

import android.app.Activity;

/**
 * Stand-in for the account SDK's dialog screens (not rebuilt): see BaseHandler.
 */
public class DialogHandler extends BaseHandler {

    final int launchType;
    final HandlerFactory.TransmissionDataWrapper data;

    public DialogHandler(Activity activity, int launchType, HandlerFactory.TransmissionDataWrapper data) {
        super(activity, "account: launch type " + launchType);
        this.launchType = launchType;
        this.data = data;
    }
}
