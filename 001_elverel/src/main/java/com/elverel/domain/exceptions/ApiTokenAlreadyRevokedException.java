package com.elverel.domain.exceptions;

/**
 * The API token was already revoked.
 */
public class ApiTokenAlreadyRevokedException extends DomainException {
    public ApiTokenAlreadyRevokedException(IErrorCode error, String message) {
        super(error, message);
    }
}
