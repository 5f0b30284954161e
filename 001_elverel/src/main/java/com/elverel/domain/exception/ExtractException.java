package com.elverel.domain.exception;

/**
 * An extract operation of a viz session could not be carried out.
 */
public class ExtractException extends RuntimeException {
    public ExtractException(String message) {
        super(message);
    }

    public ExtractException(String message, Throwable cause) {
        super(message, cause);
    }
}
