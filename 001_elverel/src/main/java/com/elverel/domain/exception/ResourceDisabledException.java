/*
 * Publishing exception that also implements IStatusException and can carry a server status.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class ResourceDisabledException extends PublishingException implements IStatusException {
    /**
     * Held here rather than in PublishingException, whose own status stays null because
     * super(message, details) is used; the override below returns this field.
     */
    private ServerStatusInfo m_serverStatusInfo;

    public ResourceDisabledException(String message, String details) {
        super(message, details);
    }

    public ResourceDisabledException(String message, String details, ServerStatusInfo serverStatusInfo) {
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
