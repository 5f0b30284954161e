/*
 * Unchecked exception whose message names the lock, e.g. "Could not obtain lock on 'site-7'."
 */
package com.elverel.domain.exception;

public class ConcurrentUpdateException extends RuntimeException {
    public ConcurrentUpdateException(String lockString) {
        super(String.format("Could not obtain lock on '%s'.", lockString));
    }
}
