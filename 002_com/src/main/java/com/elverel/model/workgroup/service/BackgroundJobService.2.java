package com.elverel.model.workgroup.service;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.allegro.api.v2.client.Leases;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ThrottledJobException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.Task;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import java.time.Duration;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.persistence.OptimisticLockException;

import org.slf4j.Logger;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that moves background jobs from the overflow queue to the primary queue under rate-limit
 * leases. It also throttles and charges execution time per site, and keeps task run statistics.
 */
@Service
public class BackgroundJobService implements IBackgroundJobService {
    private final IBackgroundJobDao m_backgroundJobDao;
    private final IAppConfig m_app;
    private final ITaskDao m_taskDao;
    private final ISiteService m_siteService;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IOnlineFeatureService m_featureService;

    private static Logger s_logger;

    private static BackgroundJobStatusLogger s_jobLogger;

    /**
     * Site luids that are throttled outright when throttling all jobs on a site is enabled.
     */
    private List<String> m_throttledSites;

    private final boolean m_throttleAllJobsOnASite;

    private IRateLimitService m_rateLimitService;

    private IServerLicenseService m_serverLicenseService;

    private final boolean m_runFlowDailyTimeLimitEnabled;

    /**
     * Fallback when the rate-limit service cannot be reached: promotes at most the configured
     * per-site limit minus jobs already in progress, e.g. limit 5 with 3 running promotes up to 2.
     * Returns the number of failed promotions, not the number promoted.
     */
    private int promoteLimitedJobsPerSiteAndQueueType(int siteId, BackgroundJobQueueType queueType,
            AtomicInteger promotedJobs) {
        int skippedPromotions = 0;
        long jobsAllowed = -1L;
        long promotionStartTimeInMs = 0L;
        Exception caughtException = null;
        try {
            long jobsLimit = (long) m_app.getInt(queueType.getVInstancesLimitConfig());
            long jobsRunning =
                    m_backgroundJobDao.countInProgressJobsBySiteIdAndQueueId(siteId, queueType.queueId());
            jobsAllowed = jobsLimit - jobsRunning;

        } catch (NullPointerException e) {
            s_logger.info(String.format("Not able to get the config for site %d", siteId), e);
            return 0;
        } catch (Exception e) {
            s_logger.info(String.format(
                    "UNEXPECTED EXCEPTION for site %d Please add relevant catch for this case", siteId),
                    e);
            return 0;
        }

        // Zero or negative headroom promotes nothing. An exception while reading the limit or the
        // running count returns 0 before this point.
        if (jobsAllowed > 0) {
            List<IBackgroundJob> jobs = findJobsInOverflowQueueForSite(siteId, queueType);
            if (jobs.isEmpty()) {
                return 0;
            }
            for (IBackgroundJob job : jobs) {
                try {
                    promotionStartTimeInMs = System.currentTimeMillis();
                    boolean dbAccessResult = performPromoteJobFromOverflowToPrimaryEnqueueTransaction(
                            siteId, job.getLuidUUID().toString());
                    if (!dbAccessResult) {
                        skippedPromotions++;
                        s_logger.info(String.format("Failed to promote job %s", job.getLuidUUID().toString()));
                    } else {
                        promotedJobs.incrementAndGet();
                        jobsAllowed--;
                        if (jobsAllowed <= 0) {
                            break;
                        }
                    }
                } catch (OptimisticLockException | ObjectOptimisticLockingFailureException e) {
                    skippedPromotions++;
                    caughtException = e;
                    s_logger.debug("Optimistic locking moving from overflow to primary", e);
                } catch (NotFoundException e) {
                    caughtException = e;
                    s_logger.info("Job not found exception", e);
                } catch (Exception e) {
                    caughtException = e;
                    throw e;
                } finally {
                    s_jobLogger.logBackgroundJobStatus(job,
                            BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobOverflowFallbackPromoted,
                            promotionStartTimeInMs, job.getCreatedAt(), caughtException);
                    // Reset so that the next job's status log does not carry this job's exception.
                    caughtException = null;
                }
            }
        } else {
            s_logger.info(String.format(
                    "Allegro request failed and default limit reached for queue id %d and site %d therefore no promotion",
                    queueType.queueId(), siteId));
        }
        return skippedPromotions;
    }

