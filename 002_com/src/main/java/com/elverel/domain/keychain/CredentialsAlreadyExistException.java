/*
 * Unchecked exception that only carries a message, signalling credentials already exist.
 */
package com.elverel.domain.keychain;

public class CredentialsAlreadyExistException extends RuntimeException {
    public CredentialsAlreadyExistException(String msg) {
        super(msg);
    }
}
