package com.elverel.domain.exception;

/**
 * The server could not carry out a request because of its own state or configuration (e.g. a
 * setting that does not exist).
 */
public class ServerErrorException extends RuntimeException {
    public ServerErrorException(String message) {
        super(message);
    }

    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
