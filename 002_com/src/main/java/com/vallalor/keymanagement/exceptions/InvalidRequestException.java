package com.vallalor.keymanagement.exceptions;

/**
 * The key management refused a request: no such key, or not one the caller may have.
 */
public class InvalidRequestException extends RuntimeException {

    public InvalidRequestException(String message) {
        super(message);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
