package com.elverel.domain.user.exceptions;

/**
 * Checked: thrown when a caller asks about another user that the site's limited user visibility
 * hides from them. CheckedExceptionHandler turns it into an unchecked UserCannotSeeException.
 */
public class QueryUserDeniedBecauseOfLimitedUserVisibilityException extends Exception {

    public QueryUserDeniedBecauseOfLimitedUserVisibilityException() {
        super();
    }

    public QueryUserDeniedBecauseOfLimitedUserVisibilityException(String message) {
        super(message);
    }
}
