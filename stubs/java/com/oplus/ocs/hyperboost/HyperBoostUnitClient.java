package com.oplus.ocs.hyperboost;

import android.os.Handler;
import android.os.Looper;

import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for OPPO's HyperBoost client (OCS, no such service here): it connects by itself on the
 * main looper once a success listener is added, and records each request it is asked, e.g.
 * "gameActionVibrate 2".
 */
public class HyperBoostUnitClient {
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public void addOnConnectionSucceedListener(final OnConnectionSucceedListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onConnectionSucceed);
    }

    public void addOnConnectionFailedListener(OnConnectionFailedListener listener) {
        // This stand-in always connects, so the listener is never told.
    }

    public void registerClient() {
        requests.add("registerClient");
    }

    public void appActionVibrate(int actionType) {
        requests.add("appActionVibrate " + actionType);
    }

    public void gameActionVibrate(int actionType) {
        requests.add("gameActionVibrate " + actionType);
    }

    public void specificAction(String actionName) {
        requests.add("specificAction " + actionName);
    }
}
