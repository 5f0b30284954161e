package com.elverel.service.repository.user.source;

/**
 * The credentials of a repository user cannot be had.
 */
public class RepositoryUserSourceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RepositoryUserSourceException(String message) {
        super(message);
    }
}
