package com.elverel.model.workgroup.service;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.BackgroundJobHelper;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.backgroundjobs.dao.IBackgroundJobCancelDao;
import com.elverel.domain.backgroundjobs.exceptions.BackgroundJobTypeCannotBeCancelledException;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.backgroundjobs.grpc.IBackgrounderGrpcService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.util.ServiceDiscoveryHelper;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.persistence.OptimisticLockException;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores remote job objects as BackgroundJob rows and handles cancelling jobs, both pending and
 * running.
 */
@Service
public class BackgroundJobService implements IBackgroundJobService {

    private final IBackgroundJobDao m_backgroundJobDao;
    private final IAppConfig m_app;
    private final IBackgroundJobCancelDao m_backgroundJobCancelDao;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final ServiceDiscoveryHelper m_serviceDiscoveryHelper;
    private final WorkerRegistry m_workerRegistry;
    private final IUserService m_userService;

    private static Logger s_logger;

    private static BackgroundJobStatusLogger s_jobLogger;
    private IServerLicenseService m_serverLicenseService;

    BackgroundJob saveRemoteObjectToDb(final IBackgroundJob job) {
        return saveRemoteObjectToDb(job, dbJob -> true);
    }

    /**
     * Runs in its own transaction (REQUIRES_NEW), so its result commits or rolls back apart from
     * the caller's transaction. For a stored row, a null condition or one that returns false hands
     * back the stored row untouched, without any lock check.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public BackgroundJob saveRemoteObjectToDb(
            final IBackgroundJob jobObj,
            final Predicate<BackgroundJob> jobSaveCondition) {
        final Integer jobObjId = jobObj.getId();

        BackgroundJob dbJob = null;
        if (jobObjId != null) {
            dbJob = m_backgroundJobDao.findById(jobObjId);
            if (dbJob != null) {  // update obj
                if (jobSaveCondition == null || !jobSaveCondition.test(dbJob)) {
                    return dbJob;
                }
                throwOnLockVersionMismatch(dbJob, jobObj);
            }
        }

        if (dbJob == null) {
            dbJob = new BackgroundJob(jobObj);
            if (jobObjId != null) {
                // keep same id
                dbJob.setId(jobObjId);
            }
        }
        setJobLuid(dbJob, jobObj);

        // A stored job's type can never change.
        Preconditions.checkArgument(dbJob.getJobType().equals(jobObj.getJobType()), "Background job type cannot be updated. Job id: %d", jobObjId);
        Preconditions.checkNotNull(dbJob.getCreatedAt(), "createdAt is null");

        // Uses the caller's modified time if given. Otherwise a job without an id takes its
        // creation time, and one with an id takes the current time.
        Date updatedAt = jobObj.getModifiedAt();
        if (updatedAt == null) {
            if (jobObjId == null) {
                updatedAt = dbJob.getCreatedAt();
            } else {
                // job is being saved by background processor, must update the updatedAt
                updatedAt = new Date();
            }
        }
        dbJob.setUpdatedAt(updatedAt);

        // Only a job that still has no id gets an insert call here. A job carrying an id, whether
        // found or given the caller's id above, gets none.
        if (dbJob.getId() == null) {
            // new job
            m_backgroundJobDao.insert(dbJob);
        }

        return dbJob;
    }

    /**
     * MANDATORY means Spring throws if no transaction is already active. An existing row is
     * lock-checked here first, and the save then runs with an always-true condition.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    public BackgroundJob saveRemoteObjectToDb(
            final BackgroundJob dbJob, final IBackgroundJob jobObj) {
        if (dbJob.getId() != null) {
            throwOnLockVersionMismatch(dbJob, jobObj);
        }
        return saveRemoteObjectToDb(jobObj, j -> true);
    }

    /**
     * Checks only when the stored row has a lock version, and a null incoming version counts as a
     * mismatch. For example, stored v=3 against incoming v=2 throws OptimisticLockException
     * "Trying to update background job[id=..;v=3] with [v=2]".
     */
    private void throwOnLockVersionMismatch(final BackgroundJob dbJob,
            final IBackgroundJob jobObj) {
        if (dbJob.getLockVersion() != null) {
            s_logger.debug("dbJob lock version non-null, enforcing lock version check.");
            final Integer jobObjLockVersion = jobObj.getLockVersion();
            if (jobObjLockVersion == null || !dbJob.getLockVersion().equals(jobObjLockVersion)) {
                final String msg =
                        String.format("Trying to update background job[id=%s;v=%s] with [v=%s]", dbJob.getId(), dbJob.getLockVersion(),
                                jobObjLockVersion == null ? "null" : jobObjLockVersion.toString());
                throw new OptimisticLockException(msg);
            }
        }
    }

