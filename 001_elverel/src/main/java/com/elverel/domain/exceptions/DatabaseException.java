package com.elverel.domain.exceptions;

/**
 * An operation on databases (or their permissions) could not be carried out.
 */
public class DatabaseException extends DomainException {
    public DatabaseException(IErrorCode error, String message) {
        super(error, message);
    }

    public DatabaseException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
