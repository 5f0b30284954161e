package com.elverel.tabadmin.storage.exceptions;

/**
 * A versioned write refused because the stored record changed since it was read. Reading again
 * and retrying the change is the way out.
 */
public class BadVersionException extends Exception {

    public BadVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
