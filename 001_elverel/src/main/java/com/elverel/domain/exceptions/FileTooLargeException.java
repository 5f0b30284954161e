package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

/**
 * A file (upload, extract, attachment) is larger than the configured maximum.
 */
public class FileTooLargeException extends DomainException implements IStatusException {
    private final ServerStatusInfo m_serverStatusInfo;

    public FileTooLargeException(IErrorCode error, String message) {
        this(error, message, null);
    }

    public FileTooLargeException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo) {
        super(error, message);
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * The error code's number as text, as the client XML API reports it.
     */
    public String getCode() {
        IErrorCode errorCode = getErrorCode();
        return String.valueOf(errorCode == null ? 0 : errorCode.getErrorCode());
    }

    /**
     * A short title of the error.
     */
    public String getSummary() {
        return "File Too Large";
    }

    /**
     * The status given at construction; otherwise the one every domain exception reports.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo != null ? m_serverStatusInfo : super.getServerStatusInfo();
    }
}
