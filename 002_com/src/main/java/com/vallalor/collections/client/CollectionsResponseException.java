package com.vallalor.collections.client;

/**
 * The collections service answered a request with an error status.
 */
public class CollectionsResponseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int m_statusCode;

    public CollectionsResponseException(int statusCode, String message) {
        super(message);
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }
}
