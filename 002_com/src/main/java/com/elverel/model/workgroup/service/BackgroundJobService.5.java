package com.elverel.model.workgroup.service;
import com.vallalor.core.config.IAppConfig;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.ILeaseService;
import com.elverel.allegro.api.v2.client.Lease;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.exceptions.BackgroundJobTypeCannotBeCancelledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.util.IBackgrounderTelemetryReporter;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.LockModeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BackgroundJobService implements IBackgroundJobService {
    private final IBackgroundJobDao m_backgroundJobDao;
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IBackgrounderTelemetryReporter m_telemetryReporter;
    private static Logger s_logger = LoggerFactory.getLogger(BackgroundJobService.class);
    private List<BackgroundJobQueueType> m_enabledQueueTypes;
    private ILeaseService m_leaseService;
    private IServerLicenseService m_serverLicenseService;

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRES_NEW)
    public boolean moveJobToPrimaryQueue(Integer siteId, String jobLuid) {
        // The row lock is held until this REQUIRES_NEW transaction commits, so concurrent movers
        // wait and see the updated queue ID. The change made below is written on that commit.
        // Returns false for a missing job or one not in the overflow queue.
        BackgroundJob dbJob = m_backgroundJobDao.findByIdWithLock(siteId, jobLuid, LockModeType.PESSIMISTIC_WRITE);
        if (!(dbJob == null)) {
            BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(dbJob.getQueueId());
            if (queueType == BackgroundJobQueueType.ASYNC_OVERFLOW_QUEUE) {
                dbJob.setQueueId(BackgroundJobQueueType.ASYNC_QUEUE.getQueueId());
                return true;
            }
        }
        return false;
    }

    @Override
    public List<IBackgroundJob> findJobsInOverflowQueueForSite(int siteId, BackgroundJobQueueType queueType) {
        return wrapInRemoteObject(m_backgroundJobDao.findJobsInOverflowQueueForSite(siteId, queueType));
    }

    @Override
    public void resetLeaseTimeout(IBackgroundJob job) {
        // Nothing to do if there is no site ID
        if (job.getSiteId() == null) {
            return;
        }
        // If the queue ID is missing it's a bug
        if (job.getQueueId() == null) {
            s_logger.error(String.format("Queue id for job %d is null. QueueId should not be null", job.getId()));
            return;
        }

        BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(job.getQueueId());
        // Leases are only renewed for queue types with vInstances enabled.
        if (!m_app.getBool(queueType.getVInstancesEnabledConfig())) {
            return;
        }

        // Get site luid
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId()),
                                           job.getSiteId());

        // The config value is in seconds; for example, 300 gives a five-minute lease.
        Duration jobTimeout = Duration
                .ofSeconds(m_app.getInt("backgrounder.vInstances_lease_timeout_seconds"));

        try {

            // Request a new lease for this job with the configured timeout
            TokenBucketId bucketId = new TokenBucketId(
                    m_app.getString(
                            job.getJobType().getQueueType()
                                    .getAllegroTokenIdConfig()),
                    "siteLuid",
                    site.getLuid()
            );
            // Requests one token under the job's LUID, in a bucket scoped to the site's LUID. The
            // bucket config comes from the job type's queue type, not from the queue ID checked
            // above. Failures are only logged and never thrown to the caller.
            AllegroRequestFuture<CompletedLeases> response = m_leaseService.lease(new Lease(bucketId,
                                                                             job.getLuidUUID().toString(),
                                                                             1,
                                                                             jobTimeout));

            // If the lease renewal returns an empty lease list then that means the
            // lease renewal failed.
            if (response.get().getLeases().size() == 0) {
                s_logger.info(String.format("Failed to reset lease timeout for job %d", job.getId()));
            }
        } catch (IOException | ExecutionException | AllegroClientException | InterruptedException e) {
            s_logger.info(String.format("Failed to reset the lease timeout for job %d", job.getId()), e);
        }
    }

    @Override
    public void recordMinutelyMetrics() {
        s_logger.info("Entered minutely");
        // Log and meter meta info about persistence layer
        instrumentListHelper("service.backgroundJob.pendingJobsSnapshot.",
                             m_backgroundJobDao.countPendingJobs());
        // false selects the primary queue and true the overflow queue.
        instrumentListHelper("service.backgroundJob.jobQueueLength.",
                             m_backgroundJobDao.getJobQueueLength(false));
        instrumentListHelper("service.backgroundJob.overflowJobQueueLength.",
                             m_backgroundJobDao.getJobQueueLength(true));
    }

    @Override
    public void recordHourlyMetrics() {
        // Custom schedule job metrics
        s_logger.info("Entered hourly");
        // Both calls share a prefix; the name in each row keeps their metric names apart.
        instrumentListHelper("service.backgrounder.sssBackgroundJobs.", m_schedulingService.countCustomJobsCreatedToday());
        instrumentListHelper("service.backgrounder.sssBackgroundJobs.",
                             m_schedulingService.countCustomJobsCompletedToday());
    }

    @Override
    public void recordDailyMetrics() {
        // Custom schedule metrics
        instrumentListHelper("service.backgroundJob.customSchedules.",
                             m_schedulingService.countActiveCustomSchedules());
        // Both calls share a prefix; the name in each row keeps their metric names apart.
        instrumentListHelper("service.backgroundJob.customSchedules.",
                             m_schedulingService.countOrphanCustomSchedules());
    }

    /**
     * Each row is an Object[] with the counter name at [0] and the count at [1]. A null count is
     * logged but not sampled.
     */
    private void instrumentListHelper(String prefix, List<Object> results) {
        for (Object result : results) {
            Object[] row = (Object[]) result;
            s_logger.info(prefix + row[0] + row[1]);
            // Don't sample/meter if value is null.
            String counterName = (String) row[0];
            if (row[1] == null) {
                continue;
            }
            long counterValue;
            if (row[1] instanceof BigInteger) {
                // the count may come back as a BigInteger depending on the database
                BigInteger val = (BigInteger) row[1];
                // Counts beyond the long range lose their high-order bits here.
                counterValue = val.longValue();
            } else {
                // Any count that is not a BigInteger must be a Long, or this cast throws and the
                // remaining rows are skipped.
                counterValue = (Long) row[1];
            }
            Instrumentation.sample(prefix + counterName, counterValue);
        }

    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public int cancelIncompleteBackgroundJobs(IAuthenticatedUser authUser, int targetId, String targetName,
                                                 ITask.TargetType targetType, Consumer<IBackgroundJob> callback,
                                                 BackgroundJobType jobType, Set<Integer> usersToNotify) {
        ArrayList usersToNotifyList = new ArrayList<Integer>(usersToNotify);
        List<BackgroundJob> incompleteBackgroundJobs = m_backgroundJobDao.findIncompleteJobsForTarget(
                targetId,
                jobType);
        // For each job the order is: cancel it, wrap it, reload its database state, then hand it
        // to the callback. Any exception rolls back every cancellation in the caller's
        // transaction, including jobs whose callbacks already ran.
        incompleteBackgroundJobs.forEach(job -> {
            cancelJob(job, authUser.getUserId(), null, usersToNotifyList, false);
            IBackgroundJob incompleteJob = wrapInRemoteObject(job);
            m_backgroundJobDao.refresh(job);
            callback.accept(incompleteJob);
        });

        // This is the number of incomplete jobs found for the target, not a count of confirmed
        // cancellations.
        return incompleteBackgroundJobs.size();
    }

    @Override
    public void verifyJobTypeCanBeCancelled(List<String> allowedJobTypesStringList, BackgroundJobType backgroundJobType)
    {
        // Names are looked up with a ":" prefix. Names that match no job type are dropped, so an
        // empty or all-unknown list rejects every job type.
        Set<BackgroundJobType> allowedJobTypesSet = allowedJobTypesStringList
                .stream()
                .map(type -> BackgroundJobType.fromJobTypeNameString(":" + type))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        if (!allowedJobTypesSet.contains(backgroundJobType)) {
            throw new BackgroundJobTypeCannotBeCancelledException(TableauStatusCode.INVALID_ARGUMENT,
                                                                  CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                                  "Job type cannot be cancelled: ",
                                                                  backgroundJobType);
        }
    }

    /**
     * Rebuilds the list on every call. Queue types whose flag cannot be read are left out instead
     * of failing.
     */
    private void initQueueTypes() {
        // Get enabled background job queue types from configs
        m_enabledQueueTypes = new ArrayList<>();
        for (BackgroundJobQueueType queueType : BackgroundJobQueueType.values()) {
            try {
                if (m_app.getBool(queueType.getVInstancesEnabledConfig())) {
                    m_enabledQueueTypes.add(queueType);
                }
            } catch (Exception e) {
                // Queue types whose config cannot be read are left out
            }
        }
    }

}
