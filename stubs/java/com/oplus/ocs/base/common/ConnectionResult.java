package com.oplus.ocs.base.common;

/**
 * Stand-in for OPPO's device service client (OCS): why a connection failed.
 */
public class ConnectionResult {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
