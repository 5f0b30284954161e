package com.elverel.model.workgroup.service;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.ILeaseService;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.dao.IBackgroundJobCancelDao;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.model.workgroup.util.IBackgrounderTelemetryReporter;
import com.elverel.model.workgroup.util.ServiceDiscoveryHelper;
import com.elverel.model.workgroup.workers.WorkerRegistry;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Background job service: wires up the service from its injected collaborators, and provides job update,
 * cancel, heartbeat, finish and lease termination operations, plus a helper that promotes limited jobs per site.
 */
@SuppressWarnings("unused") // Autowired variables cause unused variable warning.
@Service
public class BackgroundJobService implements IBackgroundJobService {
    /**
     * Read once in the constructor, and any value of zero or below stops the service from being
     * built.
     */
    public static final String DEFAULT_JOB_ATTEMPTS_REMAINING_SETTING = "backgrounder.default_job.attempts_remaining";

    public static final String SORT_BY_JOB_TYPE_SCHEDULE_BOUNDARY_HEURISTICS_IN_MILLISECONDS = "backgrounder.sort_jobs_by_type_schedule_boundary_heuristics_milliSeconds";

    public static final String BACKGROUNDER_JOBTYPES_ALLOWED_FOR_QUERY_AND_CANCEL = "backgrounder.jobtypes_allowed_for_query_and_cancel";

    private static final String JOB_TYPES_TO_GOVERN = "backgrounder.job_types_to_govern";

    private static final String VINSTANCES_ENABLED = "backgrounder.vInstances_feature_enabled";
    private static final String VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE = "backgrounder.vInstances_max_overflow_queue_size";
    private static final String VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE_OVERRIDE = "backgrounder.vInstances_max_overflow_queue_size_Override";
    private static final String VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE_OVERRIDE_SITES = "backgrounder.vInstances_max_overflow_queue_size_Override_sites";
    private static final String VINSTANCES_LEASE_TIMEOUT_SECONDS = "backgrounder.vInstances_lease_timeout_seconds";

    /**
     * Trims each entry and then drops the ones left empty, so "a, ,b" gives [a, b].
     */
    private static final Splitter COMMA_SPLITTER = Splitter.on(",").omitEmptyStrings().trimResults();

    /**
     * These constants are used only for the on-premise Allegro clients, whose host and port come
     * from service discovery.
     */
    private static final String ALLEGRO_NAMESPACE = "on_premise";
    private static final String ALLEGRO_API_KEY = "<ALLEGRO_API_KEY>";
    // Service name under which Allegro is looked up in service discovery
    private static final String ALLEGRO_SERVICE_IN_TSM = "allegro";
    private static final String ON_PREMISE_GOVERNANCE_ENABLED = "features.OnPremiseGovernance";
    private static final String IS_SAAS_ENABLED = "server.is_saas";

    private final IBackgroundJobDao m_backgroundJobDao;
    private final IAppConfig m_app;
    private final ITaskDao m_taskDao;
    private final ISiteService m_siteService;
    private final IBackgroundJobCancelDao m_backgroundJobCancelDao;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkerIdentityService m_workerIdentityService;
    private final IOnlineFeatureService m_featureService;
    private final ServiceDiscoveryHelper m_serviceDiscoveryHelper;
    private final BackgroundJobTimeoutHelper m_backgroundJobTimeoutHelper;
    private final IAuditService m_auditService;
    private final IFeatureActivationService m_featureActivationService;
    private final WorkerRegistry m_workerRegistry;
    private final IUserService m_userService;
    private final IGlobalSettingService m_globalSettingService;

    private static Logger s_logger = LoggerFactory.getLogger(BackgroundJobService.class);
    private static BackgroundJobStatusLogger s_jobLogger = new BackgroundJobStatusLogger();

    private Integer m_defaultBackgroundJobAttemptCount;
    private List<String> m_throttledSites;
    private final boolean m_throttleAllJobsOnASite;
    private List<String> m_vInstancesMaxQueueSizeOverrideSites;
    private List<BackgroundJobQueueType> m_enabledQueueTypes;
    private ILeaseService m_leaseService;
    private IRateLimitService m_rateLimitService;
    private ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IServiceDiscovery m_serviceDiscovery;
    private IServerLicenseService m_serverLicenseService;
    private final IBackgrounderTelemetryReporter m_telemetryReporter;
    private final boolean m_runFlowDailyTimeLimitEnabled;

