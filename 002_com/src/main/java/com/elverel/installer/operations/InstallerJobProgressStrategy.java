/*
 * Adapts the multi-step async job strategy to follow jobs the installer has already started. Both
 * entry points for starting a job throw UnsupportedOperationException, success produces no output,
 * and failure output is delegated to the inherited handleJobFailureImpl.
 */
package com.elverel.installer.operations;

import com.elverel.tabadmin.async.AbstractMultiStepAsyncJobStrategy;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Optional;

/**
 * AsyncJobProgressStrategy that prevents cli from executing jobs. It is
 * used to display job progress for jobs started from installer.
 */
public class InstallerJobProgressStrategy extends AbstractMultiStepAsyncJobStrategy {
    public InstallerJobProgressStrategy(ServerApi serverApi) {
        super(serverApi);
    }

    public AsyncJobType startAsyncJob(Optional<Duration> jobTimeout) {
        throw new UnsupportedOperationException(
            "InstallerJobProgressStrategy cannot be started as tsm command.");
    }

    public void handleJobStarting() {
        throw new UnsupportedOperationException(
            "InstallerJobProgressStrategy cannot be started as tsm command.");
    }

    public void handleJobSuccess(AsyncJobType job) {
    }

    public void handleJobFailure(Optional<AsyncJobType> job) {
        // Blank lines before and after the failure details set them apart from the surrounding
        // console output.
        System.out.println();
        handleJobFailureImpl(job);
        System.out.println();
    }
}
