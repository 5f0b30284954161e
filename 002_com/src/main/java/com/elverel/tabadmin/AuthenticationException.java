package com.elverel.tabadmin;

/**
 * The controller refused the credentials or session of a request.
 */
public class AuthenticationException extends AbstractCorrelatableException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
