/*
 * A VizqlException for missing capabilities. Its four constructors pass the message and cause
 * straight to the base class and add no state of their own.
 */
package com.elverel.model.vizql.exception;

public class MissingCapabilitiesException extends VizqlException {
    public MissingCapabilitiesException() {
        super();
    }

    public MissingCapabilitiesException(String message) {
        super(message);
    }

    public MissingCapabilitiesException(Throwable cause) {
        super(cause);
    }

    public MissingCapabilitiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
