package com.elverel.tabadmin.async;

import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.util.Optional;

/**
 * The base of the strategies of jobs that run in several steps: reports a failed job on the
 * console, with where the full log is.
 */
public abstract class AbstractMultiStepAsyncJobStrategy implements IAsyncJobStrategy {
    protected final ServerApi m_serverApi;

    protected AbstractMultiStepAsyncJobStrategy(ServerApi serverApi) {
        m_serverApi = serverApi;
    }

    @Override
    public void handleJobFailure(Optional<AsyncJobType> job) {
        handleJobFailureImpl(job);
    }

    protected void handleJobFailureImpl(Optional<AsyncJobType> job) {
        if (job.isPresent()) {
            System.out.println("Job id is '" + job.get().getId() + "', status is " + job.get().getStatus() + ".");
            if (job.get().getJobTypeSpecificData() != null) {
                System.out.println(job.get().getJobTypeSpecificData());
            }
        } else {
            System.out.println("The job could not be read from the controller.");
        }
        if (AsyncJobDelegate.S_FULL_LOG_PATH != null) {
            System.out.println("See the log for details: " + AsyncJobDelegate.S_FULL_LOG_PATH);
        }
    }
}
