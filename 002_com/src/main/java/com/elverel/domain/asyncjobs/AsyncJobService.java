/*
 * Records asynchronous jobs as persisted rows and runs each one. Starting writes the row, after a
 * non-blocking lock and active-job check for singleton types. The worker then runs on its own
 * executor while a daemon thread refreshes the row's updated time every 30 seconds. The worker
 * reports progress, notes and status through JobProgressHandler, which routes each update back
 * into this service through a single-site query. When the worker returns or throws, the heartbeat
 * stops and recordJobFinish sets progress to 100. Maintenance methods purge rows older than the
 * configured days and fail in-progress rows whose heartbeat is older than EXPIRATION.
 */
package com.elverel.domain.asyncjobs;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.vallalor.threadutils.IRunnableFactory;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.ExecutorServiceWithContext;
import com.elverel.instrumentation.Instrumented;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("VizportalAsyncJobService")
public class AsyncJobService implements IAsyncJobService {

    private final Logger m_logger = LoggerFactory.getLogger(AsyncJobService.class);

    private final IAsyncJobDao m_asyncJobDao;
    private final IAppConfig m_app;
    private final IWorkerIdentityService m_workerIdentityService;
    private final ILockService m_lockService;
    private final IRunnableFactory m_runnableFactory;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final SiteContextDecorator m_siteContextDecorator;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Heartbeat period: 30000 ms, which is 30 seconds between refreshes of a running job's updated
     * time.
     */
    public final Duration HEARTBEAT_INTERVAL = new Duration(30000L);
    /**
     * Ten heartbeat intervals, 300000 ms or 300 seconds. A running job whose updated time is older
     * than this is treated as dead by cleanupDeadJobs and as inactive by getLastActiveJobByType.
     */
    public final Duration EXPIRATION = new Duration(HEARTBEAT_INTERVAL.getMillis() * 10);