    @Autowired
    public BackgroundJobService(IBackgroundJobDao backgroundJobDao,
                                IAppConfig app,
                                IWorkerIdentityService workerIdentityService,
                                ITaskDao taskDao,
                                ISiteService siteService,
                                IBackgroundJobCancelDao backgroundJobCancelDao,
                                ISchedulingService schedulingService,
                                IAuthorizationService authorizationService,
                                IOnlineFeatureService featureService,
                                ServiceDiscoveryHelper serviceDiscoveryHelper,
                                BackgroundJobTimeoutHelper backgroundJobTimeoutHelper,
                                IAuditService auditService,
                                IFeatureActivationService featureActivationService,
                                WorkerRegistry workerRegistry,
                                IUserService userService,
                                ICrossSiteQueryHandler crossSiteQueryHandler,
                                IServiceDiscovery serviceDiscovery,
                                IServerLicenseService serverLicenseService,
                                IBackgrounderTelemetryReporter backgrounderTelemetryReporter,
                                IGlobalSettingService globalSettingService) {
        m_backgroundJobDao = backgroundJobDao;
        m_app = app;
        m_taskDao = taskDao;
        m_siteService = siteService;
        m_backgroundJobCancelDao = backgroundJobCancelDao;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_workerIdentityService = workerIdentityService;
        m_featureService = featureService;

        // Fails fast at startup: a setting of 0 or -1 throws here, so the bean is never created.
        m_defaultBackgroundJobAttemptCount = m_app.getInt(DEFAULT_JOB_ATTEMPTS_REMAINING_SETTING);
        if (m_defaultBackgroundJobAttemptCount <= 0) {
            throw new IllegalArgumentException("backgrounder.default_job.attempts_remaining should be a positive whole number");
        }
        m_throttledSites = m_app.getPropertyAsList("backgrounder.throttled_sites", String.class);
        m_throttleAllJobsOnASite = m_app.getBool("backgrounder.throttle_all_jobs_on_a_site");
        m_vInstancesMaxQueueSizeOverrideSites = m_app.getPropertyAsList(VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE_OVERRIDE_SITES, String.class);

        m_serviceDiscoveryHelper = serviceDiscoveryHelper;
        m_backgroundJobTimeoutHelper = backgroundJobTimeoutHelper;
        m_auditService = auditService;
        m_featureActivationService = featureActivationService;
        m_workerRegistry = workerRegistry;
        m_userService = userService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_serviceDiscovery = serviceDiscovery;
        m_serverLicenseService = serverLicenseService;
        m_telemetryReporter = backgrounderTelemetryReporter;
        m_globalSettingService = globalSettingService;
        // pick the Allegro lease service for SaaS or for on-premise governance
        if (m_app.getBool(VINSTANCES_ENABLED) && m_app.getBool(IS_SAAS_ENABLED)) {
            m_leaseService = Allegro.getSecureLeaseService(
                    m_app.getString("allegro.namespace"),
                    m_app.getString("allegro.server_url"),
                    m_app.getInt("allegro.server_port"),
                    m_app.getString("allegro.api_key"),
                    AuthMethodName.API_KEY);
        } else if (m_app.getBool(ON_PREMISE_GOVERNANCE_ENABLED) && !m_app.getBool(IS_SAAS_ENABLED)) {
            // Discovery or client errors are only logged, so the service still starts. Any client
            // not yet assigned when the error occurs stays null.
            try {
                IServiceLocation serviceLocation = m_serviceDiscovery.getSingleInstance(ALLEGRO_SERVICE_IN_TSM);
                String hostName = serviceLocation.getHost();
                int port = serviceLocation.getPort();
                s_logger.info("Located service " + ALLEGRO_SERVICE_IN_TSM + " at: " + hostName + ":" + port);
                m_leaseService = Allegro.getInsecureLeaseService(
                        ALLEGRO_NAMESPACE,
                        hostName,
                        port,
                        ALLEGRO_API_KEY,
                        AuthMethodName.API_KEY);
                m_rateLimitService = Allegro.getInsecureRateLimitService(
                        ALLEGRO_NAMESPACE,
                        hostName,
                        port,
                        ALLEGRO_API_KEY,
                        AuthMethodName.API_KEY);
            } catch (Exception e) {
                s_logger.error("Something went wrong with Allegro Service discovery: " + e);
            }
        }
        initQueueTypes();

        // This runs after the on-premise branch, so when enabled it replaces any rate-limit
        // service set there.
        if (m_app.getBool("backgrounder.throttle.execution_time")) {
            m_rateLimitService = Allegro.getSecureRateLimitService(
                    m_app.getString("allegro.namespace"),
                    m_app.getString("allegro.server_url"),
                    m_app.getInt("allegro.server_port"),
                    m_app.getString("allegro.api_key"),
                    AuthMethodName.API_KEY);
        }

        // Read once into a final field, so later activation changes are not seen by this instance.
        m_runFlowDailyTimeLimitEnabled = m_featureActivationService.isFeatureActive(
                "Maestro.RunFlowDailyTimeLimit", false);
    }

    ///////////////////////////////////////////////////////////
    // Method from IBackgroundJobService
    ///////////////////////////////////////////////////////////

