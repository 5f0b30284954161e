package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobsFilter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.BackgroundJob;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Contract for queuing, leasing, cancelling, throttling and reporting on background jobs. Callers
 * should rely only on the signatures and the contracts documented here.
 */
public interface IBackgroundJobService {
    int getJobTimeout(IBackgroundJob job);

    IBackgroundJob queueJob(final IBackgroundJob job);

    IBackgroundJob queueJob(IAuthenticatedUser authUser, int taskId);

    int cleanupCrashedJobs(final Date currentTime);

    IBackgroundJob updateJob(final IBackgroundJob job);

    void updateHeartbeat(int jobId);

    void recordJobFinish(Integer jobId, IBackgroundJob.FinishCode finishCode, String note);

    IBackgroundJob recordJobCancel(IBackgroundJob job, Integer loggedInUserId);

    /**
     * jobId is a boxed Integer here but a primitive int in setNote. Passing a null Integer where
     * an int is expected throws NullPointerException at the call site.
     */
    void addNote(Integer jobId, String note);

    void setNote(final int jobId, final String note);

    void deleteOldCompletedJobs();

    /**
     * cancellerUserId is boxed, so null can be passed. Any meaning for null is left to the
     * implementation.
     */
    void cancelOldOverflowQueueJobs(Integer cancellerUserId) ;

    /*
      * Find the next pending job and record it as InProgress.
      *
      * @param jobsFilter The filtering criteria for the jobs being selected.
      * @param backgrounderId The id of the backgrounder that should run the job.
      * @param workerId   The machine id that the job will run on
      * @return the next job to run, or null if none are pending.
      */
    IBackgroundJob findNextPendingJobAndRecordJobInProgress(final JobsFilter jobsFilter,
                                                            final String backgrounderId,
                                                            final String workerId);

    IBackgroundJob findById(final int jobId);

    Map<Integer, IBackgroundJob> findByIds(final Collection<Integer> ids);

    /**
     * The trailing args are varargs. Calling with no args passes an empty array, not null.
     */
    IBackgroundJob findLastJobByTypeAndArgs(BackgroundJobType jobType, Object... args);

    IBackgroundJob findLastFailedJobByTypeAndArgs(BackgroundJobType jobType, Object... args);

    IBackgroundJob addFailedJobAsComplete(final IBackgroundJob job, final String notes,
        final Date startTime);

    void setProgressById(IAuthenticatedUser authUser, int id, int progress);

    /**
     * Calls a stored procedure to calculate job run rank for a backgrounder background job type for a site.
     * The procedure will calculate the rank based on the current job's inflight or pending status and priority.
     *
     * @param priority Priority of the job.
     * @param createdAt Creation time of the job.
     * @param jobType Type of the job.
     * @param correlationId Id of the task the job runs for, or null.
     * @return Rank of the job (not identifier). Null if no job found or if more than one
     */
    Long calculateJobRank(final Integer priority,
                          final Date createdAt,
                          final BackgroundJobType jobType,
                          final Integer correlationId);

    /**
     * Cancels a job using the default user cancel note.
     */
    void cancelJob(final BackgroundJob backgroundJob, final Integer loggedInUserId);

    /**
     * Cancels a given job and its related jobs, for example, extract jobs for a datasource refresh.
     *
     * @param job                The job to cancel
     * @param cancellingUserId   The user that made the request
     * @param cancellationReason Reason for cancelling
     * @param usersToNotify      Ids of the users to notify of the cancellation
     * @param notifyProjectOwner Whether the owner of the job's project is notified too
     */
    void cancelJob(final BackgroundJob job, final Integer cancellingUserId, final String cancellationReason,
                   final List<Integer> usersToNotify, final boolean notifyProjectOwner);

    /**
     * Cancels a job with a user-specified cancel note.
     */
    void cancelJobWithNote(final BackgroundJob backgroundJob, final Integer loggedInUserId, final String cancelNote);

