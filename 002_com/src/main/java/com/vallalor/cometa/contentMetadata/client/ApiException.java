package com.vallalor.cometa.contentMetadata.client;

/**
 * A request to the content draft metadata service failed: it could not be sent (status 0) or the
 * service answered with an error status.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int m_statusCode;

    public ApiException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }
}
