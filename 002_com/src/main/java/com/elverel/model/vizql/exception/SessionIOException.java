/*
 * Checked exception for session input or output failures, built from either a message or a cause.
 */
package com.elverel.model.vizql.exception;

public class SessionIOException extends Exception {

    public SessionIOException(String message) {
        super(message);
    }

    public SessionIOException(Throwable cause) {
        super(cause);
    }
}
