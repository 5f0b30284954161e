/*
 * Signals that the site id of a request differs from the site id of the session. The no-argument
 * form uses a fixed message, and the others forward the message and cause to VizqlException.
 */
package com.elverel.model.vizql.exception;

public class SiteMismatchException extends VizqlException {
    public SiteMismatchException() {
        super("Site id of request does not match site id of session.");
    }
    
    public SiteMismatchException(final String message) {
        super(message);
    }

    public SiteMismatchException(final Throwable cause) {
        super(cause);
    }

    public SiteMismatchException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
