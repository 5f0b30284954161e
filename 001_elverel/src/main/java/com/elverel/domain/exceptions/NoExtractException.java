package com.elverel.domain.exceptions;

/**
 * The datasource has no extract to act on.
 */
public class NoExtractException extends DomainException {
    public NoExtractException(IErrorCode error, String message) {
        super(error, message);
    }
}
