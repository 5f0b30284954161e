package com.elverel.domain.exceptions;

/**
 * The user has not yet verified their account.
 */
public class UnverifiedUserException extends AuthenticationException {
    public UnverifiedUserException(IErrorCode error, String message) {
        super(error, message);
    }
}
