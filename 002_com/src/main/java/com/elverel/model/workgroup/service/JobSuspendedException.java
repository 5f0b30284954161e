package com.elverel.model.workgroup.service;

/**
 * An exception indicating that a job was not run because its task is suspended after repeated
 * failures. The message holds the details of the last failure.
 */
public class JobSuspendedException extends Exception {

    public JobSuspendedException(final String message) {
        super(message);
    }
}