    /**
     * With a positive incoming id, the ids must match and the luid may not change, including from
     * null to a value. With a null, zero or negative id, the incoming luid is copied onto the row.
     */
    private static void setJobLuid(final BackgroundJob dbJob, final IBackgroundJob jobObj) {
        final Integer jobObjId = jobObj.getId();
        final UUID jobObjLuidUUID = jobObj.getLuidUUID();
        if (jobObjId != null && jobObjId > 0) {
            final Integer dbJobId = dbJob.getId();
            Preconditions.checkArgument(dbJobId.equals(jobObjId), "attempting to change job id : %s -> %s", dbJobId, jobObjId);
            final UUID dbJobLuidUUID = dbJob.getLuidUUID();
            if (dbJobLuidUUID != null) {
                Preconditions.checkArgument(dbJobLuidUUID.equals(jobObjLuidUUID), "attempting to change job luid: %s -> %s", dbJobLuidUUID, jobObjLuidUUID);
            } else {
                Preconditions.checkArgument(jobObjLuidUUID == null, "db luid was null, but update luid is not null.");
            }
        } else {
            dbJob.setLuidUUID(jobObjLuidUUID);
        }
    }

    /**
     * A null list gives an empty, mutable list rather than null.
     */
    private static List<IBackgroundJob> wrapInRemoteObject(final List<BackgroundJob> dbJobs) {
        if (dbJobs == null) {
            return new LinkedList<>();
        }
        return dbJobs.stream().map(BackgroundJobService::wrapInRemoteObject).collect(Collectors.toList());
    }