    @Override
    @Instrumented("service.scheduling.promoteFromOverflowQueue")
    public int promoteFromOverflowQueue() {
        AtomicInteger countForCountdownLatch = new AtomicInteger(0);
        AtomicInteger totalJobs = new AtomicInteger(0);
        Map<Integer, Map<Integer, Leases>> leasesBySiteIdAndQueueId =
                organizeJobsForAllegroPromotion(totalJobs, countForCountdownLatch);
        // Nothing to promote returns 0 without waiting on the latch.
        if (!leasesBySiteIdAndQueueId.isEmpty() || totalJobs.get() != 0) {
            // The latch is sized to the number of (site, queue) lease groups, not jobs, and each
            // group's lease request is handed the same latch.
            CountDownLatch countDownLatch = new CountDownLatch(countForCountdownLatch.get());
            AtomicInteger skippedPromotions = new AtomicInteger(0);
            AtomicInteger promotedJobs = new AtomicInteger(0);
            AtomicInteger approvedJobs = new AtomicInteger(0);
            AtomicInteger skippedAllegro = new AtomicInteger(0);

            for (Map.Entry<Integer, Map<Integer, Leases>> entries : leasesBySiteIdAndQueueId.entrySet()) {

                for (Map.Entry<Integer, Leases> queueEntry : entries.getValue().entrySet()) {
                    AllegroRequestFuture<CompletedLeases> response;
                    int queueId = queueEntry.getKey().intValue();
                    BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(queueId);
                    int siteId = entries.getKey().intValue();
                    try {
                        response = m_rateLimitService.leaseQuotaToConsume(queueEntry.getValue(),
                                countDownLatch, bucketId -> {
                                    Map<Integer, Leases> queuesEntries =
                                            leasesBySiteIdAndQueueId.get(entries.getKey());
                                    Leases leases = queuesEntries.get(queueEntry.getKey());
                                    return String.format(
                                            "Allegro HTTP connection failed for leases for token bucket ID [%s] "
                                                    + "an amount of [%d]",
                                            bucketId.toString(), leases.getJobIds().size());
                                });

                    } catch (AllegroClientException ex) {
                        // Without Allegro, promote only as many jobs as the configured per-site limit allows
                        s_logger.error(
                                String.format("Allegro leases request exception, giving subset: %s",
                                        ex.getMessage()),
                                ex);
                        // The latch is not counted down in this path.
                        int limitedJobSkips = promoteLimitedJobsPerSiteAndQueueType(siteId, queueType,
                                promotedJobs);
                        skippedPromotions.addAndGet(limitedJobSkips);

                        // Moves on to the next group, so one failed request does not stop the
                        // other groups.
                        continue;
                    }
                    processLeaseResponse(response, skippedPromotions, approvedJobs, promotedJobs,
                            skippedAllegro, siteId);
                }
            }
            try {
                boolean finishLatch = countDownLatch.await(
                        m_app.getInt("backgrounder.vInstances_lease_timeout_seconds").intValue(),
                        TimeUnit.SECONDS);
                if (!finishLatch) {
                    // On timeout, every job not counted as approved is reported as skipped by
                    // Allegro, e.g. 10 overflow jobs with 7 approved gives 3.
                    skippedAllegro.set(totalJobs.get() - approvedJobs.get());
                    s_logger.info(String.format("Leases did not finish within the allotted "
                            + "time for any job(s) in the remaining: %d", skippedAllegro.get()));
                }
            } catch (InterruptedException ex) {
                s_logger.error("Failed to process all the leases within the allotted period of time", ex);
            }
            s_logger.info(String.format(
                    "Lease call and promotion complete. Skipped %d and promoted %d jobs, %d jobs were approved "
                            + "and %d jobs were skipped by Allegro",
                    skippedPromotions.get(), promotedJobs.get(), approvedJobs.get(), skippedAllegro.get()));

            // Returns only the number of jobs actually moved to the primary queue.
            return promotedJobs.get();
        } else {
            return 0;
        }
    }

