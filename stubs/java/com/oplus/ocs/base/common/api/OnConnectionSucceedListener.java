package com.oplus.ocs.base.common.api;

/**
 * Stand-in for OPPO's device service client (OCS): told when the client has connected.
 */
public interface OnConnectionSucceedListener {
    void onConnectionSucceed();
}
