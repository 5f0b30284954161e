package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * A step of an asynchronous job, named in the job's progress.
 */
public interface IJobStep {
    /** The name the step is reported by. */
    String name();
}
