package com.elverel.domain.exceptions;

/**
 * The guest user was named as the new owner of a resource.
 */
public class GuestCannotBeOwnerException extends ForbiddenOperationException {
    public GuestCannotBeOwnerException(IErrorCode error, String message) {
        super(error, message);
    }
}
