package com.elverel.domain.exceptions;

/**
 * An OAuth exchange with a data provider failed.
 */
public class OAuthException extends DomainException {
    public OAuthException(IErrorCode error, String message) {
        super(error, message);
    }

    public OAuthException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
