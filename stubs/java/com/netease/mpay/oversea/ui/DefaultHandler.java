package com.netease.mpay.oversea.ui;

import android.app.Activity;

/**
 * Stand-in for the account SDK's default screen (not rebuilt): see BaseHandler.
 */
public class DefaultHandler extends BaseHandler {

    public DefaultHandler(Activity activity) {
        super(activity, "account");
    }
}
