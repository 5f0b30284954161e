/*
 * Publishing exception built from a message, optionally with a server status exposed through
 * IStatusException.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class StorageQuotaException extends PublishingException implements IStatusException {
    /**
     * Kept in this class; these constructors never set the parent's status field, so only this
     * override reports it.
     */
    private ServerStatusInfo m_serverStatusInfo;

    public StorageQuotaException(String message) {
        super(message);
    }

    public StorageQuotaException(String message, ServerStatusInfo serverStatusInfo) {
        super(message);
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * The status given at construction, or null when none was given.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }
}
