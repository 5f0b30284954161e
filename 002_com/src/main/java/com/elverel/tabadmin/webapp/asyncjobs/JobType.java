package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A kind of asynchronous job of the controller: runs a job of its type step by step, reporting
 * each step through the step runner.
 */
public abstract class JobType {
    /** The time a job may take when neither the request nor the job type says otherwise. */
    public static final Duration DEFAULT_TIMEOUT = Duration.ofHours(1L);

    protected final JobStepRunner m_stepRunner;

    protected JobType(JobStepRunner stepRunner) {
        m_stepRunner = stepRunner;
    }

    /** Runs the job; a failure is thrown. */
    public abstract void run(AsyncJobType jobInfo) throws Exception;

    /** The name of the job type, one of {@link JobDefinitions}. */
    public abstract String getType();

    /** How many steps the job reports. */
    public abstract int getTotalSteps(AsyncJobType jobInfo) throws Exception;

    /** The time a job with these arguments may take. */
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return DEFAULT_TIMEOUT;
    }

    /** The arguments of a request, serialized as the job keeps them. */
    public String serializeInput(List<Object> args) throws Exception {
        throw new UnsupportedOperationException(getType() + " takes no arguments");
    }

    /** Whether a running job of this type may be cancelled. */
    public boolean isCancellationSupportedWhileRunning() {
        return false;
    }

    Logger getLogger() {
        return LoggerFactory.getLogger(getClass());
    }
}
