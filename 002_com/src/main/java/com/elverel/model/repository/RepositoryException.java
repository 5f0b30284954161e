package com.elverel.model.repository;

/**
 * A checked exception raised when repository data cannot be stored, read or deleted.
 */
public class RepositoryException extends Exception {

    public RepositoryException(final String message) {
        super(message);
    }

    public RepositoryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
