package com.elverel.recommendations.exceptions;

/**
 * Throw when a user doesn't have the required permission to see something
 *
 */
@SuppressWarnings("serial")
public class UserCannotSeeException extends Exception {
    /**
     * The cause is kept, and the message is taken from the cause's toString.
     */
    public UserCannotSeeException(Throwable e) {
        super(e);
    }
}
