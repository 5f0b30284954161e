package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

/**
 * The user named as the new owner of a resource is not allowed to own it.
 */
public class UserCannotBeOwnerException extends ForbiddenOperationException implements IStatusException {
    private final ServerStatusInfo m_serverStatusInfo;

    public UserCannotBeOwnerException(IErrorCode error, String message) {
        this(error, message, null);
    }

    public UserCannotBeOwnerException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo) {
        super(error, message);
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
