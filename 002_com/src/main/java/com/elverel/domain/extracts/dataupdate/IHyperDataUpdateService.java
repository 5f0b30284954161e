/*
 * Declares how a data update job for a content object is queued with its parameters, moved to in
 * progress and then to a finished status, looked up, and cleaned up once inactive.
 */
package com.elverel.domain.extracts.dataupdate;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.List;

/**
 * Queues data update jobs and keeps their state.
 */
public interface IHyperDataUpdateService {
    IBackgroundJob queueDataUpdateJob(IAuthenticatedUser authUser, int objectId, ContentType contentType, HyperDataUpdateJobParams params, String uploadSessionId, String requestId);

    /**
     * The finished statuses are JOB_FAILED and JOB_SUCCEEDED, the last two values of the Status
     * enum.
     */
    void setJobFinished(int jobId, IHyperDataUpdateJob.Status status, String errorMessage);

    IHyperDataUpdateJob findById(int id);

    void setJobInProgress(int jobId);

    List<Integer> deleteInactiveDataUpdateJobs();
}
