/*
 * An unchecked error for an unreachable controller; neither constructor passes a correlation id,
 * so each instance gets a fresh random one.
 */
package com.elverel.tabadmin;

/**
 * The controller could not be reached.
 */
public class ConnectionException extends AbstractCorrelatableException {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
