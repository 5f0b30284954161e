package com.elverel.domain.user.auth.identity.exception;

/**
 * The identity is already linked to another system user (see
 * {@link com.elverel.domain.user.auth.IdentityMigrationFailureType#DUPLICATE_SYSTEM_USER}).
 */
public class DuplicateSystemUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public DuplicateSystemUserException(String message) {
        super(message);
    }
}
