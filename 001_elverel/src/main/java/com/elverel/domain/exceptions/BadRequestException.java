package com.elverel.domain.exceptions;

/**
 * The request is not valid for the item it names.
 */
public class BadRequestException extends DomainException {
    public BadRequestException(IErrorCode error, String message) {
        super(error, message);
    }
}
