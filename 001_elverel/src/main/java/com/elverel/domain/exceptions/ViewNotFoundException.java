/*
 * A not-found error for a view, carrying an error code and a message, with or without the
 * underlying cause.
 */
package com.elverel.domain.exceptions;

/**
 * The requested view could not be found.
 */
public class ViewNotFoundException extends NotFoundException {
    public ViewNotFoundException(IErrorCode error, String message) {
        super(error, message);
    }

    public ViewNotFoundException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