    @Override
    public int getJobTimeout(IBackgroundJob job) {
        // Callers always get a number. A missing timeout becomes Integer.MAX_VALUE.
        Integer timeout = m_backgroundJobTimeoutHelper.getJobTimeout(job);

        if (timeout == null) {
            return Integer.MAX_VALUE;
        }

        return timeout;
    }


    /**
     * Does nothing for a null job. Queue time is in whole minutes, truncated: created 10:00:00 and
     * started 10:02:59 gives 179000 / 60000 = 2. If either timestamp is missing, only an error is
     * logged and no sample is taken.
     */
    private static void instrumentJobInProgressEvent(BackgroundJob savedBgJob) {

        if (savedBgJob == null) {
            return;
        }

        Instrumentation.meter("service.backgroundJob.jobDequeued");

        Date jobCreatedAt = savedBgJob.getCreatedAt();
        Date jobStartedAt = savedBgJob.getStartedAt();

        if (jobCreatedAt != null && jobStartedAt != null) {
            // The name ends in "serial" when the job has a serial collection id and in "parallel"
            // otherwise.
            String counterNameDrillDown = savedBgJob.getJobTypeStr()
                    + "." + (savedBgJob.getSerialCollectionId() == null ? "parallel" : "serial");

            final long counterValue = (savedBgJob.getStartedAt().getTime() - savedBgJob.getCreatedAt().getTime()) / (1000 * 60);
            Instrumentation.sample("service.backgroundJob.queueMinutes." + counterNameDrillDown, counterValue);
        } else {
            s_logger.error("Saved job[id={}] has [createdAt={}], [startedAt={}]",
                    savedBgJob.getId(),
                    savedBgJob.getCreatedAt(),
                    savedBgJob.getStartedAt());
        }
    }

    @Override
    public IBackgroundJob updateJob(IBackgroundJob jobObj) {
        // The checks run in order. A null job or null id throws NullPointerException, and an id of
        // zero or below throws IllegalArgumentException, so only saved jobs reach the DAO.
        Preconditions.checkNotNull(jobObj, "attempted to update null job");
        Preconditions.checkNotNull(jobObj.getId(), "attempted to update an unsaved job: job id is null");
        Preconditions.checkArgument(jobObj.getId() > 0, "attempted to update an unsaved job: job id is " + jobObj.getId());

        BackgroundJob updatedJob = saveRemoteObjectToDb(jobObj);
        return wrapInRemoteObject(updatedJob);
    }

    @Override
    public IBackgroundJob recordJobCancel(IBackgroundJob job, Integer cancellerUserId) {
        Preconditions.checkNotNull(job, "job can't be null");

        // note to indicate who cancelled
        String note = String.format("Job cancelled by user with site user id:%s",
                cancellerUserId != null ? cancellerUserId : "unknown");

        Date now = new Date();

        // The cancelled state is built from job and saved through updateJob, so the same id checks
        // apply. Progress 100 and equal updated/completed times mark it as finished.
        IBackgroundJob jobCancelled = new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(job)
                .setFinishCode(IBackgroundJob.FinishCode.CANCEL)
                .setProgress(100)
                .setUpdatedAt(now)
                .setCompletedAt(now)
                .addNote(note)
                .build();

        try {
            IBackgroundJob resultJob = updateJob(jobCancelled);
            Instrumentation.meter("service.backgroundJob.jobCancelled");
            s_logger.info("Job[id={}] was cancelled.", job.getId());
            return resultJob;
        } catch (RuntimeException re) {
            Integer progress = job.getProgress();
            // A progress of null or -1 is reported as queued. This only affects the message: the
            // exception is always rethrown.
            String status = (progress != null && progress != -1) ? "in-progress" : "queued";
            String msg = String.format("Could not convert '%s' job[id=%s] to 'canceled'.", status, job.getId());
            s_logger.warn(msg, re);
            throw re;
        }
    }

