package com.elverel.multiinstance.data.client;

/**
 * Exception thrown when a call to the multi instance data service fails
 */
public class MultiInstanceDataClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MultiInstanceDataClientException() {
    }

    public MultiInstanceDataClientException(final String msg) {
        super(msg);
    }

    public MultiInstanceDataClientException(final Throwable cause) {
        super(cause);
    }

    public MultiInstanceDataClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
