package com.elverel.domain.exceptions;

/**
 * The access token of an OAuth exchange could not be obtained.
 */
public class OAuthAccessTokenException extends OAuthException {
    public OAuthAccessTokenException(IErrorCode error, String message) {
        super(error, message);
    }

    public OAuthAccessTokenException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