    @Autowired
    public AsyncJobService(IAsyncJobDao asyncJobDao,
                           IAppConfig app,
                           IWorkerIdentityService workerIdentityService,
                           ILockService lockService,
                           IRunnableFactory runnableFactory,
                           ICrossSiteQueryHandler crossSiteQueryHandler,
                           SiteContextDecorator siteContextDecorator,
                           ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_asyncJobDao = asyncJobDao;
        m_app = app;
        m_workerIdentityService = workerIdentityService;
        m_lockService = lockService;
        m_runnableFactory = runnableFactory;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_siteContextDecorator = siteContextDecorator;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Deletes, through a cross-site query in one transaction that rolls back on any exception,
     * every job created more than purge.jobs.retention_days days ago. With 30 configured, a run at
     * noon deletes rows created before noon 30 days earlier. A setting of 0 turns the purge off.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteOldJobs() {
        // Get max-age from config (expecting an integer of days)
        Integer daysOld = m_app.getInt("purge.jobs.retention_days");
        if (daysOld == 0) {
            m_logger.info("Deleting old async jobs is configured off");
            return;
        }

        // Get threshold date/time
        final DateTime dt = new DateTime().minusDays(daysOld);

        // Delete all
        int count = m_crossSiteQueryHandler.makeCrossSiteQuery("Delete all old jobs", () -> m_asyncJobDao.deleteJobsCreatedBefore(dt.toDate()));


        // count is the DAO delete's return value, relayed through the cross-site query handler.
        m_logger.info("Deleted " + count + " old async jobs");
    }

    /**
     * Finds in-progress jobs in all sites whose updated time is older than now minus 300 seconds,
     * then finishes each as failed with a note stating its silence. It returns how many were
     * finished. A failure on one job is logged and skipped, so the others are still handled, and
     * only successful finishes are counted.
     */
    @Override
    public int cleanupDeadJobs() {
        // Get "expired" duration threshold in seconds
        int expiredInSeconds = (int) EXPIRATION.getStandardSeconds();

        // One instant feeds both the query cutoff and each job's silence time, so the logged
        // figures are measured from the same moment.
        DateTime currentTime = DateTime.now();
        DateTime lastHeartbeat = currentTime.minusSeconds(expiredInSeconds);
        final List<com.elverel.domain.asyncjobs.entity.AsyncJob> deadJobs = m_crossSiteQueryHandler.makeCrossSiteQuery("Getting all dead jobs", () -> m_asyncJobDao.findInProgressJobsUpdatedBefore(lastHeartbeat.toDate()));


        int numDeadJobsCleanedUp = 0;

        for (com.elverel.domain.asyncjobs.entity.AsyncJob deadJob : deadJobs) {
            // Whole seconds since the last heartbeat, rounded down: a job last updated 425500 ms
            // before currentTime gives 425.
            final long noHeartbeatInSeconds = (currentTime.getMillis() - deadJob.getUpdatedAt().getTime()) / 1000;
            try {
                // Each call goes through recordJobFinish, which sets success false, progress 100
                // and the completion time, then adds this note with the silence and expiration
                // seconds.
                recordJobFinish(deadJob.getSiteId(), deadJob.getId(), false,
                        String.format(" -- Detected dead and cleaned up. No heartbeat sent for %d seconds (Expired = %d seconds)",
                        noHeartbeatInSeconds, expiredInSeconds));

                numDeadJobsCleanedUp++;

                m_logger.info(String.format("Cleaned up dead async job id = [%d], type = [%s], time since last heartbeat = %d seconds, expired = %d seconds",
                        deadJob.getId(),
                        deadJob.getJobType(),
                        noHeartbeatInSeconds,
                        expiredInSeconds));
            } catch (Exception e) {
                // A job that cannot be found or updated is logged, left uncounted, and the loop
                // continues with the next one.
                m_logger.info(String.format("Cannot clean up async job id = [%d]. Perhaps this job has just been deleted.", deadJob.getId()));
            }

        }

        return numDeadJobsCleanedUp;
    }

    /**
     * Returns only the new job's id. The worker is already handed to its background thread by then
     * and may still be running.
     */
    @Override
    public int start(IAuthenticatedUser user, IAsyncWorker worker) {
        return startAndGetJob(user, worker).getId();
    }

    /**
     * @return The AsyncJob is returned after {@link  #recordJobStart(IAuthenticatedUser, IAsyncJob.Type)},
     * while the job itself runs on a background thread that finally calls {@link #recordJobFinish(int, int, boolean)}.
     */
    @Instrumented("service.publishing.startAndGetJob")
    public IAsyncJob startAndGetJob(IAuthenticatedUser user, IAsyncWorker worker) {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Starting Async job...");
        }

        // Checked before any row is written, so a null worker records no job.
        Preconditions.checkArgument(worker != null, "worker cannot be null");

        // For a singleton type, this throws IllegalStateException when the type is locked or a job
        // is already active. In that case nothing is started in the background.
        final IAsyncJob asyncJob = recordJobStart(user, worker.getType());
        // The site id comes from the user, so progress updates, heartbeats and the finish all
        // target the job row in the user's site.
        executeOnBackgroundThread(asyncJob.getId(), worker, user.getSiteId());
        return asyncJob;
    }

