/*
 * Signals a missing broadcast view; both constructors go through NotFoundException, which attaches
 * its default client-side NOT_FOUND status info.
 */
package com.elverel.domain.broadcast.vizhub.exceptions;

/**
 * The broadcast view could not be found.
 */
public class BroadcastViewNotFoundException extends NotFoundException {

    public BroadcastViewNotFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause chained to the NOT_FOUND error.
     */
    public BroadcastViewNotFoundException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
