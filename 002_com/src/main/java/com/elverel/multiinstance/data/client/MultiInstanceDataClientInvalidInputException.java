/*
 * Signals arguments rejected by the client's checks before any request is sent. It extends
 * MultiInstanceDataClientException, so one catch covers both bad input and service errors.
 */
package com.elverel.multiinstance.data.client;

/**
 *
 * An exception for the wrong input
 */

public class MultiInstanceDataClientInvalidInputException extends MultiInstanceDataClientException {

    private static final long serialVersionUID = 1L;

    public MultiInstanceDataClientInvalidInputException() {
    }

    public MultiInstanceDataClientInvalidInputException(final String msg) {
        super(msg);
    }

    public MultiInstanceDataClientInvalidInputException(final Throwable cause) {
        super(cause);
    }

    public MultiInstanceDataClientInvalidInputException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