    @Instrumented("service.scheduling.processLeaseResponse")
    private void processLeaseResponse(AllegroRequestFuture<CompletedLeases> response,
            AtomicInteger skippedPromotions, AtomicInteger approvedJobs, AtomicInteger promotedJobs,
            AtomicInteger skippedAllegro, int siteId) {

        try {
            // Each group waits up to the lease timeout here, one after another, before the latch
            // wait further down.
            CompletedLeases completedLeases =
                    response.get(m_app.getInt("backgrounder.vInstances_lease_timeout_seconds").intValue(),
                            TimeUnit.SECONDS);
            int jobsPromoted = 0;

            for (String jobLuid : completedLeases.getJobsFulfilled()) {
                BackgroundJob job;
                job = m_backgroundJobDao.findByLuid(jobLuid);
                if (job == null) {
                    s_logger.info(String.format("Successfully consumed quota for job %s but could"
                            + " not find the job with record.", jobLuid));
                    // The lease for a missing job is left unmarked and is returned by the release
                    // below.
                    continue;
                }
                int updatedRows = 0;
                try {
                    long startTimeForUpdateToPrimaryQueue = System.currentTimeMillis();
                    updatedRows = m_backgroundJobDao.updateQueueId(job, job.getQueueId(),
                            BackgroundJobQueueType.PRIMARY.queueId());
                    if (updatedRows == 0) {
                        skippedPromotions.incrementAndGet();
                        s_logger.warn(String.format("Job not updated, job %s queue id %d", job.getId(),
                                job.getQueueId()));
                    } else {
                        jobsPromoted++;
                        promotedJobs.incrementAndGet();
                        // Marks the lease as used, so the release below returns quota only for
                        // jobs that were not moved.
                        completedLeases.onSuccessfulPromotion(job.getLuid());
                    }
                    s_jobLogger.logBackgroundJobStatus(job,
                            BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobUpdatedToPrimary,
                            startTimeForUpdateToPrimaryQueue, job.getCreatedAt(), null);
                } catch (IllegalArgumentException e) {
                    skippedPromotions.incrementAndGet();
                    s_logger.info("Job changed queue, skipping", e);
                }

            }
            try {
                // A failed release is only logged. The fulfilled jobs are still counted as
                // approved below.
                completedLeases.releaseUnpromotedLeases();
                s_logger.info(String.format("Released un-materialized leases for site %d", siteId));
            } catch (Exception e) {
                s_logger.warn(String.format(
                        "Failed to release un-materialized leases for site %d and jobs promoted %d",
                        siteId, jobsPromoted), e);
            }
            // Counts every fulfilled lease, including jobs that were missing or not updated, so
            // approved can exceed promoted.
            approvedJobs.addAndGet(completedLeases.getJobsFulfilled().size());

        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            s_logger.warn(String.format("Leases did not complete on time for site %d", siteId), ex);
        } catch (Exception ex) {
            s_logger.warn(
                    String.format("Unexpected exception or ambiguous exception for site %d", siteId), ex);

        }
    }

    @VisibleForTesting
    Map<Integer, Map<Integer, Leases>> organizeJobsForAllegroPromotion(AtomicInteger totalJobs,
            AtomicInteger countForCountdownLatch) {
        List<BackgroundJob> jobs = m_backgroundJobDao.findJobsInOverflowQueue();
        totalJobs.set(jobs.size());
        Map<Integer, Map<Integer, Leases>> leasesBySiteIdAndQueueId = new HashMap<Integer, Map<Integer, Leases>>();
        for (BackgroundJob job : jobs) {
            BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(job.getQueueId());
            ISite site = m_siteService.getSite(job.getSiteId());
            // The bucket id and site lookup are built for every job but used only when a new group
            // is created.
            TokenBucketId bucketId = new TokenBucketId(m_app.getString(queueType.getAllegroTokenIdConfig()),
                    "siteLuid", site.getLuid());
            Duration jobTimeout = Duration.ofSeconds(
                    m_app.getInt("backgrounder.vInstances_lease_timeout_seconds").intValue());
            if (leasesBySiteIdAndQueueId.containsKey(job.getSiteId())) {
                Map<Integer, Leases> queueList = leasesBySiteIdAndQueueId.get(job.getSiteId());
                if (queueList.containsKey(job.getQueueId())) {
                    Leases leases = queueList.get(job.getQueueId());
                    leases.addLease(job.getLuid(), 1, jobTimeout);
                } else {
                    Leases leases = new Leases(bucketId);
                    leases.addLease(job.getLuid(), 1, jobTimeout);
                    countForCountdownLatch.incrementAndGet();
                    queueList.put(job.getQueueId(), leases);
                }
            } else {
                Map<Integer, Leases> queueList = new HashMap<Integer, Leases>();
                Leases jobList = new Leases(bucketId);
                jobList.addLease(job.getLuid(), 1, jobTimeout);
                queueList.put(job.getQueueId(), jobList);
                leasesBySiteIdAndQueueId.put(job.getSiteId(), queueList);
                countForCountdownLatch.incrementAndGet();
            }
        }
        return leasesBySiteIdAndQueueId;
    }

