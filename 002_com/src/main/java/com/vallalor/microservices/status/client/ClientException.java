package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * An error that a called service reported, as the caller sees it. The subclasses name the kinds of
 * error that callers handle; others are reported as this class.
 */
public class ClientException extends RuntimeException {

    private final ErrorSource m_errorSource;

    public ClientException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, cause);
        m_errorSource = errorSource == null ? ErrorSource.NeedsClassification : errorSource;
    }

    /** Who the called service blamed the error on. */
    public ErrorSource getErrorSource() {
        return m_errorSource;
    }
}
