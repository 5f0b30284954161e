package com.elverel.tabadmin;

/**
 * The controller answered a request with an error.
 */
public class TabadminServerException extends AbstractCorrelatableException {
    private static final long serialVersionUID = 1L;

    public TabadminServerException(String message) {
        super(message);
    }

    public TabadminServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
