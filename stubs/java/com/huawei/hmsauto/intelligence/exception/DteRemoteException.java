package com.huawei.hmsauto.intelligence.exception;

/**
 * Checked exception, so registerDomainCallback callers must catch or declare it.
 */
public class DteRemoteException extends Exception {
    /**
     * constructor
     *
     * Constructs a new {@code DteRemoteException} with the current stack trace
     * and the specified detail message.
     *
     * @param message the detail message for this exception.
     */
    public DteRemoteException(String message) {
    	throw new RuntimeException("stub");
    }

    /**
     * constructor
     *
     * Constructs a new {@code DteRemoteException} with the current stack trace
     * and no detail message.
     */
    public DteRemoteException() {
    	throw new RuntimeException("stub");
    }
}
