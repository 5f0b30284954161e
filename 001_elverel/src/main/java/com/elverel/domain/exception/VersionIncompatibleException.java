/*
 * Publishing exception with message and details that can also carry a server status for
 * IStatusException.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class VersionIncompatibleException extends PublishingException implements IStatusException {
    /**
     * Separate from PublishingException's status field, which stays null since only super(message,
     * details) is called; getServerStatusInfo returns this one.
     */
    private ServerStatusInfo m_serverStatusInfo;

    public VersionIncompatibleException(String message, String details) {
        super(message, details);
    }

    public VersionIncompatibleException(String message, String details, ServerStatusInfo serverStatusInfo) {
        super(message, details);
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
