package com.elverel.tabadmin;

/**
 * A request to the controller got no answer in time.
 */
public class RequestTimeoutException extends AbstractCorrelatableException {
    private static final long serialVersionUID = 1L;

    public RequestTimeoutException(String message) {
        super(message);
    }

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
