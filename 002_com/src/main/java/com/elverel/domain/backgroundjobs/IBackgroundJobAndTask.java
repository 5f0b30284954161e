package com.elverel.domain.backgroundjobs;

/**
 * A background job together with the task it was run for, if any.
 */
public interface IBackgroundJobAndTask {

    IBackgroundJob getBackgroundJob();

    /**
     * The task the job was run for, or null for a job run without one.
     */
    ITask getTask();
}
