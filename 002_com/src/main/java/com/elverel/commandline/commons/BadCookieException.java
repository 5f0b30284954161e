package com.elverel.commandline.commons;

/**
 * Thrown when the server turns down a session cookie handed to the command line client.
 */
public class BadCookieException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BadCookieException(String message) {
        super(message);
    }

    public BadCookieException(String message, Throwable cause) {
        super(message, cause);
    }
}
