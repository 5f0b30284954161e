package com.elverel.tabadmin.async;

import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Optional;

/**
 * How a client starts an asynchronous job of the controller and tells its user how it goes.
 */
public interface IAsyncJobStrategy {
    /** Starts the job (or finds the one to follow) and returns it. */
    AsyncJobType startAsyncJob(Optional<Duration> jobTimeout);

    /** Called once the job is started, before it is followed. */
    void handleJobStarting();

    /** Called while the job runs, with its latest state. */
    default void handleJobProgress(AsyncJobType job) {
    }

    void handleJobSuccess(AsyncJobType job);

    /** Called when the job failed or was cancelled; empty when the job could not be read. */
    void handleJobFailure(Optional<AsyncJobType> job);
}