    /**
     * Cancels a jobs with the specified tasktype set(s) for a site, details will be cancelled their own transaction.
     */
    void cancelJobsByTypes(final List<BackgroundJobType> jobType, final int siteId,
                        final Integer loggedInUserId, final String cancelNote);

    BackgroundJobCancelEntity findCancelJobByBackgroundJobId(final int jobId);

    /**
     * The site is named by its luid here, a String, while most other methods take an int site
     * id. Callers must convert between the two forms.
     */
    boolean shouldThrottleSite(String siteLuid);

    void throttleIfNecessary(IBackgroundJob backgroundJob);

    /**
     * Generates a timetoken of the jobs running time and consumes it from the site.
     * The job's status will be checked and used to determine which throttle to apply
     * @param backgroundJob whose run time will be used to consume from
     */
    void consumeTimeTokens(IBackgroundJob backgroundJob);

    /**
     * Fetches all jobs that have not completed for all task types
     */
    List<IBackgroundJob> findNotCompletedJobsByType(List<String> taskTypes);

    /**
     * Check if the latest numJobs completed jobs of jobType with the given args have all failed.
     * If the class has per-site recurring schedules beings sweeped in, the latest jobs are not considered.
     */
    boolean hasFailedLatestJobsWithArgs(int numJobs, String jobType, Object ... args);

    /**
     * Fetches pending jobs named jobName for a site and serial collection added to queue before creationTimeUpperBound
     */
    List<IBackgroundJob> findPendingJobsCreatedBefore(String jobName, int siteId, int serialCollectionId, Date creationTimeUpperBound);

    /**
     * Fetches jobs named jobName for a site and serial collection created AFTER creationTimeFloor
     */
    List<IBackgroundJob> findJobsCreatedAfter(String jobName, int siteId, int serialCollectionId, Date creationTimeFloor);
    /**
     * Fetches pending or suspended jobs released from overflow queue and are to be processed for a site.
     */
    List<IBackgroundJob> findJobsInOverflowQueueForSite(int siteId, BackgroundJobQueueType queueType);

    boolean moveJobToPrimaryQueue(Integer siteId, String jobLuid);

    List<Integer> getAllSitesInOverflow();

    int promoteFromOverflowQueue();

    /**
     *
     * on job creation or on job recovery, when E_TIMEOUT errors are encountered
     * the leasetimeout should be reset to avoid rescheduling.  This does often does not alter or update the jobs heartbeat
     * during recovery or job start, the job follows the regular recovery and deadlock detection mechanism
     */
    void resetLeaseTimeout(IBackgroundJob backgroundJob);

    /**
     * Records all minutely-polled telemetry on extract jobs, as opposed to event-driven telemetry. Currently records the
     * number of jobs in the overflow queue.
     */
    void recordMinutelyMetrics();

    /**
     * Similar to the minutely metrics; records some hourly statistics
     */
    void recordHourlyMetrics();

    /**
     * Similar to the minutely and hourly metrics. Records some statistics polled daily
     */
    void recordDailyMetrics ();

    /**
     * Several filters are combined here. callback receives each cancelled job as an
     * IBackgroundJob, and usersToNotify names the users told of each cancellation.
     */
    int cancelIncompleteBackgroundJobs(IAuthenticatedUser authUser, int targetId, String targetName,
                                       ITask.TargetType targetType, Consumer<IBackgroundJob> callback,
                                       BackgroundJobType jobType, Set<Integer> usersToNotify);

    /* Used to decide whether the job type can be cancelled using the API.
       Throws an exception if the task is a type that cannot be cancelled
       Task Types that cannot be cancelled using the API cannot be specified
       in the request.  If you try to cancel a job that cannot be cancelled
       using the API an exception will be thrown
     */
    void verifyJobTypeCanBeCancelled(List<String> allowedJobTypesStringList,
                                     BackgroundJobType backgroundJobType);

    /**
     * This method is used to clear a job's leased status
     * setting the status to "UNLEASED"
     * @param jobId the job being cleared
     */
    void terminateLease(Integer jobId);
}
