/*
 * Follows a job the controller is already running instead of starting a new one. startAsyncJob
 * fetches the job by its id and asks the factory for the strategy that suits it. The later
 * callbacks forward to that strategy, so startAsyncJob must be called first, as AsyncJobDelegate
 * does.
 */
package com.elverel.tabadmin.async;

import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Follows a job that is already running instead of starting one: reads it from the controller and
 * hands the reporting to the strategy its type calls for.
 */
public class ReconnectStrategy implements IAsyncJobStrategy {
    private final ServerApi m_serverApi;
    private final Optional<String> m_jobId;
    private final BiFunction<ServerApi, AsyncJobType, IAsyncJobStrategy> m_strategyFactory;
    /**
     * Null until startAsyncJob has run; until then, progress, success and failure are silently
     * dropped.
     */
    private IAsyncJobStrategy m_strategy;

    public ReconnectStrategy(ServerApi serverApi, Optional<String> jobId,
                             BiFunction<ServerApi, AsyncJobType, IAsyncJobStrategy> strategyFactory) {
        m_serverApi = serverApi;
        m_jobId = jobId;
        m_strategyFactory = strategyFactory;
    }

    @Override
    public AsyncJobType startAsyncJob(Optional<Duration> jobTimeout) {
        // An empty id fails here, before the controller is asked.
        String jobId = m_jobId.orElseThrow(() -> new IllegalStateException("No job to reconnect to"));
        AsyncJobType job = m_serverApi.getAsyncJob(jobId);
        m_strategy = m_strategyFactory.apply(m_serverApi, job);
        return job;
    }

    @Override
    public void handleJobStarting() {
        // Prints only its own message; the chosen strategy's handleJobStarting is not called.
        System.out.println("Reconnecting to job " + m_jobId.orElse("") + ".");
    }

    @Override
    public void handleJobProgress(AsyncJobType job) {
        if (m_strategy != null) {
            m_strategy.handleJobProgress(job);
        }
    }

    @Override
    public void handleJobSuccess(AsyncJobType job) {
        if (m_strategy != null) {
            m_strategy.handleJobSuccess(job);
        }
    }

    @Override
    public void handleJobFailure(Optional<AsyncJobType> job) {
        if (m_strategy != null) {
            m_strategy.handleJobFailure(job);
        }
    }
}