    private static IBackgroundJob wrapInRemoteObject(final BackgroundJob dbJob) {
        return (dbJob == null)
                ? null
                : new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(dbJob).build();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Long calculateJobRank(
            final Integer priority,
            final Date createdAt,
            final BackgroundJobType jobType,
            final Integer correlationId) {

        final Long rank = m_backgroundJobDao.calculateJobRank(priority, createdAt, jobType, correlationId);
        return rank;
    }

    /**
     * Stops a job that is pending or has just started.
     * Refuses to stop jobs that have already completed.
     * Notification emails are sent to the cancelling user.
     *
     * @param cancellingUserId the user doing the cancellation
     */
    @Override
    public void cancelJob(final BackgroundJob job, final Integer cancellingUserId) {
        cancelJobCommonAndLog(job, cancellingUserId,
                null,
                Collections.singletonList(cancellingUserId),
                false);
    }

    /**
     * Stops a job that is pending or has just started.
     * Refuses to stop jobs that have already completed.
     *
     * @param cancellingUserId the user doing the cancellation
     */
    @Override
    public void cancelJob(
            final BackgroundJob job,
            final Integer cancellingUserId,
            final String cancellationReason,
            final List<Integer> usersToNotify,
            final boolean notifyProjectOwner) {
        cancelJobCommonAndLog(job, cancellingUserId,
                cancellationReason,
                usersToNotify,
                notifyProjectOwner);
    }

    /**
     * Stops a job that is pending or has just started.
     * Refuses to stop jobs that have already completed.
     *
     * @param job the job to cancel
     * @param cancellerUserId the user doing the cancellation
     * @param extraNote extra note to add to the job, may be null
     */
    @Override
    public void cancelJobWithNote(
            final BackgroundJob job,
            final Integer cancellerUserId,
            final String extraNote) {
        cancelJobCommonAndLog(job, cancellerUserId,
                extraNote,
                Collections.singletonList(cancellerUserId),
                false);
    }

    private void cancelJobCommonAndLog(
            final BackgroundJob job,
            final Integer cancellerUserId,
            final String extraNote,
            final List<Integer> usersToNotifyIds,
            final boolean notifyProjectOwner) {
        final long startTimeInMs = System.currentTimeMillis();

        // The status log in finally runs on success and failure alike. An Exception is logged with
        // the job and then rethrown, while an Error is not caught, so it is logged with a null
        // exception.
        Exception caughtException = null;
        try {
            cancelJobCommonProcess(job, cancellerUserId, extraNote, usersToNotifyIds, notifyProjectOwner);
        } catch (Exception e) {
            caughtException = e;
            throw e;
        } finally {
            s_jobLogger.logBackgroundJobStatus(job, BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobCanceled, startTimeInMs, job.getUpdatedAt(), caughtException);
        }
    }

    private void cancelJobCommonProcess(
            final BackgroundJob job,
            final Integer cancellerUserId,
            final String extraNote,
            final List<Integer> usersToNotifyIds,
            final boolean notifyProjectOwner) {
        Preconditions.checkNotNull(job, "job can't be null");

        try {
            verifyJobTypeCanBeCancelled(m_app.getPropertyAsList("backgrounder.jobtypes_allowed_for_query_and_cancel", String.class), job.getJobType());
        } catch (final BackgroundJobTypeCannotBeCancelledException e) {
            throw new BackgroundJobTypeCannotBeCancelledException(TableauStatusCode.INVALID_ARGUMENT,
                    SchedulingErrorCode.BACKGROUND_JOB_TYPE_NOT_CANCELLABLE, e.getMessage(), e.getBackgroundJobType());
        }

        final Integer progress = job.getProgress();

        // a completed job can't be cancelled
        if (progress == 100) {
            throw new JobCompleteException("job " + job.getLuid() + " has already completed and " +
                    "can't be cancelled");
        }

        if (extraNote != null) {
            job.addNote(extraNote);
        }

        // The overflow flag is cleared only when vInstances or on-premise governance is on.
        if ((m_app.getBool("backgrounder.vInstances_feature_enabled") || m_serverLicenseService.hasOnPremiseGovernanceEnabled()) && job.isOverflow()) {
            job.setOverflow(false);
        }

        recordJobCancel(job, cancellerUserId);

        // a job that hasn't started yet can be cleaned up right away
        if (progress == -1) {
            try {
                executeAndSendNotificationOnCancel(job, cancellerUserId, extraNote, usersToNotifyIds, notifyProjectOwner);
            } catch (final Exception e) {
                s_logger.error(String.format("Failed to do clean up and notification for job type = %s.", job.getJobTypeStr()), e);
                throw e;
            }
        } else {
            // the job has already started, so the worker running it has to cancel it
            s_logger.debug("Requesting explicit job(luid={}) cancellation on the worker.", job.getLuid());

            // With gRPC calls off, the cancel goes through the cancel table rather than a direct
            // call to the backgrounder.
            if (!m_app.getBool("features.backgrounder.grpc_calls.enabled")) {
                updateBackgroundJobCancelTable(job, cancellerUserId, extraNote, usersToNotifyIds);
            } else {
                final String backgrounderId = job.getBackgrounderId();
                // The cancel is already recorded by now, so returning here leaves the job marked
                // but the worker never told, and no exception is thrown.
                if (backgrounderId == null || backgrounderId.isEmpty()) {
                    s_logger.warn("Could not cancel background job {}: backgrounderId is null or empty", job.getLuid());
                    return;
                }
                // backgrounderId has the form host:...:procNum
                final String[] split = backgrounderId.split(":");
                if (split.length < 2) {
                    s_logger.warn("Could not cancel background job {}: backgrounderId is not of known format: {}", job.getLuid(),
                            backgrounderId);
                    return;
                }
                final String host = split[0];
                final Integer bgProcNum = Integer.parseInt(split[split.length - 1], 10);

                final IBackgrounderGrpcService backgrounderGrpcClient = (IBackgrounderGrpcService) m_serviceDiscoveryHelper
                        .getProxyClientFactoryUsingHostProcNumDiscovery("backgrounder", host, bgProcNum)
                        .createClient(IBackgrounderGrpcService.class);
                // Requires the job to have a non-null luid.
                backgrounderGrpcClient.cancelJob(job.getLuidUUID().toString(), cancellerUserId);
            }
        }
    }

    /**
     * Worker cleanup failures are rethrown, but notification failures are only logged. With no
     * registered worker, or with notifications switched off, nothing is sent. setCurrentJob must
     * precede executeOnCancel.
     */
    protected void executeAndSendNotificationOnCancel(
            final BackgroundJob job,
            final Integer cancellingUserId,
            final String cancellationReason,
            final List<Integer> usersToNotifyIds,
            final boolean notifyProjectOwner) {
        Preconditions.checkNotNull(job, "backgroundJob can't be null");
        final BackgroundJobType jobType = job.getJobType();
        final AbstractWorker worker = m_workerRegistry.getWorker(jobType);
        if (worker == null) {
            s_logger.info(String.format("There are no defined workers for the job type = %s", jobType));
            return;
        }
        try {
            worker.setCurrentJob(job);
            worker.executeOnCancel();
        } catch (final Exception e) {
            s_logger.error(String.format("Exception thrown while trying to cancel job type = %s", jobType), e);
            throw e;
        }

        if (!m_app.getBool("backgrounder.notifications_enabled")) {
            s_logger.debug(String.format("Email notifications disabled for job [id = %s] cancellations.", job.getId()));
            return;
        }

        try {
            final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
            final IUser cancellingUser = m_userService.getUserForId(serviceUser, cancellingUserId);
            // An unknown canceller skips all notifications, including those to the other listed
            // users.
            if (cancellingUser == null) {
                s_logger.debug(String.format("Cancelling user not found for [id = %s], not sending cancel notification. This id is likely a service process user id.",
                        cancellingUserId));
                return;
            }
            final ISystemUser cancellingSystemUser = cancellingUser.getSystemUser();

            final ITask task = BackgroundJobHelper.getTaskForJob(job, serviceUser, m_schedulingService).orElse(null);
            final String scheduleName = BackgroundJobHelper.getScheduleName(serviceUser, task, m_schedulingService);

            if (notifyProjectOwner) {
                final Integer projectOwnerId = worker.getProjectOwnerForJob();
                if (projectOwnerId != null) {
                    // This adds to the caller's list in place, so when notifyProjectOwner is true
                    // the list must be mutable. The single-element lists from the other cancel
                    // overloads are only passed with false. A failure here is caught below and
                    // only logged.
                    usersToNotifyIds.add(projectOwnerId);
                }
            }

            // Ids with no user are dropped, and a failure for one recipient is logged without
            // stopping the rest.
            m_userService.getUsersForIdsMap(serviceUser, usersToNotifyIds)
                    .values().stream()
                    .filter(Objects::nonNull)
                    .map(IUser::getSystemUser)
                    .forEach(systemUser -> {
                        try {
                            worker.sendNotificationOnCancel(systemUser.getSystemUserId(),
                                    cancellingSystemUser.getSystemUserId(), cancellationReason, scheduleName, task);
                        } catch (final Exception e) {
                            s_logger.error(String.format("Failed to send cancel notification for job[id=%d]", job.getId()), e);
                        }

                    });
        } catch (final Exception e) {
            s_logger.error(String.format("Failed to send job cancelled notification for job[id=%d]", job.getId()), e);
        }
    }

    /**
     * Joins the caller's transaction if there is one, otherwise starts a new one.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void updateBackgroundJobCancelTable(
            final BackgroundJob job,
            final Integer cancellerUserId,
            final String cancellationReason,
            final List<Integer> usersToNotifyIds) {
        m_backgroundJobCancelDao.insert(job, cancellerUserId, cancellationReason, usersToNotifyIds);
    }

    /**
     * Swallows every RuntimeException so that one job failing cannot stop a batch cancel. A lock
     * conflict is treated as the job having started already.
     */
    private void cancelJobDontFail(
            final BackgroundJob job,
            final Integer cancellerUserid,
            final String extraNote) {
        try {
            cancelJobWithNote(job, cancellerUserid, extraNote);
        } catch (final OptimisticLockException ignored) {
            // race condition -> failed to cancel, doesn't matter here.
            s_logger.warn("job id={} is already running, not canceling it", job.getId());
        } catch (final RuntimeException ex) {
            s_logger.warn(String.format("failed to cancel job id=%s", job.getId()), ex);
        }
    }

    @Override
    public void cancelJobsByTypes(
            final List<BackgroundJobType> jobTypes,
            final int siteId,
            final Integer cancellerUserid,
            final String extraNote) {

        final List<String> jobTypeNames = jobTypes.stream().map(jobType ->
                jobType.getJobType()).collect(Collectors.toList());

        final List<BackgroundJob> findNotCompletedJobs = m_backgroundJobDao.findNotCompletedJobsByTypeAndSite(jobTypeNames, siteId);

        // Jobs are cancelled one at a time, and a failure on one does not stop the loop.
        for (final BackgroundJob job : findNotCompletedJobs) {
            cancelJobDontFail(job, cancellerUserid, extraNote);
        }
    }

    @Override
    public BackgroundJobCancelEntity findCancelJobByBackgroundJobId(final int backgroundJobId) {
        return m_backgroundJobCancelDao.findByBackgroundJobId(backgroundJobId);
    }

    private EnumSet<BackgroundJobType> getJobTypesFromConfigList(final String configString) {
        final String jobTypesAll = m_app.getString(configString);
        final List<String> jobTypesList = Lists.newArrayList(COMMA_SPLITTER.split(jobTypesAll));
        final EnumSet<BackgroundJobType> jobTypes = EnumSet.noneOf(BackgroundJobType.class);
        for (final String jobTypeString : jobTypesList) {
            // Names are looked up with a leading ":", and unknown names are logged and skipped.
            BackgroundJobType jobType = BackgroundJobType.fromJobTypeNameString(":".concat(jobTypeString));
            if (jobType == null) {
                s_logger.error(String.format("Cannot find job type of %s. ", jobTypeString));
            } else {
                jobTypes.add(jobType);
            }
        }
        return jobTypes;
    }

    @Override
    public List<IBackgroundJob> findNotCompletedJobsByType(final List<String> jobTypes) {
        // A null or empty type list is rejected before querying.
        Preconditions.checkNotNull(jobTypes);
        Preconditions.checkArgument(!jobTypes.isEmpty());

        return wrapInRemoteObject(m_backgroundJobDao.findNotCompletedJobsByType(jobTypes));
    }

    @Override
    public boolean hasFailedLatestJobsWithArgs(
            final int numJobs,
            final String jobType,
            final Object... args) {
        return m_backgroundJobDao.hasFailedLatestJobsWithArgs(numJobs, jobType, args);
    }

    @Override
    public List<IBackgroundJob> findPendingJobsCreatedBefore(
            final String jobName,
            final int siteId,
            final int serialCollectionId,
            final Date creationTimeUpperBound) {

        return wrapInRemoteObject(m_backgroundJobDao.findPendingJobsCreatedBefore(jobName, siteId, serialCollectionId, creationTimeUpperBound));
    }

    @Override
    public List<IBackgroundJob> findJobsCreatedAfter(
            final String jobName,
            final int siteId,
            final int serialCollectionId,
            final Date creationTimeFloor) {
        return wrapInRemoteObject(m_backgroundJobDao.findJobsCreatedAfter(jobName, siteId, serialCollectionId, creationTimeFloor));
    }

    @Override
    public List<Integer> getAllSitesInOverflow() {
        return m_backgroundJobDao.getAllSitesInOverflow();
    }

    private static final Splitter COMMA_SPLITTER;
}
