/*
 * Unchecked exception built from either a message or a cause.
 */
package com.elverel.domain.exception;

public class UnlicensedUserException extends RuntimeException {
    public UnlicensedUserException(String string) {
        super(string);
    }

    public UnlicensedUserException(Throwable th) {
        super(th);
    }
}
