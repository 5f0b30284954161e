package com.elverel.domain.keychain;

/**
 * Thrown when the credentials do not exist.
 */
public class CredentialsDoNotExistException extends RuntimeException {
    /**
     * Unchecked, so it passes up through callers without a throws clause.
     */
    public CredentialsDoNotExistException(String msg) {
        super(msg);
    }
}