    /**
     * Looks up the last in-progress job of the given type in the user's site whose heartbeat has not expired.
     *
     * @param user          Must either be a site admin or system admin.
     */
    @Transactional(readOnly = true, noRollbackFor=Exception.class)
    @Override
    public IAsyncJob getLastActiveJobByType(IAuthenticatedUser user, IAsyncJob.Type type) {
        // Must check for authorization before fetching the resource
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "The user is not permitted to call this method");
        }

        Preconditions.checkArgument(type != null, "type cannot be null");

        // Heartbeat cutoff is now minus 300 seconds; an in-progress job whose last update is older
        // than this is not returned.
        final DateTime minHeartBeatTime = new DateTime().minusSeconds((int)EXPIRATION.getStandardSeconds());

        // recordJobStart treats a null from this lookup, passed through getIAsyncJob, as meaning
        // no active job.
        final com.elverel.domain.asyncjobs.entity.AsyncJob lastActiveJobEntity = m_asyncJobDao.findLastInProgressJobByType(user.getSiteId(), type, minHeartBeatTime.toDate());

        return AsyncJob.getIAsyncJob(lastActiveJobEntity);
    }

    /**
     * Looks up only within the caller's site, so an id from another site gives NotFoundException
     * just like a missing one. Unlike findByLuid, no role or owner check is made.
     */
    @Transactional(readOnly = true, noRollbackFor=Exception.class)
    @Override
    public IAsyncJob findById(IAuthenticatedUser user, int jobId) {
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = m_asyncJobDao.findBySiteIdAndId(user.getSiteId(), jobId);

        if (asyncJobEntity == null) {
            throw new NotFoundException(CommonErrorCode.ASYNC_JOB_NOT_FOUND, "Async job not found, id: " + jobId);
        }

        return AsyncJob.getIAsyncJob(asyncJobEntity);
    }

    /**
     * Marks the job complete: success flag, progress forced to 100, completion time, and an
     * optional note. setProgressById never goes past 99, so 100 is reached only here. A null or
     * empty note adds nothing. A missing job throws NotFoundException, which rolls the transaction
     * back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void recordJobFinish(int siteId, int jobId, boolean isSucceeded, String notes) {
        // The completion time is taken before the lookup, so the stored time and the logged
        // duration both end when the finish began.
        final Date completedAt = new Date();
        final com.elverel.domain.asyncjobs.entity.AsyncJob job = findAsyncJobOrFail(siteId, jobId);

        job.setSuccess(isSucceeded);
        job.setProgress(100);
        job.setCompletedAt(completedAt);
        if (notes != null && !notes.isEmpty()) {
            job.addNote(notes);
        }

        java.time.Duration duration = null;
        Date createdAt = job.getCreatedAt();
        // The duration is used only in the log line. With no creation time or a failed calculation
        // it is logged as n/a, and the finish still goes through.
        if (createdAt != null) {
            try {
                duration = java.time.Duration.between(createdAt.toInstant(), completedAt.toInstant());
            } catch (Exception e) {
                m_logger.warn("Cannot calculate duration - {}", e.getMessage());
            }
        }
        m_logger.info("Async job_id: {}, type: {}, status: {}, duration_ms: {}",
                jobId, job.getJobType(), isSucceeded ? "succeeded" : "failed", duration != null ? Long.toString(duration.toMillis()) : "n/a");
    }

    /**
     * Finishes without a note; the background job calls this when the worker returns or throws.
     */
    void recordJobFinish(int siteId, int jobId, boolean isSucceeded) {
        recordJobFinish(siteId, jobId, isSucceeded, null);
    }

    /**
     * Runs the worker on a fresh single-thread executor made for this job, wrapped in a
     * SiteIsolationExecutor with the site context decorator. When Endeavour is enabled it is also
     * wrapped in ExecutorServiceWithContext. The job task starts a heartbeat scheduler and runs
     * the worker. Its finally block then stops the heartbeat and records the finish, so the row is
     * finished whether the worker returns or throws.
     */
    @VisibleForTesting
    void executeOnBackgroundThread(final int jobId, final IAsyncWorker worker, int siteId) {
        // Progress handler bound to this site and job; the worker receives it as its channel back
        // to the job row.
        final IJobProgressHandler jobProgress = new JobProgressHandler(this, m_singleSiteQueryHandler, siteId, jobId);
        // Spaces are removed for thread names: a type whose toString is "A B" gives threads
        // AsyncJob-AB and AsyncJob-Heartbeat-AB.
        final String jobType = worker.getType().toString().replaceAll(" ", "");

        ExecutorService executor = new SiteIsolationExecutor(
                m_siteContextDecorator,
                Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        final Thread thread = new Thread(r);
                        thread.setName("AsyncJob-" + jobType);
                        return thread;
                    }
                }));

        // The context-carrying layer is added on top only when the app config enables Endeavour.
        if (EndeavourUtils.isEndeavourEnabled(m_app)) {
            executor = new ExecutorServiceWithContext(executor, "domain_async_job");
        }

        // The heartbeat catches and logs its own failures. A scheduled task that throws would have
        // its later runs suppressed, so one failed ping would otherwise stop all pings.
        final Runnable heartbeatTask = m_runnableFactory.wrapWithDecorators(() -> {
            try {
                // Update the updated_at column of the async_job table to indicate this job is still running. This is
                // used when checking for dead jobs
                m_crossSiteQueryHandler.makeCrossSiteQuery("PRLS TODO: Replace with SingleSiteHandler", () -> setUpdatedNow(jobId, siteId));
            } catch (Exception exception) {
                m_logger.warn("heartbeatTask failed, job_id: " + jobId + " type: \"" + worker.getType() + "\"", exception);
            }
        });

        final Runnable job = m_runnableFactory.wrapWithDecorators(() -> {
            ScheduledExecutorService heartbeatUpdater = null;
            // This stays false unless worker.execute returns normally.
            boolean isSucceeded = false;
            // Use a new thread to continue updating the timestamp at a regular interval
            try {
                ThreadFactory threadFactory = new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setName("AsyncJob-Heartbeat-" + jobType);
                        // Daemon, so a leftover heartbeat thread never keeps the JVM running by
                        // itself.
                        thread.setDaemon(true);
                        return thread;
                    }
                };
                heartbeatUpdater = Executors.newSingleThreadScheduledExecutor(threadFactory);
                m_logger.debug(String.format("Scheduled the heartbeat thread for job id [%d]. Pinging every %d seconds", jobId, HEARTBEAT_INTERVAL.getStandardSeconds()));
                // The first ping comes 1 second after the job starts, then one every 30 seconds at
                // a fixed rate until shutdownNow in the finally block.
                heartbeatUpdater.scheduleAtFixedRate(heartbeatTask, 1L, HEARTBEAT_INTERVAL.getStandardSeconds(), TimeUnit.SECONDS);

                if (m_logger.isDebugEnabled() ) {
                    m_logger.debug("Executing the job with Id " + jobId + " on background thread");
                }
                // The (long-running) job is executed on the same background thread
                worker.execute(jobProgress);
                isSucceeded = true;

                if (m_logger.isDebugEnabled() ) {
                    m_logger.debug("Execution completed for job with Id " + jobId + " on background thread");
                }
            } catch (Exception exception) {
                // A worker exception is logged, not rethrown; the job is then recorded as failed.
                m_logger.warn("Job failed, job_id: " + jobId + " type: \"" + worker.getType() + "\"", exception);
                isSucceeded = false;
            } finally {
                m_logger.debug(String.format("Stopping the heartbeat thread for job id [%d]", jobId));
                if (heartbeatUpdater != null) {
                    // Stops further pings; shutdownNow also interrupts a ping that is currently
                    // running.
                    heartbeatUpdater.shutdownNow();
                }

                try {
                    // A failure here is only logged. The row then stays in progress until
                    // cleanupDeadJobs sees its heartbeat older than 300 seconds and finishes it as
                    // failed.
                    recordJobFinish(siteId, jobId, isSucceeded);
                } catch (Exception exception) {
                    m_logger.warn("recordJobFinish failed, job_id: " + jobId + " type: \"" + worker.getType() + "\"", exception);
                }
            }
        });

        // Calling shutdown right after execute lets the one queued job run to completion, after
        // which the executor's thread ends. Nothing more can be submitted.
        executor.execute(job);
        executor.shutdown();
    }

    /**
     * Heartbeat write: sets the job's updated time to now in its own transaction. cleanupDeadJobs
     * and getLastActiveJobByType both compare against this value.
     */
    @Transactional(rollbackFor = Exception.class)
    void setUpdatedNow(int jobId, int siteId) {
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = m_asyncJobDao.findBySiteIdAndId(siteId, jobId);
        asyncJobEntity.setUpdatedAt(new Date());

    }
    /**
     * Raises stored progress but never lowers it, and caps it at 99 so only recordJobFinish
     * reaches 100. With a current value of 40: 150 becomes 99 and is stored, 30 is ignored, and -1
     * throws IllegalArgumentException.
     */
    @Transactional(rollbackFor = Exception.class)
    void setProgressById(int siteId, int jobId, int progress) {
        // The lookup runs before validation, so a missing job fails with NotFoundException even
        // when progress is negative.
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = findAsyncJobOrFail(siteId, jobId);

        if( progress < 0 ) {
            throw new IllegalArgumentException( "progress must be non-negative number" );
        }

        if(progress > 99) {
            progress = 99;
        }

        final int curProgress = asyncJobEntity.getProgress();
        if(progress <= curProgress) {
            return; // update only if new progress value is more than current value
        }

        asyncJobEntity.setProgress(progress);
    }

    /**
     * A null or empty note fails with IllegalArgumentException before any lookup; otherwise the
     * note goes to the entity's addNote.
     */
    @Transactional(rollbackFor = Exception.class)
    private void addNoteById(int siteId, int jobId, String note) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(note), "note cannot be null or empty");

        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = findAsyncJobOrFail(siteId, jobId);
        asyncJobEntity.addNote(note);
    }

    /**
     * Same check as addNoteById, but calls the entity's setNotes instead of addNote.
     */
    @Transactional(rollbackFor = Exception.class)
    private void setNotesById(int siteId, int jobId, String note) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(note), "note cannot be null or empty");

        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = findAsyncJobOrFail(siteId, jobId);
        asyncJobEntity.setNotes(note);
    }

    /**
     * detailedStatus is not checked, so null or empty values reach the entity unchanged.
     */
    @Transactional(rollbackFor = Exception.class)
    private void setDetailedStatusById(int siteId, int jobId, String detailedStatus) {
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = findAsyncJobOrFail(siteId, jobId);
        asyncJobEntity.setDetailedStatus(detailedStatus);
    }

    /**
     * Shared lookup for updates: the job must exist in the given site, otherwise NotFoundException
     * names the job id.
     */
    private com.elverel.domain.asyncjobs.entity.AsyncJob findAsyncJobOrFail(int siteId, int jobId) {
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = m_asyncJobDao.findBySiteIdAndId(siteId, jobId);
        if (asyncJobEntity == null) {
            throw new NotFoundException(CommonErrorCode.ASYNC_JOB_NOT_FOUND, "Async job not found, id: " + jobId);
        }
        return asyncJobEntity;
    }

    /**
     * Builds the entity from the type, user, site and this process's name with instance id, then
     * persists it. The returned DTO and the logged id come from the entity after persist.
     */
    @Transactional(rollbackFor = Exception.class)
    private IAsyncJob initializeAndPersist(int userId, int siteId, IAsyncJob.Type type) {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Initializing a new async job of type " + type.getStrIdentifier());
        }
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = new com.elverel.domain.asyncjobs.entity.AsyncJob(type, userId, siteId, m_workerIdentityService.getProcessNameWithInstanceId());
        m_asyncJobDao.persist(asyncJobEntity);
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("New async job of type " + type.getStrIdentifier() + " created with jobId " + asyncJobEntity.getId());
        }
        return AsyncJob.getIAsyncJob(asyncJobEntity);
    }


    /**
     * If the job type is a singleton, locks on it and fails when another job of the same type is still active.
     * This initializes the job and persists it to the DB as started.
     *
     * @param user                        The user that initiated this asynchronous job.
     * @param type                     The type of the job to create.
     * @return                            The IAsyncJob DTO representing an asynchronous work item.
     */
    @Transactional(rollbackFor = Exception.class)
    IAsyncJob recordJobStart(IAuthenticatedUser user, IAsyncJob.Type type) {

        // Only singleton types take the lock and run the active-job check; other types may have
        // any number of concurrent jobs.
        if (type.isSingleton()) {
            try {
                m_logger.debug("Obtaining lock for singleton job type " + type.getStrIdentifier());
                // Non-blocking: if the lock for this type string is already held,
                // ConcurrentUpdateException is raised at once and rethrown as
                // IllegalStateException.
                m_lockService.lockOnStringsWithoutBlocking(type.getStrIdentifier());
                m_logger.debug("Obtained lock for singleton job type " + type.getStrIdentifier());
            } catch (ConcurrentUpdateException concurrentUpdateException) {
                throw new IllegalStateException("Concurrent recordJobStart called: " + type);
            }

            // Check if another job of same type exists in progress. If so, throw IllegalStateException
            if (getLastActiveJobByType(user, type) != null) {
                // getLastActiveJobByType throws PermissionDeniedException first for a user who is
                // neither system nor site admin, so such a user cannot start a singleton job.
                // Otherwise this fires when a job of the type has a heartbeat within 300 seconds.
                throw new IllegalStateException("Active singleton job exists, type=" + type);
            }
        }

        return initializeAndPersist(user.getUserId(), user.getSiteId(), type);
    }

    /**
     * Looks up by luid within the caller's site. A missing job gives NotFoundException before any
     * permission check.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IAsyncJob findByLuid(IAuthenticatedUser user, String jobLuid) {
        com.elverel.domain.asyncjobs.entity.AsyncJob asyncJobEntity = m_asyncJobDao.findBySiteIdAndLuid(user.getSiteId(), jobLuid);

        if (asyncJobEntity == null) {
            throw new NotFoundException(CommonErrorCode.ASYNC_JOB_NOT_FOUND, "Async job not found, luid: " + jobLuid);
        }

        // only a system or site admin or the owner can see the progress
        if ((!user.isSystemAdmin() && !user.isSiteAdmin()) &&
                !(asyncJobEntity.getUserId() != null && asyncJobEntity.getUserId() == user.getUserId())) {
            // Thrown for a caller who is not an admin of either kind and not the job's user. A job
            // with a null user id can be read only by admins.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "The user is not permitted to call this method");
        }

        return AsyncJob.getIAsyncJob(asyncJobEntity);
    }

    /**
     * Given to the worker. Each method runs the matching service update inside makeSingleSiteQuery
     * for the job's site, with site and job ids fixed at construction.
     */
    final class JobProgressHandler implements IJobProgressHandler {
        private final AsyncJobService m_asyncJobService;
        private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
        private final int m_siteId;
        private final int m_jobId;

        public JobProgressHandler(AsyncJobService asyncJobService, ISingleSiteQueryHandler singleSiteQueryHandler, int siteId, int jobId) {
            m_asyncJobService = asyncJobService;
            m_singleSiteQueryHandler = singleSiteQueryHandler;
            m_siteId = siteId;
            m_jobId = jobId;
        }

        @Override
        public void setProgress(final int progress) {
            // The cap at 99 and the never-decrease rule are applied by setProgressById, not here.
            m_singleSiteQueryHandler.makeSingleSiteQuery(m_siteId, () ->
                    m_asyncJobService.setProgressById(m_siteId, m_jobId, progress)
            );
        }

        @Override
        public void addNote(final String note) {
            m_singleSiteQueryHandler.makeSingleSiteQuery(m_siteId, () ->
                m_asyncJobService.addNoteById(m_siteId, m_jobId, note)
            );
        }

        @Override
        public void addNote(String note, Object... args) {
            // The note is formatted with String.format before the non-empty check, so a pattern
            // that formats to an empty string is still rejected.
            m_singleSiteQueryHandler.makeSingleSiteQuery(m_siteId, () ->
                m_asyncJobService.addNoteById(m_siteId, m_jobId, String.format(note, args))
            );
        }

        @Override
        public void setNotes(final String note) {
            m_singleSiteQueryHandler.makeSingleSiteQuery(m_siteId, () ->
                m_asyncJobService.setNotesById(m_siteId, m_jobId, note)
            );
        }

        @Override
        public void setNotes(String note, Object... args) {
            // Formats like the varargs addNote, but replaces the notes through setNotesById.
            m_singleSiteQueryHandler.makeSingleSiteQuery(m_siteId, () ->
                m_asyncJobService.setNotesById(m_siteId, m_jobId, String.format(note, args))
            );
        }

        @Override
        public void setDetailedStatus(String detailedStatus) {
            m_singleSiteQueryHandler.makeSingleSiteQuery(m_siteId, () ->
                m_asyncJobService.setDetailedStatusById(m_siteId, m_jobId, detailedStatus)
            );
        }
    }
}
