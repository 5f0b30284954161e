package com.vallalor.utils.validation.exceptions;

/**
 * The program's own state is not what it must be (a bug, not a bad input).
 */
public class InvalidInternalStateException extends IllegalStateException {

    public InvalidInternalStateException(String message) {
        super(message);
    }
}