    /**
     * Updates the rolling run and queue time averages only for job types whose correlation id
     * refers to a task and that track task run time. Both values are narrowed to int.
     */
    private void updateTaskRunAndQueueTime(BackgroundJob job, long runTimeSeconds,
            long queueTimeSeconds) {
        IAuthenticatedUser serviceProcessUser;
        BackgroundJobType jobType = job.getJobType();

        if (!BackgroundJobType.correlationIdReferencesTaskId(jobType)
                || job.getCorrelationId() == null || jobType == null || !jobType.updateTaskRunTime()) {
            return;
        }
        // Uses the site's service user when the job has a site, otherwise the server-wide one.
        if (job.getSiteId() != null) {
            serviceProcessUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
        } else {
            serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        }
        try {
            m_schedulingService.updateTaskRunAndQueueTimeRollingAverageSecondsById(serviceProcessUser,
                    job.getCorrelationId(), (int) runTimeSeconds, (int) queueTimeSeconds);
        } catch (PermissionDeniedException | InvalidParameterException | NotFoundException e) {
            s_logger.error("Failed to update task run time seconds: ", e);
        }
    }

    /**
     * Only Datasource and Workbook map to an object type. Any other value, including null, throws.
     */
    private static Task.ObjectType objectTypeFromTargetType(ITask.TargetType targetType) {
        if (targetType == ITask.TargetType.Datasource) {
            return Task.ObjectType.Datasource;
        }
        if (targetType == ITask.TargetType.Workbook) {
            return Task.ObjectType.Workbook;
        }
        throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void updateFinishedTaskInfo(Integer taskId, Integer resourceId,
            Task.ObjectType objectType, boolean updateFailureCount, boolean jobSucceeded,
            Integer failureCountThreshold, Date completedAtDate) {
        // Does nothing when no task is found by id or by resource.
        Task task = getTask(taskId, resourceId, objectType);
        if (task == null) {
            return;
        }
        m_taskDao.updateFinishedTask(task, completedAtDate, updateFailureCount, jobSucceeded,
                failureCountThreshold);
    }

    /**
     * Prefers lookup by task id. Falls back to the resource id and object type, taking the first
     * task when several match.
     */
    private Task getTask(Integer taskId, Integer resourceId, Task.ObjectType objectType) {
        Task task = null;
        if (taskId != null) {
            task = m_taskDao.findById(taskId);
        }
        if (task == null && resourceId != null) {
            List<Task> tasks = m_taskDao.findByResourceId(resourceId, objectType);
            if (!tasks.isEmpty()) {
                task = tasks.get(0);
            }
            if (tasks.size() > 1) {
                s_logger.warn("More then one task was returned for [" + resourceId + ", " + objectType
                        + "]. First one used");
            }
        }
        return task;
    }

    @Override
    public IBackgroundJob findById(final int jobId) {
        // Returns null when no job has this id.
        final BackgroundJob dbjob = m_backgroundJobDao.findById(jobId);

        if (dbjob == null) {
            return null;
        }

        return wrapInRemoteObject(dbjob);
    }

    @Override
    public Map<Integer, IBackgroundJob> findByIds(Collection<Integer> jobIds) {
        List<BackgroundJob> backgroundJobs = m_backgroundJobDao.findByIds(jobIds);
        // Null entries are dropped. Collectors.toMap throws IllegalStateException if two jobs
        // share an id.
        return backgroundJobs.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(BackgroundJob::getId, BackgroundJobService::wrapInRemoteObject));
    }

