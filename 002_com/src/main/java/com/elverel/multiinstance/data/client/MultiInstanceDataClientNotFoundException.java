/*
 * Thrown by the client's error handler when the service answers 404. getSiteByUri and getUser
 * catch it to return null, and other calls let it propagate.
 */
package com.elverel.multiinstance.data.client;

/**
 * Exception thrown when object was not found
 *
 */

public class MultiInstanceDataClientNotFoundException extends MultiInstanceDataClientException {

    private static final long serialVersionUID = 1L;

    public MultiInstanceDataClientNotFoundException() {
    }

    public MultiInstanceDataClientNotFoundException(final String msg) {
        super(msg);
    }

    public MultiInstanceDataClientNotFoundException(final Throwable cause) {
        super(cause);
    }

    public MultiInstanceDataClientNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
