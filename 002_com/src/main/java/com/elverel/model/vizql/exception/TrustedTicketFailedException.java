package com.elverel.model.vizql.exception;

/*
 * Thrown when a trusted ticket could not be obtained.
 */
public class TrustedTicketFailedException extends VizqlException {

    /**
     * Every constructor requires a message; none takes only a cause.
     */
    public TrustedTicketFailedException(String message) {
        super(message);
    }

    public TrustedTicketFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