    @Override
    public boolean shouldThrottleSite(String siteLuid) {
        // Both per-site checks apply only when throttling all jobs on a site is enabled. The
        // feature treatment defaults to false.
        if (m_throttleAllJobsOnASite) {
            if (m_featureService.getTreatmentBooleanWithDefault(
                    "backgrounder.allJobsThrottled.isActive", null, siteLuid, false)) {
                return true;
            }
            if (m_throttledSites.contains(siteLuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void throttleIfNecessary(IBackgroundJob job) throws ThrottledJobException {
        // A job with no site is never throttled.
        if (job == null || job.getSiteId() == null) {
            return;
        }

        ISite site = m_siteService.getSite(
                m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId()));
        if (site == null) {
            return;
        }
        if (shouldThrottleSite(site.getLuid())) {
            throw new ThrottledJobException(site.getLuid());
        }
        // Time governance applies only when execution-time throttling is configured or on-premise
        // governance defaults are set. Site-wide throttling above is checked regardless.
        if (m_app.getBool("backgrounder.throttle.execution_time")
                || isOnPremiseGovernanceServerDefaultsSet()) {
            EnumSet<BackgroundJobType> jobTypes =
                    getJobTypesFromConfigList("backgrounder.job_types_to_govern");
            if (!jobTypes.contains(job.getJobType())) {
                s_logger.debug("Job type {} not in the list of governed job types",
                        job.getJobType().getJobName());
                return;
            }

            // RunFlow is governed only when its daily time limit is enabled or on-premise
            // governance is licensed.
            if (job.getJobType() == BackgroundJobType.RunFlow
                    && !m_runFlowDailyTimeLimitEnabled
                    && !m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
                s_logger.debug("Run flow not governed yet: {}",
                        job.getJobType().getJobName());
                return;
            }

            TokenBucketId bucketId =
                    getTokenBucketIdForJobTypeAndSiteId(job.getJobType(), site.getLuid());
            boolean shouldThrottle = false;

            try {
                AllegroRequestFuture response =
                        m_rateLimitService.getAvailableRateLimitQuota(bucketId);
                long quota = (long) response.get();
                // Throttles only when the remaining quota is zero or below.
                if (quota <= 0) {
                    shouldThrottle = true;
                }
            } catch (Exception e) {
                Instrumentation
                        .meter("service.scheduling.throttleIfNecessary.failure");
                s_logger.info(
                        "Couldn't get available quota for " + site.getLuid() + " not throttling job.",
                        e);
            }
            if (shouldThrottle) {
                throw new ThrottledJobException(site.getLuid());
            }
        }
    }

    private TokenBucketId getTokenBucketIdForJobTypeAndSiteId(BackgroundJobType backgroundJobType,
            String siteLuid) {
        String tokenBucketDescriptorName;
        String perJobTypeGovernanceTokenConfig =
                "backgrounder.consume_governance.tokenId." + backgroundJobType.getGovernanceTokenSuffix();
        String defaultGovernanceTokenConfig = "backgrounder.consume_governance.tokenId.default";

        // Per-job-type token configs are consulted only when the RunFlow daily limit is enabled. A
        // lookup that throws falls back to the default token config.
        if (m_runFlowDailyTimeLimitEnabled) {
            // lookup the config corresponding to the job type, which might not have been set
            try {
                tokenBucketDescriptorName = m_app.getString(perJobTypeGovernanceTokenConfig);
            } catch (Exception e) {
                tokenBucketDescriptorName = m_app.getString(defaultGovernanceTokenConfig);
            }
        } else {
            tokenBucketDescriptorName = m_app.getString(defaultGovernanceTokenConfig);
        }

        TokenBucketId bucketId =
                new TokenBucketId(tokenBucketDescriptorName, "siteLuid", siteLuid);
        return bucketId;
    }

    @Override
    public void consumeTimeTokens(IBackgroundJob job) {
        if (m_app.getBool("backgrounder.throttle.execution_time")
                || isOnPremiseGovernanceServerDefaultsSet()) {
            // Same gating as throttleIfNecessary, so a throttled job type is also the one charged
            // for its time.
            if (job.getSiteId() == null) {
                return;
            }
            EnumSet<BackgroundJobType> jobTypes =
                    getJobTypesFromConfigList("backgrounder.job_types_to_govern");
            if (!jobTypes.contains(job.getJobType())) {
                s_logger.debug("Job type {} not in the list of governed job types",
                        job.getJobType().getJobName());
                return;
            }
            if (job.getJobType() == BackgroundJobType.RunFlow
                    && !m_runFlowDailyTimeLimitEnabled
                    && !m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
                s_logger.debug("Run flow not governed yet: {}",
                        job.getJobType().getJobName());
                return;
            }
            ISite site = m_siteService.getSite(
                    m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId()));
            if (site == null) {
                return;
            }
            TokenBucketId bucketId =
                    getTokenBucketIdForJobTypeAndSiteId(job.getJobType(), site.getLuid());
            Duration duration;
            try {
                Date startedAt = job.getStartedAt();
                Date completedAt;
                // Without a start time, nothing is consumed.
                if (startedAt == null) {
                    s_logger.error(
                            "attempting to log execution time of job[{}] that does not have start time.",
                            job.getId());
                    return;
                }
                if (job.getCompletedAt() == null) {
                    // A job that has not completed is charged up to the current time.
                    completedAt = new Date();
                } else {
                    completedAt = job.getCompletedAt();
                }
                duration = Duration.between(startedAt.toInstant(), completedAt.toInstant());
            } catch (Exception e) {
                // If the duration cannot be computed, 1 second is charged.
                duration = Duration.ofSeconds(1L);
            }
            // Whole seconds, truncated, e.g. 2,999 ms consumes 2 seconds.
            long seconds = duration.toMillis() / 1000L;
            try {
                m_rateLimitService.consumeQuotaUnconditionally(bucketId, seconds);
                Instrumentation
                        .meter("service.scheduling.consumeTimeTokens.success");
            } catch (AllegroClientException e) {
                Instrumentation
                        .meter("service.scheduling.consumeTimeTokens.failure");
                s_logger.info("Unable to consume time quota for " + site.getLuid());
            }
        }
    }
}
