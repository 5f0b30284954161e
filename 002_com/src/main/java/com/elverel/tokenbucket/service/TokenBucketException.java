package com.elverel.tokenbucket.service;

/**
 * Runtime exception for token bucket errors.
 */
public class TokenBucketException extends RuntimeException {
    /**
     * Unchecked, so interface methods can throw it without declaring it.
     */
    public TokenBucketException(String message) {
        super(message);
    }
}
