package com.oplus.ocs.base.common.api;

import com.oplus.ocs.base.common.ConnectionResult;

/**
 * Stand-in for OPPO's device service client (OCS): told when the client could not connect.
 */
public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult connectionResult);
}
