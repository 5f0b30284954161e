package com.elverel.domain.exceptions;

/**
 * No active automatic extract refresh schedule of the configured type exists.
 */
public class NoAutoScheduleFound extends RuntimeException {
    public NoAutoScheduleFound() {
        super("No automatic schedule found");
    }
}
