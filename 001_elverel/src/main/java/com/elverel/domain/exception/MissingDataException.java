/*
 * Checked exception for absent data that implements IStatusException, so status reporting can read
 * an optional server status from it.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class MissingDataException extends Exception implements IStatusException {
    /**
     * Stays null under the message-only and cause-only constructors.
     */
    private ServerStatusInfo m_serverStatusInfo;

    public MissingDataException(String string) {
        super(string);
    }

    public MissingDataException(Throwable th) {
        super(th);
    }

    public MissingDataException(String message, ServerStatusInfo serverStatusInfo) {
        super(message);
        m_serverStatusInfo = serverStatusInfo;
    }

    public MissingDataException(String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        // Keeps the cause chained, unlike the two-argument form.
        super(message, cause);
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
