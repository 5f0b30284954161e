package com.elverel.model.auditing;

/**
 * An exception indicating that the job was paused.
 */
public class JobPausedException extends Exception {

    /**
     * A checked exception; the message goes unchanged to Exception.
     */
    public JobPausedException(final String message) {
        super(message);
    }
}
