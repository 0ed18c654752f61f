package com.huawei.hmsauto.intelligence.appmanager.domain;

/**
 * Implementations receive commands pushed by the platform for the sub domain they were registered
 * under; the returned string goes back to the sender as the result code.
 */
public interface DomainCallback {
    /**
     * Execute a command. This interface is called when external platform
     * invokes (sendDomainCommand) domain module.
     *
     * @param subDomain the sub domain
     * @param cmd The command to execute
     * @return The result code after execution is complete
     */
    String onCommand(String subDomain, String cmd);
}
