/*
 * Fixed triple of source, status and optional error code that describes one native failure,
 * reported through IErrorInfo.
 */
package com.elverel.nativeapi.error;

import java.util.Optional;

/**
 * Immutable {@link IErrorInfo}.
 */
public final class ErrorInfo implements IErrorInfo {
    private final ErrorSource m_errorSource;
    private final StatusCode m_statusCode;
    private final ErrorCode m_errorCode;

    public ErrorInfo(ErrorSource errorSource, StatusCode statusCode, ErrorCode errorCode) {
        m_errorSource = errorSource;
        m_statusCode = statusCode;
        m_errorCode = errorCode;
    }

    @Override
    public ErrorSource getErrorSource() {
        return m_errorSource;
    }

    @Override
    public StatusCode getStatusCode() {
        return m_statusCode;
    }

    @Override
    public Optional<ErrorCode> getErrorCode() {
        // Only the error code is optional: a null code becomes an empty Optional, while a null
        // source or status is returned as it is.
        return Optional.ofNullable(m_errorCode);
    }

    @Override
    public String toString() {
        return "ErrorInfo[source=" + m_errorSource + ", status=" + m_statusCode + ", code=" + m_errorCode + "]";
    }
}
