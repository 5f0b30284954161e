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

    IBackgroundJob queueJob(IAuthenticatedUser serviceUser, int siteId);

    int cleanupCrashedJobs(final Date jobSweepMaxDate);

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
     * maxQueueSize is boxed, so null can be passed. Any meaning for null is left to the
     * implementation.
     */
    void cancelOldOverflowQueueJobs(Integer maxQueueSize) ;

    /*
      * Find the next pending job and record it as InProgress.
      *
      * @param jobsFilter The filtering criteria for the jobs being selected.
      * @param workerName The name of the worker that should run the job.
      * @param workerId   The machine id that the job will run on
      * @return the next job to run, or null if none are pending.
      */
    IBackgroundJob findNextPendingJobAndRecordJobInProgress(final JobsFilter jobsFilter,
                                                            final String workerName,
                                                            final String workerId);

    IBackgroundJob findById(final int jobId);

    Map<Integer, IBackgroundJob> findByIds(final Collection<Integer> ids);

    /**
     * The trailing args are varargs. Calling with no args passes an empty array, not null.
     */
    IBackgroundJob findLastJobByTypeAndArgs(BackgroundJobType jobType, Object... args);

    IBackgroundJob findLastFailedJobByTypeAndArgs(BackgroundJobType jobType, Object... args);

    IBackgroundJob addFailedJobAsComplete(final IBackgroundJob failedJob, final String type,
        final Date scheduledTime);

    void setProgressById(IAuthenticatedUser authUser, int id, int progress);

    /**
     * Calls a stored procedure to calculate job run rank for a backgrounder background job type for a site.
     * The procedure will calculate the rank based on the current job's inflight or pending status and priority.
     *
     * @param siteId Site identifier.
     * @param priority Priority of the site.
     * @param jobType Type of the job.
     * @param numBackgrounderJobProcesses Number of processes that can handle this job.
     * @return Rank of the job (not identifier). Null if no job found or if more than one
     */
    Long calculateJobRank(final Integer siteId,
                          final Date priority,
                          final BackgroundJobType jobType,
                          final Integer numBackgrounderJobProcesses);

    /**
     * Cancels a job using the default user cancel note.
     */
    void cancelJob(final BackgroundJob backgroundJob, final Integer loggedInUserId);

    /**
     * Cancels a given job and its related jobs, for example, extract jobs for a datasource refresh.
     *
     * @param backgroundJob       The job to cancel
     * @param loggedInUserId      The user that made the request
     * @param cancelNote          Reason for cancelling
     * @param relatedJobIds       Alternative jobIds to cancel if the backgroundJob is not a primary job
     * @param processOrderedJobId Whether or not to cancel the ordered job associated with the backgroundJob
     */
    void cancelJob(final BackgroundJob backgroundJob, final Integer loggedInUserId, final String cancelNote,
                   final List<Integer> relatedJobIds, final boolean processOrderedJobId);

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
     * The site id is a String here and in the findPending/findJobsCreated queries, but an int in
     * most other methods. Callers must convert between the two forms.
     */
    boolean shouldThrottleSite(String siteId);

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
     * Check if the latest completed jobs for a site and class name with the given args have all failed.
     * If the class has per-site recurring schedules beings sweeped in, the latest jobs are not considered.
     */
    boolean hasFailedLatestJobsWithArgs(int siteId, String className, Object ... args);

    /**
     * Fetches pending or suspended jobs for a site and class added to queue before createdAtTime with a limit and offset
     */
    List<IBackgroundJob> findPendingJobsCreatedBefore(String siteId, int limit, int offset, Date createdAtTime);

    /**
     * Fetches pending or suspended jobs for a site and class AFTER createAtTime with a limit and offset
     */
    List<IBackgroundJob> findJobsCreatedAfter(String siteId, int limit, int offset, Date createAtTime);
    /**
     * Fetches pending or suspended jobs released from overflow queue and are to be processed for a site.
     */
    List<IBackgroundJob> findJobsInOverflowQueueForSite(int siteId, BackgroundJobQueueType queueType);

    /**
     * The queue type is a plain String here, while findJobsInOverflowQueueForSite takes
     * BackgroundJobQueueType.
     */
    boolean moveJobToPrimaryQueue(Integer id, String queueType);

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
     * Several filters are combined here. jobConsumer is a callback that receives IBackgroundJob
     * instances, and jobType and jobIds are further selectors.
     */
    int cancelIncompleteBackgroundJobs(IAuthenticatedUser authUser, int siteId, String targetId,
                                       ITask.TargetType targetType, Consumer<IBackgroundJob> jobConsumer,
                                       BackgroundJobType jobType, Set<Integer> jobIds);

    /* Used to decide whether the job type can be cancelled using the API.
       Throws an exception if the task is a type that cannot be cancelled
       Task Types that cannot be cancelled using the API cannot be specified
       in the request.  If you try to cancel a job that cannot be cancelled
       using the API an exception will be thrown
     */
    void verifyJobTypeCanBeCancelled(List<String> taskIds,
                                     BackgroundJobType taskType);

    /**
     * This method is used to clear a job's leased status
     * setting the status to "UNLEASED"
     * @param jobId the job being cleared
     */
    void terminateLease(Integer jobId);
}
