package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

/**
 * A service or store that the request needs is not available now; the request may succeed later.
 */
public class ServiceUnavailableException extends DomainException implements IStatusException {
    private final ServerStatusInfo m_serverStatusInfo;

    public ServiceUnavailableException(IErrorCode error, String message) {
        this(error, message, null, null);
    }

    public ServiceUnavailableException(IErrorCode error, String message, Throwable cause) {
        this(error, message, null, cause);
    }

    public ServiceUnavailableException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo,
                                       Throwable cause) {
        super(error, message, cause);
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * The status given at construction; otherwise the one every domain exception reports.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo != null ? m_serverStatusInfo : super.getServerStatusInfo();
    }
}
