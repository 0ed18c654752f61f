package com.netease.mpay.oversea.ui;

import android.app.Activity;

/**
 * Stand-in for the account SDK's handler factory (not rebuilt): every known (non-negative) launch
 * type gets a plain dialog screen; an unknown one gets none.
 */
public class HandlerFactory {

    public static BaseHandler create(Activity activity, int launchType, TransmissionDataWrapper data) {
        return launchType < 0 ? null : new DialogHandler(activity, launchType, data);
    }

    public static class TransmissionDataWrapper {

        private final TransmissionData.BaseData data;

        public TransmissionDataWrapper(TransmissionData.BaseData data) {
            this.data = data;
        }

        public void onFailure(int errorCode, String message) {
            data.onFailure(errorCode, message);
        }
    }
}
