/*
 * Connects to the HyperBoost client for the activity and forwards vibration and named-action
 * requests from native code to it. The constructor only records the activity; initialize must run
 * next, since it sets the instance returned by getInstance, registers the native class and creates
 * the static client that every forwarding method uses. The client is registered only after its
 * connection succeeds, and a failed connection just logs the error code.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;
import com.oplus.ocs.hyperboost.HyperBoostUnit;
import com.oplus.ocs.hyperboost.HyperBoostUnitClient;

public class OppoHyperBoost {

    private static OppoHyperBoost instance;
    protected static Activity m_activity;
    protected static final String TAG = "Messiah HyperBoost";
    private static HyperBoostUnitClient mHyperBoostUnitClient;


    public OppoHyperBoost(Activity activity) {
        m_activity = activity;
    }

    /**
     * Returns null until initialize has run, because the constructor does not set instance.
     */
    public static OppoHyperBoost getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null)
            Log.d(TAG, "instance is null");
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();

        mHyperBoostUnitClient = HyperBoostUnit.getHyperBoostClient(m_activity);
        mHyperBoostUnitClient.addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
            @Override
            public void onConnectionSucceed() {
                mHyperBoostUnitClient.registerClient();
            }
        });
        mHyperBoostUnitClient.addOnConnectionFailedListener(new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.e(TAG, String.format("ErrorCode: %d", connectionResult.getErrorCode()));
            }
        });
    }

    public static native void NativeRegisterClass();

    /**
     * Each forwarding method needs initialize to have run first, or the static client is still
     * null.
     */
    public void appActionVibrate(int actionType) {
        mHyperBoostUnitClient.appActionVibrate(actionType);
    }
    public void gameActionVibrate(int actionType) {
        mHyperBoostUnitClient.gameActionVibrate(actionType);
    }
    public void specificAction(String actionName) {
        mHyperBoostUnitClient.specificAction(actionName);
    }
}
