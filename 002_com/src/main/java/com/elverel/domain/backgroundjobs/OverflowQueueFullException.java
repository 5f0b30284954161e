/*
 * Unchecked exception whose message is passed unchanged to RuntimeException.
 */
package com.elverel.domain.backgroundjobs;

public class OverflowQueueFullException extends RuntimeException {
    public OverflowQueueFullException(String message) {
        super(message);
    }
}
