/*
 * Domain exception for a failed QuickBooks request, carrying an error code and message, optionally
 * with the underlying cause.
 */
package com.elverel.domain.exceptions;

/**
 * A request to the QuickBooks service failed.
 */
public class QuickBooksRequestException extends DomainException {
    public QuickBooksRequestException(IErrorCode error, String message) {
        super(error, message);
    }

    public QuickBooksRequestException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