    @Override
    @Transactional
    public void updateHeartbeat(int jobId) {

        m_backgroundJobDao.updateHeartbeat(jobId);
    }

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back as well, not only runtime
     * ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void recordJobFinish(final Integer jobId,
                                final IBackgroundJob.FinishCode finishCode,
                                final String notes) {
        // The job row is locked before finishing and lease termination, so both happen inside this
        // one transaction.
        BackgroundJob job = m_backgroundJobDao.lockJob(jobId);

        recordJobFinish(job, finishCode, notes);

        terminateLease(job);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void recordJobFinish(BackgroundJob job, final IBackgroundJob.FinishCode finishCode, final String notes) {
        job.setFinishCode(finishCode);
        job.setProgress(100);
        job.addNote(notes);

        Date now = new Date();

        String jobTypeQueueMetricCategory = job.getJobTypeStr();
        // Latency here is in milliseconds, unlike the minutes used for queueMinutes. A 90-second
        // wait gives 90000.
        int queueLatency = (int) (job.getStartedAt().getTime() - job.getCreatedAt().getTime());
        String jobOperationTypeCategory = job.getSerialCollectionId() == null ?
                "parallel" : "serial";

        // Each metric is emitted at three levels: finish code, then plus job type, then plus
        // parallel/serial.
        Instrumentation.meter("service.backgroundJob.jobFinished." + finishCode.toString());
        Instrumentation.meter("service.backgroundJob.jobFinished." + finishCode.toString() +
                "." + jobTypeQueueMetricCategory);
        Instrumentation.meter("service.backgroundJob.jobFinished." + finishCode.toString() +
                "." + jobTypeQueueMetricCategory +
                "." + jobOperationTypeCategory);
        Instrumentation.sample("service.backgroundJob." + finishCode.toString() + "JobLatency",
                queueLatency);
        Instrumentation.sample("service.backgroundJob." + finishCode.toString() + "JobLatency." +
                jobTypeQueueMetricCategory, queueLatency);
        Instrumentation.sample("service.backgroundJob." + finishCode.toString() + "JobLatency." +
                jobTypeQueueMetricCategory + "." + jobOperationTypeCategory,
                queueLatency);

        // The success time and task re-enlisting happen only for SUCCESS, and both occur before
        // the job is saved.
        if (finishCode == IBackgroundJob.FinishCode.SUCCESS) {
            job.setSuccessfulAt(now);

            // try to reenlist the enlistable task if job is successful

            m_schedulingService.enlistTaskIfEnlistable(job.getTaskId(), job);
        }

        // A failed save is metered and logged but not rethrown. The method continues and does not
        // itself trigger a rollback.
        try {
            m_backgroundJobDao.updateBackgroundJob(job);
            s_jobLogger.logJobAsRecorded(wrapInRemoteObject(job));
        } catch (Exception e2) {
            Instrumentation.meter("service.backgroundJob.updateJobFinishFail");
            s_logger.error("Could not update " + job.getLuid() + " job finishing status", e2);
        }

        // Runs whether or not the save above succeeded. For jobs in a serial collection, the
        // follow-up jobs' expiry is set to the current time.
        if (job.getSerialCollectionId() != null) {
            m_backgroundJobDao.updateExpiresAtForFollowupJobs(
                    job.getSerialCollectionId(),
                    new Date(System.currentTimeMillis()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void terminateLease(Integer jobId) {
        BackgroundJob job = m_backgroundJobDao.lockJob(jobId);
        terminateLease(job);
    }

    private void terminateLease(BackgroundJob job) {
        // Leases are touched only when vInstances or on-premise governance is on and the job's
        // queue has its own vInstances setting enabled. Jobs without a queue id are skipped.
        if (m_app.getBool(VINSTANCES_ENABLED) || m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
            if (job.getQueueId() == null) {
                return;
            }
            BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(job.getQueueId());
            if (m_app.getBool(queueType.getVInstancesEnabledConfig())) {
                try {
                    ISite site =
                            m_siteService.getSite(m_authorizationService
                                    .getAuthenticatedServiceProcessUser(job.getSiteId()), job.getSiteId());
                    // The bucket is keyed by the queue type's configured token id and the site's
                    // LUID.
                    TokenBucketId bucketId = new TokenBucketId(m_app.getString(queueType.getAllegroTokenIdConfig()),
                            "siteLuid", site.getLuid());
                    // get() blocks until termination completes. Every exception is caught, metered
                    // and logged, so lease errors never reach the caller or roll back its
                    // transaction. Known client failures are metered separately from unexpected
                    // ones.
                    m_leaseService.terminate(bucketId, job.getLuid()).get();
                    s_logger.info("terminated the lease for job: " + job.getLuid());
                } catch (IOException | ExecutionException | InterruptedException | AllegroClientException e) {
                    Instrumentation.meter("service.scheduling.terminateLeaseFailure");
                    s_logger.error("Couldn't terminate lease for " + job.getLuid(), e);
                } catch (Exception e) {
                    Instrumentation.meter("service.scheduling.terminateLeaseUnknownFailure");
                    s_logger.error("Unexpected exception when terminating lease for " + job.getLuid(), e);
                }
            }
        }
    }

    /**
     * Returns the sum of skipped promotions over the enabled queue types. The same promotedJobs
     * counter is passed to every queue type.
     */
    public int promoteLimitedJobsPerSite(int siteId, AtomicInteger promotedJobs) {
        int skippedPromotions = 0;
        s_logger.info(String.format("Allegro request failed, attempting to promote jobs for site %d", siteId));
        for (BackgroundJobQueueType queueType : m_enabledQueueTypes) {
            skippedPromotions += promoteLimitedJobsPerSiteAndQueueType(siteId, queueType, promotedJobs);
        }

        return skippedPromotions;
    }
}
