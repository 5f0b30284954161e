package com.vallalor.contentexploration.client.exception;

/**
 * The content exploration service answered a request with an error.
 */
public class ContentExplorationResponseException extends RuntimeException {

    private final int m_responseStatus;
    private final ClientError m_error;

    public ContentExplorationResponseException(int responseStatus, ClientError error, String message) {
        super(message);
        m_responseStatus = responseStatus;
        m_error = error;
    }

    /** The HTTP status of the answer. */
    public int getResponseStatus() {
        return m_responseStatus;
    }

    public ClientError getError() {
        return m_error;
    }
}
