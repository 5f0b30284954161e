package com.elverel.domain.exceptions;

/**
 * The request token of an OAuth exchange could not be obtained.
 */
public class OAuthRequestTokenException extends OAuthException {
    public OAuthRequestTokenException(IErrorCode error, String message) {
        super(error, message);
    }

    public OAuthRequestTokenException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
