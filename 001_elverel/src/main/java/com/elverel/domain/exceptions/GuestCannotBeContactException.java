package com.elverel.domain.exceptions;

/**
 * The guest user was named as the new contact of an asset.
 */
public class GuestCannotBeContactException extends ForbiddenOperationException {
    public GuestCannotBeContactException(IErrorCode error, String message) {
        super(error, message);
    }
}
