/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.elverel.domain.backgroundjobs;

public class JobCompleteException extends RuntimeException {
    public JobCompleteException(String message) {
        super(message);
    }
}
