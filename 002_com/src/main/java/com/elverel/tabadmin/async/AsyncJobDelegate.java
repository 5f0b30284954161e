package com.elverel.tabadmin.async;

import com.elverel.tabadmin.TabadminServerException;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;

import java.time.Duration;
import java.util.Optional;

/**
 * Starts an asynchronous job of the controller through a strategy and follows it, polling the
 * controller, until it has ended; a job that did not succeed is reported and thrown.
 */
public class AsyncJobDelegate {
    /** Where the client's full log is, named when a job fails. */
    public static String S_FULL_LOG_PATH;

    private static final Duration DEFAULT_POLL_INTERVAL = Duration.ofSeconds(1L);

    private final ServerApi m_serverApi;
    private final IAsyncJobStrategy m_strategy;
    private final boolean m_cancelOnInterrupt;

    /**
     * @param cancelOnInterrupt whether the job is cancelled on the controller when the waiting
     *                          thread is interrupted
     */
    public AsyncJobDelegate(ServerApi serverApi, IAsyncJobStrategy strategy, boolean cancelOnInterrupt) {
        m_serverApi = serverApi;
        m_strategy = strategy;
        m_cancelOnInterrupt = cancelOnInterrupt;
    }

    /**
     * Starts the job and waits until it ends.
     *
     * @param jobTimeout   the time the job may take, where the caller sets one
     * @param pollInterval how often the job is read; every second when not given
     * @return the ended job
     * @throws TabadminServerException when the job failed or was cancelled
     */
    public AsyncJobType execute(Optional<Duration> jobTimeout, Optional<Duration> pollInterval) throws Exception {
        AsyncJobType job = m_strategy.startAsyncJob(jobTimeout);
        m_strategy.handleJobStarting();
        long sleepMillis = pollInterval.orElse(DEFAULT_POLL_INTERVAL).toMillis();
        while (!isEnded(job.getStatus())) {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                if (m_cancelOnInterrupt) {
                    m_serverApi.cancelAsyncJob(job.getId());
                }
                Thread.currentThread().interrupt();
                throw e;
            }
            job = m_serverApi.getAsyncJob(job.getId());
            m_strategy.handleJobProgress(job);
        }
        if (job.getStatus() == JobStatusType.Succeeded) {
            m_strategy.handleJobSuccess(job);
            return job;
        }
        m_strategy.handleJobFailure(Optional.of(job));
        throw new TabadminServerException("Job " + job.getId() + " ended with status " + job.getStatus());
    }

    private static boolean isEnded(JobStatusType status) {
        return status == JobStatusType.Succeeded || status == JobStatusType.Failed || status == JobStatusType.Cancelled;
    }
}
