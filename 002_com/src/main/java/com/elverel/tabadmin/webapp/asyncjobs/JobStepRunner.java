package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.tabadmin.util.IRunnableThatThrows;
import com.elverel.tabadmin.util.ISupplierThatThrows;
import com.elverel.tabadmin.webapp.asyncjobs.steps.IJobStep;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.ProgressNoteStatusType;

import java.util.List;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs the steps of asynchronous jobs: stops a job that was cancelled before its next step, and
 * records in the job store when each step starts, succeeds or fails.
 */
@Component
public class JobStepRunner {
    private static final Logger s_logger = LoggerFactory.getLogger(JobStepRunner.class);

    private final AsyncJobStore m_jobStore;

    @Autowired
    public JobStepRunner(AsyncJobStore jobStore) {
        m_jobStore = jobStore;
    }

    public void runStep(AsyncJobType job, IJobStep step, List<?> params, IRunnableThatThrows work) throws Exception {
        runStep(job, step, params, (ISupplierThatThrows<Void, Exception>) () -> {
            work.run();
            return null;
        });
    }

    public <T> T runStep(AsyncJobType job, IJobStep step, List<?> params,
                         ISupplierThatThrows<T, ? extends Exception> work) throws Exception {
        if (m_jobStore.isCancelled(job.getId())) {
            throw new CancellationException("Job " + job.getId() + " was cancelled before step " + step.name());
        }
        s_logger.info("Job {}: running step {}.", job.getId(), step.name());
        updateStepProgress(job, step.name(), ProgressNoteStatusType.Running, null, params);
        T result;
        try {
            result = work.get();
        } catch (Exception e) {
            s_logger.error("Job {}: step {} failed.", job.getId(), step.name(), e);
            updateStepProgress(job, step.name(), ProgressNoteStatusType.Failed, null, params);
            throw e;
        }
        updateStepProgress(job, step.name(), ProgressNoteStatusType.Succeeded, null, params);
        return result;
    }

    /**
     * Records the state of a step of the job. Progress is reported on a best-effort basis: a
     * failure to record it is logged and does not change the outcome of the step.
     */
    public void updateStepProgress(AsyncJobType job, String step, ProgressNoteStatusType status, String detailKey,
                                   List<?> params) {
        try {
            m_jobStore.addProgressNote(job.getId(), step, status, detailKey, params);
        } catch (Exception e) {
            s_logger.warn("Job {}: cannot record the progress of step {}.", job.getId(), step, e);
        }
    }
}
