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
import com.google.common.annotations.VisibleForTesting;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.Leases;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ThrottledJobException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.Task;
import java.time.Duration;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import javax.persistence.OptimisticLockException;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.backgroundjobs.JobsFilter;
import com.elverel.domain.backgroundjobs.OverflowQueueFullException;
import com.elverel.model.workgroup.workers.AbstractWorker;
import java.util.Calendar;
import org.joda.time.DateTime;
import com.google.common.collect.Lists;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.BackgroundJobHelper;
import com.elverel.domain.backgroundjobs.exceptions.BackgroundJobTypeCannotBeCancelledException;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.backgroundjobs.grpc.IBackgrounderGrpcService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Collections;
import java.util.LinkedList;
import java.util.UUID;
import java.util.function.Predicate;
import com.elverel.allegro.api.v2.client.Lease;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Set;
import java.util.function.Consumer;
import javax.persistence.LockModeType;
import com.elverel.utils.LUIDValidator;
import com.elverel.allegro.api.v2.client.AllegroInvalidTokenBucketIdException;
import com.elverel.domain.backgroundjobs.JobConstants;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.model.workgroup.Schedule;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger.BackgroundJobLoggingStatus;
import com.elverel.domain.backgroundjobs.IBackgroundJob.FinishCode;

/**
 * Background job service: wires up the service from its injected collaborators, and provides job update,
 * cancel, heartbeat, finish and lease termination operations, plus a helper that promotes limited jobs per site.
 */
@SuppressWarnings("unused") // Autowired variables cause unused variable warning.
@Service
public class BackgroundJobService implements IBackgroundJobService {
    /**
     * Config key for the fallback attempt count. The constructor rejects a value of zero or less,
     * and reEnqueueOrFail uses it when neither the job nor its job type's own setting supplies a
     * remaining-attempts value.
     */
    public static final String DEFAULT_JOB_ATTEMPTS_REMAINING_SETTING = "backgrounder.default_job.attempts_remaining";

    /**
     * calculateJobRank reads this key, written there as a literal, as the width in milliseconds of
     * the creation-time buckets that are packed into a job's rank.
     */
    public static final String SORT_BY_JOB_TYPE_SCHEDULE_BOUNDARY_HEURISTICS_IN_MILLISECONDS = "backgrounder.sort_jobs_by_type_schedule_boundary_heuristics_milliSeconds";

    /**
     * cancelJobCommonProcess reads this key as a list of job type names. Each name gets a ":"
     * prefix before lookup, and only the job types it resolves to may be cancelled.
     */
    public static final String BACKGROUNDER_JOBTYPES_ALLOWED_FOR_QUERY_AND_CANCEL = "backgrounder.jobtypes_allowed_for_query_and_cancel";

    /**
     * throttleIfNecessary and consumeTimeTokens read this key as a comma-separated list of job
     * type names, parsed by getJobTypesFromConfigList on every call. Job types not in the list are
     * neither throttled nor charged.
     */
    private static final String JOB_TYPES_TO_GOVERN = "backgrounder.job_types_to_govern";

    /**
     * Global switch for overflow queueing. Together with the SaaS flag it picks the secure lease
     * client, it allows lease termination, and it is passed to the DAO when the next pending job
     * is chosen.
     */
    private static final String VINSTANCES_ENABLED = "backgrounder.vInstances_feature_enabled";

    /**
     * Default cap on the number of overflow jobs per site and queue type, read by
     * getMaxOverflowQueueSizeForSite on each call.
     */
    private static final String VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE = "backgrounder.vInstances_max_overflow_queue_size";

    /**
     * Cap that replaces the default for sites listed under the next key.
     */
    private static final String VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE_OVERRIDE = "backgrounder.vInstances_max_overflow_queue_size_Override";

    /**
     * Site luids that use the override cap. The list is read once into
     * m_vInstancesMaxQueueSizeOverrideSites.
     */
    private static final String VINSTANCES_MAX_OVERFLOW_QUEUE_SIZE_OVERRIDE_SITES = "backgrounder.vInstances_max_overflow_queue_size_Override_sites";

    /**
     * Lease duration in seconds, and also how long promoteFromOverflowQueue waits on its latch.
     * Most call sites read the same key as a literal.
     */
    private static final String VINSTANCES_LEASE_TIMEOUT_SECONDS = "backgrounder.vInstances_lease_timeout_seconds";

    /**
     * Guava trims each piece before dropping empty ones, so " a , ,b" splits into ["a", "b"].
     */
    private static final Splitter COMMA_SPLITTER = Splitter.on(",").omitEmptyStrings().trimResults();

    /**
     * Namespace passed to the insecure clients built for on-premise governance. The SaaS clients
     * take theirs from the allegro.namespace setting instead.
     */
    private static final String ALLEGRO_NAMESPACE = "on_premise";

    // Service name under which Allegro is looked up in service discovery
    private static final String ALLEGRO_SERVICE_IN_TSM = "allegro";

    /**
     * Feature key that, when the server is not SaaS, makes the constructor find the lease service
     * through service discovery.
     */
    private static final String ON_PREMISE_GOVERNANCE_ENABLED = "features.OnPremiseGovernance";

    /**
     * Chooses between the SaaS branch (secure client, endpoint from config) and the on-premise
     * branch (insecure client, endpoint from discovery) in the constructor.
     */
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

    /**
     * One shared status logger for the whole class. queueJob, reEnqueueOrFail, the cancel path and
     * both promotion paths record their outcome through it, each with a start time and any
     * exception caught.
     */
    private static BackgroundJobStatusLogger s_jobLogger = new BackgroundJobStatusLogger();

    /**
     * Positive attempt count, checked at construction, used when a crashed job carries no
     * remaining-attempts value and its job type has no setting of its own.
     */
    private Integer m_defaultBackgroundJobAttemptCount;

    /**
     * Site luids that shouldThrottleSite treats as throttled. They are consulted only when
     * m_throttleAllJobsOnASite is true.
     */
    private List<String> m_throttledSites;

    /**
     * Master switch: when false, shouldThrottleSite returns false no matter what the feature
     * treatment or the throttled-site list says.
     */
    private final boolean m_throttleAllJobsOnASite;

    private List<String> m_vInstancesMaxQueueSizeOverrideSites;

    /**
     * Queue types whose vInstances flag read as true at construction. It is filled by
     * initQueueTypes, and promoteLimitedJobsPerSite walks it when the lease service cannot answer.
     */
    private List<BackgroundJobQueueType> m_enabledQueueTypes;

    /**
     * Set only in the SaaS-with-vInstances branch or the on-premise governance branch. It stays
     * null otherwise, and also when discovery throws.
     */
    private ILeaseService m_leaseService;

    /**
     * Set by the on-premise governance branch and then replaced by the secure client when
     * backgrounder.throttle.execution_time is on. It stays null if neither applies.
     */
    private IRateLimitService m_rateLimitService;

    private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    private final IServiceDiscovery m_serviceDiscovery;

    private IServerLicenseService m_serverLicenseService;

    private final IBackgrounderTelemetryReporter m_telemetryReporter;

    /**
     * Read once. When true, RunFlow jobs are governed even without on-premise governance, and each
     * job type may use its own token bucket setting.
     */
    private final boolean m_runFlowDailyTimeLimitEnabled;

    /**
     * Wires every collaborator, then reads config. The attempt count is validated first, so a bad
     * value stops construction before any client is built. Lease and rate-limit clients are built
     * next, and initQueueTypes runs only after m_app is assigned because it reads queue flags
     * through it.
     */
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

        // getInt returns an Integer that is unboxed in the comparison, so a missing setting fails
        // here with a NullPointerException rather than the IllegalArgumentException below.
        m_defaultBackgroundJobAttemptCount = m_app.getInt(DEFAULT_JOB_ATTEMPTS_REMAINING_SETTING);
        if (m_defaultBackgroundJobAttemptCount <= 0) {
            throw new IllegalArgumentException("backgrounder.default_job.attempts_remaining should be a positive whole number");
        }
        // These lists are captured once. Adding a site to the throttled or override-cap lists
        // later takes effect only in a new instance.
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
            // SaaS branch: the endpoint, port and key all come from config. No rate-limit client
            // is built here; it appears only if execution-time throttling is also enabled below.
            m_leaseService = Allegro.getSecureLeaseService(
                    m_app.getString("allegro.namespace"),
                    m_app.getString("allegro.server_url"),
                    m_app.getInt("allegro.server_port"),
                    m_app.getString("allegro.api_key"),
                    AuthMethodName.API_KEY);
        } else if (m_app.getBool(ON_PREMISE_GOVERNANCE_ENABLED) && !m_app.getBool(IS_SAAS_ENABLED)) {
            try {
                // On-premise branch: the host and port come from a single discovered instance.
                // Both clients share that endpoint, the fixed namespace and the configured key.
                IServiceLocation serviceLocation = m_serviceDiscovery.getSingleInstance(ALLEGRO_SERVICE_IN_TSM);
                String hostName = serviceLocation.getHost();
                int port = serviceLocation.getPort();
                s_logger.info("Located service " + ALLEGRO_SERVICE_IN_TSM + " at: " + hostName + ":" + port);
                m_leaseService = Allegro.getInsecureLeaseService(
                        ALLEGRO_NAMESPACE,
                        hostName,
                        port,
                        m_app.getString("allegro.api_key"),
                        AuthMethodName.API_KEY);
                m_rateLimitService = Allegro.getInsecureRateLimitService(
                        ALLEGRO_NAMESPACE,
                        hostName,
                        port,
                        m_app.getString("allegro.api_key"),
                        AuthMethodName.API_KEY);
            } catch (Exception e) {
                // Any discovery or client error is only logged, leaving m_leaseService and
                // m_rateLimitService null for the life of this instance.
                s_logger.error("Something went wrong with Allegro Service discovery: " + e);
            }
        }
        // Runs regardless of which branch above was taken, so m_enabledQueueTypes is filled even
        // when no lease client exists.
        initQueueTypes();

        if (m_app.getBool("backgrounder.throttle.execution_time")) {
            // This assignment comes after the on-premise branch, so when both apply the secure
            // client wins and the on-premise rate-limit client is discarded.
            m_rateLimitService = Allegro.getSecureRateLimitService(
                    m_app.getString("allegro.namespace"),
                    m_app.getString("allegro.server_url"),
                    m_app.getInt("allegro.server_port"),
                    m_app.getString("allegro.api_key"),
                    AuthMethodName.API_KEY);
        }

        // Passes false as the default, so an unknown or unreadable feature counts as off.
        m_runFlowDailyTimeLimitEnabled = m_featureActivationService.isFeatureActive(
                "Maestro.RunFlowDailyTimeLimit", false);
    }

    ///////////////////////////////////////////////////////////
    // Method from IBackgroundJobService
    ///////////////////////////////////////////////////////////

    @Override
    public int getJobTimeout(IBackgroundJob job) {
        // The helper may return null, meaning no timeout is configured for this job.
        Integer timeout = m_backgroundJobTimeoutHelper.getJobTimeout(job);

        if (timeout == null) {
            // Null becomes Integer.MAX_VALUE, so callers comparing elapsed time against it never
            // see a timeout.
            return Integer.MAX_VALUE;
        }

        return timeout;
    }


    /**
     * Meters each job handed to a worker and samples how long it waited. A null job means nothing
     * was dequeued, so nothing is metered.
     */
    private static void instrumentJobInProgressEvent(BackgroundJob savedBgJob) {

        if (savedBgJob == null) {
            return;
        }

        Instrumentation.meter("service.backgroundJob.jobDequeued");

        Date jobCreatedAt = savedBgJob.getCreatedAt();
        Date jobStartedAt = savedBgJob.getStartedAt();

        if (jobCreatedAt != null && jobStartedAt != null) {
            // The drill-down suffix is the job type string plus "serial" when the job belongs to a
            // serial collection, else "parallel".
            String counterNameDrillDown = savedBgJob.getJobTypeStr()
                    + "." + (savedBgJob.getSerialCollectionId() == null ? "parallel" : "serial");

            // Whole minutes waited, truncated: created at 10:00:00 and started at 10:02:59 gives
            // 179000 / 60000 = 2.
            final long counterValue = (savedBgJob.getStartedAt().getTime() - savedBgJob.getCreatedAt().getTime()) / (1000 * 60);
            Instrumentation.sample("service.backgroundJob.queueMinutes." + counterNameDrillDown, counterValue);
        } else {
            // Missing timestamps are logged instead of sampled, so a job saved without createdAt
            // or startedAt does not abort the dequeue.
            s_logger.error("Saved job[id={}] has [createdAt={}], [startedAt={}]",
                    savedBgJob.getId(),
                    savedBgJob.getCreatedAt(),
                    savedBgJob.getStartedAt());
        }
    }

    @Override
    public IBackgroundJob updateJob(IBackgroundJob jobObj) {
        // Only jobs that already have a positive id may be updated; new jobs go through queueJob
        // or saveRemoteObjectToDb directly.
        Preconditions.checkNotNull(jobObj, "attempted to update null job");
        Preconditions.checkNotNull(jobObj.getId(), "attempted to update an unsaved job: job id is null");
        Preconditions.checkArgument(jobObj.getId() > 0, "attempted to update an unsaved job: job id is " + jobObj.getId());

        // The save reloads the row, rejects a stale lock version with OptimisticLockException,
        // copies every field from jobObj and then returns a fresh domain copy of the entity.
        BackgroundJob updatedJob = saveRemoteObjectToDb(jobObj);
        return wrapInRemoteObject(updatedJob);
    }

    @Override
    public IBackgroundJob recordJobCancel(IBackgroundJob job, Integer cancellerUserId) {
        // Builds a copy rather than changing the caller's job. Progress 100 is the completion
        // marker that later makes cancel refuse and promotion skip the job.
        Preconditions.checkNotNull(job, "job can't be null");

        // note to indicate who cancelled
        String note = String.format("Job cancelled by user with site user id:%s",
                cancellerUserId != null ? cancellerUserId : "unknown");

        Date now = new Date();

        // updatedAt and completedAt share one timestamp, so the cancelled job shows no gap between
        // its last update and its completion.
        IBackgroundJob jobCancelled = new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(job)
                .setFinishCode(IBackgroundJob.FinishCode.CANCEL)
                .setProgress(100)
                .setUpdatedAt(now)
                .setCompletedAt(now)
                .addNote(note)
                .build();

        try {
            // Goes through updateJob, so a job whose id is null or not positive fails the
            // preconditions and lands in the catch below like any other save failure.
            IBackgroundJob resultJob = updateJob(jobCancelled);
            Instrumentation.meter("service.backgroundJob.jobCancelled");
            s_logger.info("Job[id={}] was cancelled.", job.getId());
            return resultJob;
        } catch (RuntimeException re) {
            Integer progress = job.getProgress();
            // Describes the job by its pre-cancel progress: -1 or null reads as "queued", anything
            // else as "in-progress". The exception is rethrown after logging.
            String status = (progress != null && progress != -1) ? "in-progress" : "queued";
            String msg = String.format("Could not convert '%s' job[id=%s] to 'canceled'.", status, job.getId());
            s_logger.warn(msg, re);
            throw re;
        }
    }

    @Override
    @Transactional
    public void updateHeartbeat(int jobId) {

        // No job is loaded here; all handling of the id, including an unknown one, is left to the
        // DAO.
        m_backgroundJobDao.updateBackgroundJobHeartbeat(jobId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void recordJobFinish(final Integer jobId,
                                final IBackgroundJob.FinishCode finishCode,
                                final String notes) {
        // Locks the row for writing so a concurrent finish, cancel or note on the same job waits
        // until this transaction ends.
        BackgroundJob job = m_backgroundJobDao.findById(jobId, LockModeType.PESSIMISTIC_WRITE);

        // Finish is recorded before the lease is released, so a failed lease call cannot leave the
        // job looking unfinished.
        recordJobFinish(job, finishCode, notes);

        terminateLease(job);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void recordJobFinish(BackgroundJob job, final IBackgroundJob.FinishCode finishCode, final String notes) {
        // Sets the finish code, progress 100 and the note on the locked entity; the same steps run
        // when cleanup gives up on a crashed job.
        job.setFinishCode(finishCode);
        job.setProgress(100);
        job.addNote(notes);

        Date now = new Date();
        // completedAt is taken once and reused below as the task's last-success time, so both
        // carry the same instant.
        job.setCompletedAt(now);

        String jobTypeQueueMetricCategory = job.getJobTypeStr();
        // Queue latency in milliseconds between creation and start: a job that waited 90 seconds
        // yields 90000.
        int queueLatency = (int) (job.getStartedAt().getTime() - job.getCreatedAt().getTime());
        String jobOperationTypeCategory = job.getSerialCollectionId() == null ?
                "parallel" : "serial";

        // Three meters of increasing detail. Finish code SUCCESS gives
        // service.backgroundJob.jobFinished.SUCCESS, then the same name with ".<job type>" added,
        // then with ".parallel" or ".serial" added as well.
        Instrumentation.meter("service.backgroundJob.jobFinished." + finishCode.toString());
        Instrumentation.meter("service.backgroundJob.jobFinished." + finishCode.toString() +
                "." + jobTypeQueueMetricCategory);
        Instrumentation.meter("service.backgroundJob.jobFinished." + finishCode.toString() +
                "." + jobTypeQueueMetricCategory +
                "." + jobOperationTypeCategory);
        // The same three-level naming is applied to the latency samples, such as
        // service.backgroundJob.SUCCESSJobLatency.<job type>.serial.
        Instrumentation.sample("service.backgroundJob." + finishCode.toString() + "JobLatency",
                queueLatency);
        Instrumentation.sample("service.backgroundJob." + finishCode.toString() + "JobLatency." +
                jobTypeQueueMetricCategory, queueLatency);
        Instrumentation.sample("service.backgroundJob." + finishCode.toString() + "JobLatency." +
                jobTypeQueueMetricCategory + "." + jobOperationTypeCategory,
                queueLatency);

        // updateFailureCount is passed as false, so the task's consecutive-failure counter and
        // suspended state are left alone; only lastSuccessCompletedAt changes, and the task is
        // found by taskId alone since resourceId is null.
        if (finishCode == IBackgroundJob.FinishCode.SUCCESS) {
            // the task keeps the time of its last successful run
            updateFinishedTaskInfo(job.getTaskId(), null, null, false, true, null, now);
        }

        try {
            // A failed update is metered and logged but not rethrown, so recordJobFinish(Integer,
            // ...) still goes on to terminate the lease.
            m_backgroundJobDao.update(job);
        } catch (Exception e) {
            Instrumentation.meter("service.backgroundJob.updateJobFinishFail");
            s_logger.error("Could not update " + job.getLuid() + " job finishing status", e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void terminateLease(Integer jobId) {
        // Same lock as the finish path, so releasing a lease by id cannot overlap a finish on the
        // same row.
        BackgroundJob job = m_backgroundJobDao.findById(jobId, LockModeType.PESSIMISTIC_WRITE);
        terminateLease(job);
    }

    private void terminateLease(BackgroundJob job) {
        // Nothing is released unless vInstances or on-premise governance is on. A job with no
        // queue id was never queued under governance and holds no lease.
        if (m_app.getBool(VINSTANCES_ENABLED) || m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
            if (job.getQueueId() == null) {
                return;
            }
            BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(job.getQueueId());
            // Each queue type has its own enabled flag, so a job whose queue type has been
            // switched off keeps whatever lease it had.
            if (m_app.getBool(queueType.getVInstancesEnabledConfig())) {
                try {
                    // The site luid is needed because each token bucket is keyed by the queue
                    // type's token-id setting plus the site's luid.
                    ISite site =
                            m_siteService.getSite(m_authorizationService
                                    .getAuthenticatedServiceProcessUser(job.getSiteId()), job.getSiteId());
                    TokenBucketId bucketId = new TokenBucketId(m_app.getString(queueType.getAllegroTokenIdConfig()),
                            "siteLuid", site.getLuid());
                    // get() blocks until the lease service answers, so the caller's transaction
                    // stays open for that round trip.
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
     * Fallback used when the lease service cannot answer. For each queue type enabled at
     * construction it promotes up to that queue's per-site limit, adds successes to promotedJobs,
     * and returns how many promotions were skipped.
     */
    public int promoteLimitedJobsPerSite(int siteId, AtomicInteger promotedJobs) {
        int skippedPromotions = 0;
        s_logger.info(String.format("Allegro request failed, attempting to promote jobs for site %d", siteId));
        for (BackgroundJobQueueType queueType : m_enabledQueueTypes) {
            skippedPromotions += promoteLimitedJobsPerSiteAndQueueType(siteId, queueType, promotedJobs);
        }

        return skippedPromotions;
    }

    private int promoteLimitedJobsPerSiteAndQueueType(int siteId, BackgroundJobQueueType queueType,
            AtomicInteger promotedJobs) {
        int skippedPromotions = 0;
        // Starting at -1 means that if the limit lookup fails without reaching the return in a
        // catch, the branch below still sees no free slots.
        long jobsAllowed = -1L;
        long promotionStartTimeInMs = 0L;
        Exception caughtException = null;
        try {
            // getInt returns an Integer; a missing limit setting unboxes to a
            // NullPointerException, which the first catch turns into "promote nothing".
            long jobsLimit = (long) m_app.getInt(queueType.getVInstancesLimitConfig());
            long jobsRunning =
                    m_backgroundJobDao.countInProgressJobsBySiteIdAndQueueId(siteId, queueType.queueId());
            // Free slots equal the configured limit minus jobs in progress: with a limit of 5 and
            // 3 running, at most 2 jobs are promoted.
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

        if (jobsAllowed > 0) {
            // Overflow jobs for this site and queue type, in the order the DAO returns them.
            List<IBackgroundJob> jobs = findJobsInOverflowQueueForSite(siteId, queueType);
            if (jobs.isEmpty()) {
                return 0;
            }
            for (IBackgroundJob job : jobs) {
                try {
                    promotionStartTimeInMs = System.currentTimeMillis();
                    // A false result means the job was already promoted or was already complete,
                    // so it counts as skipped without using up a slot.
                    boolean dbAccessResult = moveJobToPrimaryQueue(
                            siteId, job.getLuidUUID().toString());
                    if (!dbAccessResult) {
                        skippedPromotions++;
                        s_logger.info(String.format("Failed to promote job %s", job.getLuidUUID().toString()));
                    } else {
                        promotedJobs.incrementAndGet();
                        // Only successful moves use up a slot. With 2 slots, a skip followed by
                        // two successes promotes two jobs and then stops.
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
                    // Any other error ends the loop and reaches the caller, after the finally
                    // block below has logged this job.
                    caughtException = e;
                    throw e;
                } finally {
                    // promotionStartTimeInMs is set at the top of each iteration, so every log
                    // entry times its own attempt.
                    s_jobLogger.logBackgroundJobStatus(job,
                            BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobOverflowFallbackPromoted,
                            promotionStartTimeInMs, job.getCreatedAt(), caughtException);
                    // Cleared so the next job's log entry does not carry this job's exception.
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
        // organizeJobsForAllegroPromotion fills both counters: the total number of overflow jobs,
        // and the number of (site, queue) groups, which sizes the latch.
        AtomicInteger countForCountdownLatch = new AtomicInteger(0);
        AtomicInteger totalJobs = new AtomicInteger(0);
        Map<Integer, Map<Integer, Leases>> leasesBySiteIdAndQueueId =
                organizeJobsForAllegroPromotion(totalJobs, countForCountdownLatch);
        // With no overflow jobs, no lease requests are made and 0 is returned.
        if (!leasesBySiteIdAndQueueId.isEmpty() || totalJobs.get() != 0) {
            // One count per group. The latch is handed to each lease request, and the catch below
            // counts down itself for a group whose request could not be made.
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
                        // The lambda builds the message used when the HTTP call fails; it looks up
                        // this group's leases again to report how many jobs were asked for.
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
                        // No request was made for this group, so its latch count is released here.
                        countDownLatch.countDown();
                        // Only this site and queue type fall back to the configured limit; other
                        // groups still use the lease service.
                        int limitedJobSkips = promoteLimitedJobsPerSiteAndQueueType(siteId, queueType,
                                promotedJobs);
                        skippedPromotions.addAndGet(limitedJobSkips);

                        continue;
                    }
                    // processLeaseResponse waits on this group's response before the loop moves
                    // on, so the groups are handled one after another.
                    processLeaseResponse(response, skippedPromotions, approvedJobs, promotedJobs,
                            skippedAllegro, siteId);
                }
            }
            try {
                // Waits up to the lease timeout. If the latch is not at zero by then, every job
                // not approved counts as skipped by the lease service: 10 overflow jobs with 6
                // approved gives 4.
                boolean finishLatch = countDownLatch.await(
                        m_app.getInt("backgrounder.vInstances_lease_timeout_seconds").intValue(),
                        TimeUnit.SECONDS);
                if (!finishLatch) {
                    skippedAllegro.set(totalJobs.get() - approvedJobs.get());
                    s_logger.info(String.format("Leases did not finish within the allotted "
                            + "time for any job(s) in the remaining: %d", skippedAllegro.get()));
                }
            } catch (InterruptedException ex) {
                // Interruption is logged and the method still returns the number of jobs promoted
                // so far.
                s_logger.error("Failed to process all the leases within the allotted period of time", ex);
            }
            s_logger.info(String.format(
                    "Lease call and promotion complete. Skipped %d and promoted %d jobs, %d jobs were approved "
                            + "and %d jobs were skipped by Allegro",
                    skippedPromotions.get(), promotedJobs.get(), approvedJobs.get(), skippedAllegro.get()));

            // Only moves that succeeded are returned; approvals whose move failed are in the
            // logged totals but not in the result.
            return promotedJobs.get();
        } else {
            return 0;
        }
    }

    @Instrumented("service.scheduling.processLeaseResponse")
    private void processLeaseResponse(AllegroRequestFuture<CompletedLeases> response,
            AtomicInteger skippedPromotions, AtomicInteger approvedJobs, AtomicInteger promotedJobs,
            AtomicInteger skippedAllegro, int siteId) {
        // Each granted lease is a job luid string; the jobs left out were refused by the service.
        List<String> allowedLeases;
        try
        {
            allowedLeases = response.get().getLeases();

            // Counts approvals before any move is tried, so approvedJobs can exceed promotedJobs
            // when moves fail.
            approvedJobs.getAndAdd(allowedLeases.size());
            s_logger.debug("promoting " + allowedLeases.size() + " jobs to primary queue for site " + siteId);
        } catch (AllegroInvalidTokenBucketIdException e) {
            // An unknown token bucket falls back to the configured limits for every enabled queue
            // type of the site, not just this one, and counts one skip per group rather than per
            // job.
            s_logger.error(String.format("Token bucket descriptor not found for site %d requestId: %s. Not promoting jobs", Integer.valueOf(siteId), response.getRequestId()), e);
            skippedPromotions.getAndAdd(promoteLimitedJobsPerSite(siteId, promotedJobs));
            skippedAllegro.incrementAndGet();
            return;
        } catch (Exception e) {
            // Any other failure to get the reply takes the same fallback.
            s_logger.debug(String.format("Unable to get reply from Allegro for request %s for site %s", response.getRequestId(), Integer.valueOf(siteId)), e);
            skippedPromotions.getAndAdd(promoteLimitedJobsPerSite(siteId, promotedJobs));
            skippedAllegro.incrementAndGet();
            return;
        }
        for (String token : allowedLeases) {
            BackgroundJob job = null;
            Exception caughtException = null;
            long promotionStartTimeInMs = System.currentTimeMillis();
            try {
                // The job is looked up here only for the status log; moveJobToPrimaryQueue parses
                // the luid again and does the actual move.
                UUID jobLuidUUID = LUIDValidator.parseLuid(token);
                job = jobLuidUUID != null ? m_backgroundJobDao.findBySiteIdAndLuid(siteId, jobLuidUUID) : null;
                boolean moved = moveJobToPrimaryQueue(siteId, token);
                // False means the job was already out of overflow or already complete.
                if (!moved) {
                    skippedPromotions.incrementAndGet();
                } else {
                    promotedJobs.incrementAndGet();
                }
            } catch (OptimisticLockException | ObjectOptimisticLockingFailureException e) {
                skippedPromotions.incrementAndGet();
                s_logger.debug("Optimistic locking moving from overflow to primary", e);
                caughtException = e;
            } catch (NotFoundException e) {
                s_logger.debug("Job not found exception", e);
                caughtException = e;
            } catch (Exception e) {
                s_logger.debug("Unknown exception caught", e);
                caughtException = e;
            } finally {
                // A token that is not a valid luid, or whose job is not found, leaves job null and
                // gets no status entry.
                if (job != null) {
                    s_jobLogger.logBackgroundJobStatus(job, BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobOverflowPromoted, promotionStartTimeInMs, job.getCreatedAt(), caughtException);
                }
                caughtException = null;
            }
        }
    }

    @VisibleForTesting
    Map<Integer, Map<Integer, Leases>> organizeJobsForAllegroPromotion(AtomicInteger totalJobs,
            AtomicInteger countForCountdownLatch) {
        // Loads every overflow job on the server in one query.
        List<BackgroundJob> jobs = m_backgroundJobDao.findJobsInOverflowQueue();
        totalJobs.set(jobs.size());
        Map<Integer, Map<Integer, Leases>> leasesBySiteIdAndQueueId = new HashMap<Integer, Map<Integer, Leases>>();
        for (BackgroundJob job : jobs) {
            // Resolved for every job, but the bucket id is only used when a new Leases group is
            // created, since jobs in the same group share site and queue type.
            BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(job.getQueueId());
            ISite site = m_siteService.getSite(job.getSiteId());
            TokenBucketId bucketId = new TokenBucketId(m_app.getString(queueType.getAllegroTokenIdConfig()),
                    "siteLuid", site.getLuid());
            // Each lease asks for one unit held for the configured timeout.
            Duration jobTimeout = Duration.ofSeconds(
                    m_app.getInt("backgrounder.vInstances_lease_timeout_seconds").intValue());
            // Two-level grouping by site, then queue. Jobs at (site 1, queue 2), (1, 2), (1, 3)
            // and (4, 2) give {1: {2: [a, b], 3: [c]}, 4: {2: [d]}}, and the latch count of 3 is
            // incremented once per new inner group.
            if (leasesBySiteIdAndQueueId.containsKey(job.getSiteId())) {
                Map<Integer, Leases> leasesByQueueId = leasesBySiteIdAndQueueId.get(job.getSiteId());
                if (leasesByQueueId.containsKey(job.getQueueId())) {
                    Leases leases = leasesByQueueId.get(job.getQueueId());
                    leases.addLease(job.getLuid(), 1, jobTimeout);
                } else {
                    Leases leases = new Leases(bucketId);
                    leases.addLease(job.getLuid(), 1, jobTimeout);
                    countForCountdownLatch.incrementAndGet();
                    leasesByQueueId.put(job.getQueueId(), leases);
                }
            } else {
                Map<Integer, Leases> leasesByQueueId = new HashMap<Integer, Leases>();
                Leases leases = new Leases(bucketId);
                leases.addLease(job.getLuid(), 1, jobTimeout);
                leasesByQueueId.put(job.getQueueId(), leases);
                leasesBySiteIdAndQueueId.put(job.getSiteId(), leasesByQueueId);
                countForCountdownLatch.incrementAndGet();
            }
        }
        return leasesBySiteIdAndQueueId;
    }

    /**
     * Feeds a finished job's run and queue seconds into its task's rolling averages. It applies
     * only to job types whose correlation id is a task id and which update task run time.
     */
    private void updateTaskRunAndQueueTime(BackgroundJob job, long runTimeSeconds,
            long queueTimeSeconds) {
        IAuthenticatedUser serviceProcessUser;
        BackgroundJobType jobType = job.getJobType();

        if (!BackgroundJobType.correlationIdReferencesTaskId(jobType)
                || job.getCorrelationId() == null || jobType == null || !jobType.updateTaskRunTime()) {
            return;
        }
        // A job with a site acts as that site's service user; a job without one uses the
        // server-level service user.
        if (job.getSiteId() != null) {
            serviceProcessUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
        } else {
            serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        }
        try {
            // The seconds are cast to int before being passed on.
            m_schedulingService.updateTaskRunAndQueueTimeRollingAverageSecondsById(serviceProcessUser,
                    job.getCorrelationId(), (int) runTimeSeconds, (int) queueTimeSeconds);
        } catch (PermissionDeniedException | InvalidParameterException | NotFoundException e) {
            // Permission, parameter and not-found failures are only logged, so a missing task
            // never fails the job.
            s_logger.error("Failed to update task run time seconds: ", e);
        }
    }

    /**
     * Maps a task target type to a task object type. Only Datasource and Workbook are mapped; any
     * other value, null included, throws InvalidParameterException.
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

    /**
     * Updates the task behind a finished job. On success with updateFailureCount, the counter
     * resets to 0 and a suspended task becomes active and is audited. On failure, the counter
     * rises by one but stops at failureCountThreshold: with a threshold of 5, 4 becomes 5 and 5
     * stays 5.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void updateFinishedTaskInfo(Integer taskId, Integer resourceId,
            Task.ObjectType objectType, boolean updateFailureCount, boolean jobSucceeded,
            Integer failureCountThreshold, Date completedAtDate) {
        // Finds the task by id first and falls back to resource id and object type.
        Task task = getTask(taskId, resourceId, objectType);
        if (task != null) {
            if (updateFailureCount) {
                if (jobSucceeded) {
                    s_logger.debug("Resetting failure task counter");
                    task.setConsecutiveFailureCount(Integer.valueOf(0));
                    // Transition to Active if suspended.
                    if (task.getState() == ITask.TaskState.SUSPENDED) {
                        s_logger.debug("Resuming task id={}", taskId);
                        task.setState(ITask.TaskState.ACTIVE);
                        ITask iTask = new com.elverel.domain.backgroundjobs.Task(task);
                        m_auditService.auditUpdateTaskState(null, iTask);
                    }
                } else {
                    Integer failureCount = task.getConsecutiveFailureCount();
                    // A task that never failed has a null counter, which is treated as 0.
                    if (failureCount == null) {
                        failureCount = Integer.valueOf(0);
                    }
                    // failureCountThreshold must be non-null on this path; the success path and
                    // recordJobFinish, which passes false for updateFailureCount, never reach it.
                    if (failureCount.intValue() < failureCountThreshold.intValue()) {
                        task.setConsecutiveFailureCount(Integer.valueOf(failureCount.intValue() + 1));
                    }
                }
            }
            // Set whenever the job succeeded and a date was given, even when updateFailureCount is
            // false, which is how recordJobFinish uses this method.
            if (jobSucceeded && completedAtDate != null) {
                task.setLastSuccessCompletedAt(completedAtDate);
            }
        } else {
            // A missing task is only logged; null ids are printed as the word "null".
            String message = "Could not update task failure count and last success completedAt for task[id={}|resourceId={}]: not found.";
            Object[] logArgs = new Object[2];
            logArgs[0] = taskId == null ? "null" : taskId;
            logArgs[1] = resourceId == null ? "null" : resourceId;
            s_logger.info(message, logArgs);
        }
    }

    /**
     * Returns the task with taskId if there is one. Otherwise it returns the first task for
     * resourceId and objectType, logging a warning when more than one matches, or null when none
     * do.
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
        // Returns null for an unknown id, unlike findBackgroundJobOrFail, which throws
        // NotFoundException.
        final BackgroundJob dbjob = m_backgroundJobDao.findById(jobId);

        if (dbjob == null) {
            return null;
        }

        return wrapInRemoteObject(dbjob);
    }

    @Override
    public Map<Integer, IBackgroundJob> findByIds(Collection<Integer> jobIds) {
        // Null rows are dropped before mapping. Collectors.toMap throws IllegalStateException if
        // two rows share an id.
        List<BackgroundJob> backgroundJobs = m_backgroundJobDao.findByIds(jobIds);
        return backgroundJobs.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(BackgroundJob::getId, BackgroundJobService::wrapInRemoteObject));
    }

    @Override
    public boolean shouldThrottleSite(String siteLuid) {
        // Both checks apply only when the throttle-all flag is on. The per-site feature treatment
        // is checked first, defaulting to false, and then the static list.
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
        // A job with no site, or whose site cannot be loaded, is never throttled.
        if (job == null || job.getSiteId() == null) {
            return;
        }

        ISite site = m_siteService.getSite(
                m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId()));
        if (site == null) {
            return;
        }
        // A throttled site is refused before any quota check.
        if (shouldThrottleSite(site.getLuid())) {
            throw new ThrottledJobException(site.getLuid());
        }
        // Quota throttling applies when execution-time throttling is configured or when every
        // on-premise governance default is set.
        if (m_app.getBool("backgrounder.throttle.execution_time")
                || isOnPremiseGovernanceServerDefaultsSet()) {
            // Parsed from config on each call, so edits to the governed list take effect without a
            // restart.
            EnumSet<BackgroundJobType> jobTypes =
                    getJobTypesFromConfigList("backgrounder.job_types_to_govern");
            if (!jobTypes.contains(job.getJobType())) {
                s_logger.debug("Job type {} not in the list of governed job types",
                        job.getJobType().getJobName());
                return;
            }

            // RunFlow is exempt unless the daily time-limit feature or on-premise governance is
            // on.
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
                // The future's result is the available quota; zero or less throttles the job.
                long quota = (long) response.get();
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

    /**
     * Picks the token bucket a job type is charged against for one site. With the RunFlow
     * daily-limit feature on, it reads backgrounder.consume_governance.tokenId.<type suffix> and
     * falls back to the default key if that read throws; otherwise it uses the default key.
     */
    private TokenBucketId getTokenBucketIdForJobTypeAndSiteId(BackgroundJobType backgroundJobType,
            String siteLuid) {
        String tokenBucketDescriptorName;
        String perJobTypeGovernanceTokenConfig =
                "backgrounder.consume_governance.tokenId." + backgroundJobType.getGovernanceTokenSuffix();
        String defaultGovernanceTokenConfig = "backgrounder.consume_governance.tokenId.default";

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

    /**
     * Charges a finished job's run time, in seconds, against its site's bucket. The gating matches
     * throttleIfNecessary, except that a missing site id is checked before the job type list.
     */
    @Override
    public void consumeTimeTokens(IBackgroundJob job) {
        if (m_app.getBool("backgrounder.throttle.execution_time")
                || isOnPremiseGovernanceServerDefaultsSet()) {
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
                // A job that never started is logged and not charged.
                Date startedAt = job.getStartedAt();
                Date completedAt;
                if (startedAt == null) {
                    s_logger.error(
                            "attempting to log execution time of job[{}] that does not have start time.",
                            job.getId());
                    return;
                }
                // A job still running is charged up to now.
                if (job.getCompletedAt() == null) {
                    completedAt = new Date();
                } else {
                    completedAt = job.getCompletedAt();
                }
                duration = Duration.between(startedAt.toInstant(), completedAt.toInstant());
            } catch (Exception e) {
                // If computing the duration throws, one second is charged.
                duration = Duration.ofSeconds(1L);
            }
            // Truncates to whole seconds: 2.9 seconds of run time charges 2.
            long seconds = duration.toMillis() / 1000L;
            try {
                // throttleIfNecessary builds the same bucket id for this job type and site, so
                // what is charged here is what it later reads as available quota.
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

  /**
   * Saves a new job in one of three ways: as a duplicate (not saved, returns null), as a throttled
   * job (saved already complete with ERROR), or as a pending job with a rank, queue id and
   * possibly the overflow flag. Every path writes one status log entry in the finally block.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Instrumented("service.backgroundJob.queueJob")
  @Override
  public IBackgroundJob queueJob(IBackgroundJob job) {
        // A creation time and job type are required; calculateJobRank needs both.
        Preconditions.checkNotNull(job);
        Preconditions.checkNotNull(job.getCreatedAt());
        Preconditions.checkNotNull(job.getJobType());

        Integer jobSiteId = job.getSiteId();
        long start = System.currentTimeMillis();

        // These defaults are used for jobs with no site id. The site is loaded only to get its
        // name for logs and its luid for throttling and queue limits.
        String siteLuid = "";
        String siteName = "default";
        if (null != jobSiteId)
        {
            IAuthenticatedUser authUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser(jobSiteId);
            ISite site = m_siteService.getSite(authUser);
            if (null == site)
            {
                // A site id whose site cannot be loaded is rejected before anything is saved.
                throw new TableauRuntimeException(
                        "attempting to assign background job to a non-existing site",
                        new ServerStatusInfo(new TableauErrorCode(559007502), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
            siteName = site.getName();
            siteLuid = site.getLuid();
        }

        // Tracked across the branches so the finally block can log the right status, job and error
        // whichever way the method leaves.
        BackgroundJobLoggingStatus statusSuccess = null;
        BackgroundJob queuedJob = null;
        Exception error = null;
        try
        {
            // Only new jobs (null id) are checked for duplicates by job type, title and args. A
            // duplicate returns null, and the finally block logs it with the
            // AlreadyExistsException recorded in error, even though nothing is thrown.
            if (job.getId() == null && m_backgroundJobDao.countIncompleteJobsByJobTypeTitleArgs(job) > 0)
            {
                List<?> args = job.getArgs();
                s_logger.info(
                        String.format("%s job on site: %s with title: '%s' and args: '%s' is already queued. Not queuing a duplicate.",
                                job.getJobType(), siteName, job.getTitle(), args == null ? "null" : args.toString()));
                error = new AlreadyExistsException(SchedulingErrorCode.BACKGROUND_JOB_WITH_ARGS_ALREADY_QUEUED, "job with args already exists");
                return null;
            }
            else if (shouldThrottleSite(siteLuid)) {
                Date now = new Date();
                // A throttled job is saved already complete with ERROR and a note, so it leaves a
                // record but is never run.
                IBackgroundJob throttledJob = new BackgroundJobBuilder(job)
                        .setFinishCode(FinishCode.ERROR)
                        .setProgress(100)
                        .setUpdatedAt(now)
                        .setCompletedAt(now)
                        .addNote("Jobs have been throttled for site " + siteLuid)
                        .build();
                queuedJob = saveRemoteObjectToDb(throttledJob);
                Instrumentation.meter("service.backgroundJob.jobThrottled");
                statusSuccess = BackgroundJobLoggingStatus.JobThrottled;
                s_logger.info("Job[id={}] was throttled. Enqueueing as complete and moving on", queuedJob.getId());
                return wrapInRemoteObject(queuedJob);
            }
            else {
                Integer priority = job.getPriority();
                Date createdAt = job.getCreatedAt();
                BackgroundJobType jobType = job.getJobType();
                Integer correlationId = job.getCorrelationId();

                // May be null when the correlated task cannot be found; the job is then saved
                // without a rank.
                Long jobRank = calculateJobRank(priority, createdAt, jobType, correlationId);
                // Progress -1 marks the job as pending. The finish code starts as ERROR, the same
                // value reEnqueueOrFail resets to, and is overwritten by finish or cancel.
                BackgroundJobBuilder jobBuilder = new BackgroundJobBuilder(job)
                        .setProgress(-1)
                        .setFinishCode(FinishCode.ERROR);

                if (jobRank != null) {
                    jobBuilder.setJobRank(jobRank);
                }

                // Records which worker and backgrounder process created the job.
                jobBuilder.setCreatedOnWorker(m_workerIdentityService.getWorkerName());
                jobBuilder.setBackgrounderId(m_workerIdentityService.getProcessNameWithInstanceId());
                // Changes jobBuilder in place by setting the queue id and possibly the overflow
                // flag; its return value is ignored. If the overflow queue is full, it records a
                // failed job and throws before the save below.
                checkExceedsOverflowQueueSizeLimit(jobBuilder, job.getJobType(), siteLuid, jobSiteId);

                // Saved in its own new transaction, so the job row may be committed even if this
                // method's transaction later rolls back.
                queuedJob = saveRemoteObjectToDb(jobBuilder.build());
                Instrumentation.meter("service.backgroundJob.jobEnqueued");

                // isRunNow is a Boolean that may be null, hence the null check before unboxing.
                if (queuedJob.isRunNow() != null && queuedJob.isRunNow())
                {
                    Instrumentation.meter("service.backgroundJob.runNowJob." + queuedJob.getJobTypeStr());
                }

                s_logger.info(String.format("Queued job: id[%d], type[%s], site[%s], args[%s], run now[%s]",
                        queuedJob.getId(), queuedJob.getJobType(), siteName, queuedJob.getArgs(), queuedJob.isRunNow()));
            }
        } catch (Exception e) {
            // Recorded so the finally block logs the failure, then rethrown unchanged.
            error = e;
            throw e;
        } finally {
            // If we aren't actually putting the job in the DB, just use the one that was passed in
            IBackgroundJob jobForLogging = queuedJob != null ? queuedJob : job;

            // Use the status set for the path taken, or default to the queued status
            BackgroundJobLoggingStatus status = statusSuccess;
            // The throttled path sets JobThrottled; every other path is logged as overflow-queued
            // or queued, depending on the flag of the saved job.
            if (status == null) {
                if (queuedJob != null && queuedJob.isOverflow()) {
                    status = BackgroundJobLoggingStatus.JobOverflowQueued;
                } else {
                    status = BackgroundJobLoggingStatus.JobQueued;
                }
            }
            s_jobLogger.logBackgroundJobStatus(jobForLogging, status, start, null, error);
        }

        // Reached only on the normal queueing path; the duplicate and throttled paths return
        // earlier.
        return wrapInRemoteObject(queuedJob);
    }

  /**
   * Sets the job's queue id whenever governance is on. If that queue type's overflow is enabled,
   * the job is either marked overflow or, when the site already has maxQueueSize overflow jobs of
   * that queue type, saved as a failed job and refused with OverflowQueueFullException: with a cap
   * of 100, the 100th existing job blocks the next one, while 99 lets it in.
   */
  @VisibleForTesting
  protected IBackgroundJob checkExceedsOverflowQueueSizeLimit(
      com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder jobBuilder,
      BackgroundJobType jobType,
      String siteLuid,
      Integer jobSiteId) {
    if (m_app.getBool("backgrounder.vInstances_feature_enabled")
        || isOnPremiseGovernanceServerDefaultsSet()) {
      BackgroundJobQueueType queueType = jobType.getQueueType();

      // Unboxed in the if below, so a missing flag fails with a NullPointerException.
      Boolean overflowEnabled = m_app.getBool(queueType.getVInstancesEnabledConfig());

      jobBuilder.setQueueId(queueType.queueId());
      if (overflowEnabled) {
        int maxQueueSize = getMaxOverflowQueueSizeForSite(siteLuid);
        if (exceedsOverflowQueueSizeLimit(jobSiteId, queueType, maxQueueSize)) {
          String note =
              String.format(
                  "Job failed because it exceeded the max queue length %d. Try reducing the queue size or adding capacity, and then run again.",
                  maxQueueSize);
          // The failed copy is saved complete with ERROR and overflow cleared, so it does not
          // count against the cap it exceeded.
          IBackgroundJob job = jobBuilder.build();
          addFailedJobAsComplete(job, note, new Date());
          Instrumentation.meter("service.scheduling.overflowQueueMaxCapacityQueueFailure");
          throw new OverflowQueueFullException(
              String.format(
                  "Max overflow queue length [%d] for site[%s] reached, recording job skipped with error",
                  maxQueueSize, siteLuid));
        } else {
          // Every accepted job for an enabled queue type starts in overflow; only promotion moves
          // it to the primary queue.
          jobBuilder.setOverflow(true);
        }
      }
    }
    return jobBuilder.build();
  }

  protected boolean exceedsOverflowQueueSizeLimit(
      int siteId, BackgroundJobQueueType queueType, int maxQueueSize) {
    // Math.toIntExact throws ArithmeticException if the DAO count does not fit in an int.
    int overFlowQueueSize =
        Math.toIntExact(
            m_backgroundJobDao.countOverflowQueueJobsBySiteIdAndQueueId(siteId, queueType));
    return overFlowQueueSize >= maxQueueSize;
  }

  /**
   * Listed sites get the override cap; all others get the default. Both values are read from
   * config on each call.
   */
  protected int getMaxOverflowQueueSizeForSite(String siteLuid) {
    if (m_vInstancesMaxQueueSizeOverrideSites.contains(siteLuid)) {
      return m_app.getInt("backgrounder.vInstances_max_overflow_queue_size_Override");
    }

    return m_app.getInt("backgrounder.vInstances_max_overflow_queue_size");
  }

  /**
   * Builds a job from a stored task and queues it through queueJob(IBackgroundJob), so duplicate,
   * throttle and overflow checks all apply.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Instrumented("service.backgroundJob.queueJobById")
  @Override
  public IBackgroundJob queueJob(IAuthenticatedUser authUser, int taskId) {
        Preconditions.checkNotNull(authUser, "running queueJob without a security principal");

        // An unknown task id is logged and returns null without queueing anything.
        Task task = m_taskDao.findById(taskId);
        if (null == task)
        {
            s_logger.error("attempting to queue a job for a non-existing task: " + taskId);
            return null;
        }

        Schedule schedule = task.getSchedule();
        // Priority precedence: the schedule's, then the task's, then the default.
        Integer priority = schedule.getPriority();
        if (null == priority)
        {
            priority = task.getPriority();
        }
        if (null == priority)
        {
            priority = JobConstants.BG_DEFAULT_PRIORITY;
        }

        // The job type comes from the task type, so all jobs of one task share a type and queue
        // type.
        BackgroundJobBuilder jobBuilder = new BackgroundJobBuilder(task.getType().getBackgroundJobType());
        Integer siteId = task.getSiteId();
        if (null != siteId)
        {
            jobBuilder.setSiteId(siteId);
        }

        List<?> args = task.getArgs();
        if (null != args)
        {
            jobBuilder.setArgs(args.toArray());
        }

        Integer serialCollectionId = schedule.getSerialCollectionId();
        if (null != serialCollectionId)
        {
            jobBuilder.setSerialCollectionId(serialCollectionId);
        }

        // Presets the queue id and overflow flag; checkExceedsOverflowQueueSizeLimit sets both
        // again and also enforces the cap.
        if (m_app.getBool("backgrounder.vInstances_feature_enabled") || isOnPremiseGovernanceServerDefaultsSet())
        {
            BackgroundJobQueueType queueType = task.getType().getBackgroundJobType().getQueueType();
            jobBuilder.setQueueId(queueType.queueId());
            jobBuilder.setOverflow(m_app.getBool(queueType.getVInstancesEnabledConfig()));
        }

        // The task id is used as the correlation id, which calculateJobRank uses to look up the
        // task's historical run time.
        IBackgroundJob job = jobBuilder
                .setPriority(priority)
                .setTitle(task.getTitle())
                .setSubtitle(task.getSubtitle())
                .setCorrelationId(taskId)
                .setTaskId(taskId)
                .build();

        return queueJob(job);
    }

  /**
   * True only when the licence enables on-premise governance and all four concurrency and runtime
   * defaults are set (non-null). The settings are queried on every call.
   */
  private boolean isOnPremiseGovernanceServerDefaultsSet() {
    String extractConcurrencyLimit =
        m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT, null);
    String flowConcurrencyLimit =
        m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT, null);
    String subscriptionConcurrencyLimit =
        m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT, null);
    String runTimeLimit = m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT, null);
    return m_serverLicenseService.hasOnPremiseGovernanceEnabled()
        && extractConcurrencyLimit != null
        && flowConcurrencyLimit != null
        && subscriptionConcurrencyLimit != null
        && runTimeLimit != null;
  }

  /**
   * Saves a copy of the job as complete with ERROR, the given start time and completion now. Under
   * governance, the overflow flag is cleared so the failed job is neither counted against the
   * overflow cap nor promoted.
   */
  @Override
  public IBackgroundJob addFailedJobAsComplete(IBackgroundJob job, String notes, Date startTime) {
    Preconditions.checkNotNull(job);
    com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder builder =
        new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(job)
            .setFinishCode(IBackgroundJob.FinishCode.ERROR)
            .setProgress(100)
            .setStartedAt(startTime)
            .setCompletedAt(new Date())
            .addNote(notes);
    if (m_app.getBool("backgrounder.vInstances_feature_enabled")
        || m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      builder.setQueueId(job.getQueueId());
      builder.setOverflow(false);
    }
    job = builder.build();
    // Goes through the REQUIRES_NEW save, so the failed record does not depend on the caller's
    // transaction.
    BackgroundJob savedJob = saveRemoteObjectToDb(job);
    Instrumentation.meter("service.backgroundJob.jobFailed");
    return wrapInRemoteObject(savedJob);
  }

  @Override
  public int cleanupCrashedJobs(Date currentTime) {
    int numJobsCleanedUp = 0;
    // Jobs in progress whose last update is older than this many seconds count as crashed.
    int maxStalenessSeconds = m_app.getInt("backgrounder.job_max_staleness_seconds");

    // Calculate oldest heartbeat we'll tolerate.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(currentTime);
    // Cutoff = currentTime minus staleness: at 12:00:00 with 300 seconds, jobs last updated before
    // 11:55:00 are selected.
    calendar.add(Calendar.SECOND, -maxStalenessSeconds);
    Date lastHeartbeatCutoff = calendar.getTime();

    // Clean up any job whose last heartbeat was too long ago. That is, the updateAt field is too stale for job in progress
    // state.
    List<BackgroundJob> inactiveJobs = m_backgroundJobDao.findInProgressJobsUpdatedBefore(lastHeartbeatCutoff);
    s_logger.info(String.format("Detected %d jobs to cleanup", inactiveJobs.size()));
    for (BackgroundJob crashedJob : inactiveJobs) {
      try {
        // The old lease is released first; reEnqueueOrFail then asks for a new lease if the job is
        // retried.
        terminateLease(crashedJob);
        reEnqueueOrFail(crashedJob.getId());
        // Counts only jobs handled without an exception; failures are logged per job and the loop
        // continues.
        numJobsCleanedUp++;

        s_logger.info(String.format("Cleaned up crashed job %d '%s' where last heartbeat (%s) greater than %d seconds old",
            crashedJob.getId(),
            crashedJob.getJobName(),
            crashedJob.getUpdatedAt().toString(),
            maxStalenessSeconds));
      } catch (Exception e) {
        s_logger.info(String.format("Cannot clean up background job id = [%d].", crashedJob.getId()), e);
      }
    }

    s_logger.info(String.format("Cleaned up %d jobs", numJobsCleanedUp));
    return numJobsCleanedUp;
  }

  /**
   * Re-enqueues a crashed job, or fails it once it has been retried too often.
   *
   * @param jobId ID for job to pick up
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void reEnqueueOrFail(int jobId) {
        // Start time for the status log written in the finally block.
        long start = System.currentTimeMillis();
        BackgroundJobLoggingStatus status = BackgroundJobLoggingStatus.JobDeadJobCleanedUp;
        BackgroundJob job = null;
        Exception error = null;
        try {
            job = m_backgroundJobDao.findById(jobId);

            // fail if this is the final attempt
            Integer attemptsRemaining = job.getAttemptsRemaining();

            // Remaining attempts come from the job, else from its job type's own setting, else
            // from the validated default.
            if (attemptsRemaining == null) {
                if (job.getJobType() != null) {
                    String configurationName = job.getJobType().getAttemptsRemainingConfigurationName();
                    attemptsRemaining = m_app.getProperty(configurationName, Integer.class)
                            .orElse(m_defaultBackgroundJobAttemptCount);
                }
                else {
                    attemptsRemaining = m_defaultBackgroundJobAttemptCount;
                }
            }

            // Decremented before the check, so a stored 1 means this crash was the last try: 1
            // becomes 0 and the job is failed. A type setting of 3 gives 2 and a retry.
            attemptsRemaining = attemptsRemaining - 1 ;
            job.setAttemptsRemaining(attemptsRemaining);

            if (attemptsRemaining > 0) {
                status = BackgroundJobLoggingStatus.JobDeadJobRetried;
                s_logger.info(String.format("Re-enqueuing job [%d]. Attempts remaining: [%d]", job.getId(), attemptsRemaining));

                // reset progress and finish code from the previous attempt
                job.setProgress(-1);
                job.setFinishCode(FinishCode.ERROR);
                ISite site = null;
                // The site is loaded only so the log line can show its name.
                Integer siteId = job.getSiteId();
                if (null != siteId) {
                    IAuthenticatedUser authUser =
                            m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
                    site = m_siteService.getSite(authUser);
                }
                if (m_app.getBool("backgrounder.vInstances_feature_enabled") ||
                        m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
                    // Asks for a fresh lease for the retried job under its queue type's bucket.
                    resetLeaseTimeout(job);
                }
                s_logger.info(String.format("Re-queued job: id[%d], type[%s], site[%s], args[%s]",
                        job.getId(), job.getJobTypeStr(), site == null ? "null" : site.getName(), job.getArgs()));
            }
            else {
                status = BackgroundJobLoggingStatus.JobDeadJobCleanedUp;
                FinishCode finishCode = FinishCode.ERROR;
                String note = "Cleaned up this crashed job.";
                // Uses the overload that takes the already loaded entity, so the finish is
                // recorded without a second lookup or lock. Note that this path does not terminate
                // a lease itself; cleanupCrashedJobs did that before calling here.
                recordJobFinish(job, finishCode, note);
                sendFailureNotificationForCrashJobCleanup(job);
            }
        } catch (Exception e) {
            error = e;
            throw e;
        } finally {
            // Logs with the job's last update time as the reference time, whether the job was
            // retried, failed or raised an error.
            s_jobLogger.logBackgroundJobStatus(job, status, start, job.getUpdatedAt(), error);
        }
    }

  /**
   * Asks the worker for the job's type to send its failure notification, wrapped in a cross-site
   * query. The job's args are passed as the single element of an Object array. Failures are logged
   * and not rethrown.
   */
  private void sendFailureNotificationForCrashJobCleanup(BackgroundJob crashedJob) {
    AbstractWorker abstractWorker = m_workerRegistry.getWorker(crashedJob.getJobType());
    List<?> crashedJobArgs = crashedJob.getArgs();
    try {
      m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
          "Crashed bg jobs cleanup",
          () -> abstractWorker.sendNotificationOnFailure(new Object[]{crashedJobArgs}));
    } catch (Exception e) {
      s_logger.info("Send notification for crashed job failed", e);
    }
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void addNote(Integer jobId, String note) {
    // Locks the row so concurrent notes are appended one after another.
    final BackgroundJob job = m_backgroundJobDao.findById(jobId, LockModeType.PESSIMISTIC_WRITE);
    job.addNote(note);
    m_backgroundJobDao.save(job);
  }

    @Override
    @Transactional
    public void setNote(int id, String notes)
    {
        // Replaces all notes, unlike addNote, which appends, and bumps updatedAt. A missing id
        // throws NotFoundException.
        BackgroundJob backgroundJob = findBackgroundJobOrFail(id);
        backgroundJob.setNotes(notes);
        backgroundJob.setUpdatedAt(new Date());
    }

  /**
   * Claims the next pending job in its own transaction, then meters the dequeue outside it.
   * Returns null when no job matches the filter.
   */
  @Override
  public IBackgroundJob findNextPendingJobAndRecordJobInProgress(
      JobsFilter jobsFilter, String backgrounderId, String workerId) {
    BackgroundJob savedJob;
    try {
      savedJob =
          findNextPendingJobAndRecordJobInProgressTxn(jobsFilter, backgrounderId, workerId);
    } catch (Exception e) {
      // Logged here and rethrown unchanged.
      s_logger.warn("error in findNextPendingJobAndRecordJobInProgressTxn", e);
      throw e;
    }

    instrumentJobInProgressEvent(savedJob);

    return wrapInRemoteObject(savedJob);
  }

  /**
   * REQUIRES_NEW commits the claim independently of any caller transaction.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
  public BackgroundJob findNextPendingJobAndRecordJobInProgressTxn(
      JobsFilter jobsFilter, String backgrounderId, String workerId) {
    // Chooses by job rank; the vInstances flag is passed to the DAO.
    BackgroundJob next = m_backgroundJobDao.findNextPendingJobByJobRank(jobsFilter, m_app.getBool(VINSTANCES_ENABLED));
    List<BackgroundJob> jobs = next == null ? null : Collections.singletonList(next);
    if (jobs != null && !jobs.isEmpty()) {
      final BackgroundJob job = jobs.iterator().next();
      job.setBackgrounderId(backgrounderId);
      job.setProcessedOnWorker(workerId);
      // Progress 0 marks the job in progress, between -1 (pending) and 100 (complete); startedAt
      // feeds the queue-minutes sample and run-time charging.
      job.setProgress(0);
      job.setStartedAt(new Date());
      m_backgroundJobDao.save(job);
      return job;
    }
    return null;
  }

  @Override
  public IBackgroundJob findLastJobByTypeAndArgs(BackgroundJobType jobType, Object... args) {
    Preconditions.checkNotNull(jobType, "jobType can't be null");
    // Returns null when no job of that type and args exists.
    return wrapInRemoteObject(
        m_backgroundJobDao.findLastJobByTypeAndArgs(jobType.getJobType(), args));
  }

  @Override
  public IBackgroundJob findLastFailedJobByTypeAndArgs(BackgroundJobType jobType, Object... args) {
    Preconditions.checkNotNull(jobType, "jobType can't be null");
    // "Failed" means the latest completed job with finish code ERROR.
    return wrapInRemoteObject(
        m_backgroundJobDao.findLastCompletedJobByTypeFinishCodeAndArgs(
            jobType.getJobType(), IBackgroundJob.FinishCode.ERROR, args));
  }

    @Transactional
    @Override
    public void deleteOldCompletedJobs()
    {
        // Unboxed in the comparison, so a missing setting fails with a NullPointerException.
        Integer daysOld = m_app.getInt("purge.jobs.retention_days");
        // Any value up to zero turns job purging off, as it does for the cancel-request purge
        // below.
        if(daysOld <= 0)
        {
            s_logger.info("Deleting old completed background jobs is configured off");
        }
        else
        {
            // Cutoff is now minus the retention: with 30 days, completed jobs created more than 30
            // days ago are deleted.
            DateTime dt = new DateTime().minusDays(daysOld);
            int count = m_backgroundJobDao.deleteCompletedJobsCreatedBefore(dt.toDate());
            s_logger.info("Deleted " + count + " old completed background jobs");
        }

        // Cancel requests are purged on their own hour-based retention, independently of the job
        // purge above.
        Integer hoursOld = m_app.getInt("backgrounder.api.cancel_jobs.retention_hours");
        if(hoursOld <= 0)
        {
            s_logger.debug("Deleting old cancel job requests is configured to off");
        }
        else
        {
            Date dt = new DateTime().minusHours(hoursOld).toDate();
            s_logger.info("Deleting old cancel jobs created before " + dt);

            int count = m_backgroundJobCancelDao.deleteCancelRequestsCreatedBefore(dt);
            s_logger.info("Deleted " + count + " old cancel job requests");
        }
    }

  /**
   * Cancels any job in overflow queue for longer than the configured time
   * @param cancellerUserId ID of user who we should mark as having cancelled the job/tasks.
   */
  @Override
  public void cancelOldOverflowQueueJobs(Integer cancellerUserId) {
    // Overflow only exists under vInstances or on-premise governance; otherwise there is nothing
    // to cancel.
    if (!m_app.getBool("backgrounder.vInstances_feature_enabled")
        && !m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      s_logger.info("vInstances not enabled, not cancelling old overflow queue jobs ");
      return;
    }

    int jobsCancelledCount = 0;
    Integer hoursOld = m_app.getInt("backgrounder.overflow_queue_retention_hours");
    // Only null or zero turns this off. A negative value moves the cutoff into the future, so
    // every overflow job qualifies.
    if (hoursOld == null || hoursOld == 0) {
      s_logger.info("Cancelling old overflow queue jobs is configured off");
    } else {
      DateTime dt = new DateTime();
      dt = dt.minusHours(hoursOld);
      String note = String.format("Job exceeded the max time %d hours allowed in Overflow Queue ", hoursOld);
      List<BackgroundJob> jobsToBeCancelled = m_backgroundJobDao.findOverflowJobsCreatedBefore(dt.toDate());
      if (jobsToBeCancelled == null || jobsToBeCancelled.isEmpty()) {
        s_logger.info(String.format("There are no jobs older than %d hours in overflow queue", hoursOld));
        // Returning here skips the sample below, so an empty run records no sample.
        return;
      }
      for (BackgroundJob job : jobsToBeCancelled) {
        try {
          // Cancels through the same path as a user cancel; the canceller is notified and the note
          // is added to the job.
          cancelJobWithNote(job, cancellerUserId, note);
          jobsCancelledCount++;
          s_logger.info("Cancelled old overflow queue job with id " + job.getLuidUUID());
        } catch (JobCompleteException ex) {
          // Job already completed; nothing to cancel.
        } catch (Exception e) {
          // Other failures are logged and metered per job, and the loop continues.
          s_logger.warn(String.format("Failed to cancel job id = [%s]. Error message: %s.", job.getLuidUUID(), e.getMessage()));
          Instrumentation.meter("service.scheduling.cancelOldOverflowJobFailed");
        }
      }
    }
    // Sample of how many overflow jobs were cancelled in this run.
    Instrumentation.sample("service.scheduling.overflowJobTimeOut", jobsCancelledCount);
  }

    @Override
    @Transactional
    public void setProgressById(IAuthenticatedUser u, int jobId, int percentage)
    {
        // Only system admins and service process users may report progress.
        if (!u.isSystemAdmin() && !u.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system admin or service process user can set progress");
        }
        Preconditions.checkArgument(percentage >= 0, "percentage must be non-negative");
        // Capped at 99 so that only finish and cancel ever set the completion value 100: 150
        // becomes 99.
        if (percentage > 99)
        {
            percentage = 99;
        }
        BackgroundJob jobEntity = findBackgroundJobOrFail(jobId);
        // Progress only moves forward. A job at 40 reported at 30 stays at 40, and a pending job
        // at -1 moves to any non-negative value.
        if (percentage > jobEntity.getProgress())
        {
            jobEntity.setProgress(percentage);
        }
    }

  /**
   * Loads a job or throws NotFoundException with the background-job-not-found code.
   */
  private BackgroundJob findBackgroundJobOrFail(int jobId) {
    BackgroundJob entity = m_backgroundJobDao.findById(jobId);
    if (entity == null) {
      throw new NotFoundException(
              CommonErrorCode.BACKGROUND_JOB_NOT_FOUND,
              "Background job id = " + jobId + " cannot be found");
    }
    return entity;
  }

    /**
     * Saves unconditionally by passing a condition that always accepts the loaded row.
     */
    BackgroundJob saveRemoteObjectToDb(final IBackgroundJob job) {
        return saveRemoteObjectToDb(job, dbJob -> true);
    }

    /**
     * Turns a domain job into a saved entity in its own transaction. A known id reloads the row,
     * applies the condition, checks the lock version and copies fields across. A null or unknown
     * id builds a new entity. Id, luid and job type may not change, and updatedAt is filled in
     * when absent.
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
                // A null condition, or one that rejects the loaded row, returns that row unchanged
                // and skips every check below.
                if (jobSaveCondition == null || !jobSaveCondition.test(dbJob)) {
                    return dbJob;
                }
                // Compared before copying, so a stale caller fails with OptimisticLockException
                // and the row is left untouched.
                throwOnLockVersionMismatch(dbJob, jobObj);
                dbJob.copyFrom(jobObj);
            }
        }

        if (dbJob == null) {
            // An id that was given but not found still yields a new entity carrying that id.
            dbJob = new BackgroundJob(jobObj);
            if (jobObjId != null) {
                // keep same id
                dbJob.setId(jobObjId);
            }
        }
        // For a job with a positive id this only validates; otherwise it copies the luid onto the
        // entity.
        setJobLuid(dbJob, jobObj);

        // Job type is immutable once saved; an attempt to change it throws
        // IllegalArgumentException.
        Preconditions.checkArgument(dbJob.getJobType().equals(jobObj.getJobType()), "Background job type cannot be updated. Job id: %d", jobObjId);
        Preconditions.checkNotNull(dbJob.getCreatedAt(), "createdAt is null");

        Date updatedAt = jobObj.getUpdatedAt();
        if (updatedAt == null) {
            // A new job takes its creation time as updatedAt; an update with no timestamp gets
            // now.
            if (jobObjId == null) {
                updatedAt = dbJob.getCreatedAt();
            } else {
                // job is being saved by background processor, must update the updatedAt
                updatedAt = new Date();
            }
        }
        dbJob.setUpdatedAt(updatedAt);

        // Only entities without an id are persisted here; an entity built for an unknown id keeps
        // that id and is not persisted by this method.
        if (dbJob.getId() == null) {
            // new job
            m_backgroundJobDao.persist(dbJob);
        }

        return dbJob;
    }

    /**
     * Requires an existing transaction. It checks the lock version against an already loaded
     * entity, then saves through the main overload, which reloads the row and checks again.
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
     * Skips the check when the stored lock version is null. Otherwise the incoming version must be
     * equal: stored 3 and incoming 2, or incoming null, throws OptimisticLockException.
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
     * For a saved job (positive id), the entity's id and luid must match the incoming ones, and a
     * stored null luid requires an incoming null luid. For anything else, the incoming luid, which
     * may be null, is copied onto the entity.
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
     * A null list becomes an empty LinkedList, so callers can iterate without a null check.
     */
    private static List<IBackgroundJob> wrapInRemoteObject(final List<BackgroundJob> dbJobs) {
        if (dbJobs == null) {
            return new LinkedList<>();
        }
        return dbJobs.stream().map(BackgroundJobService::wrapInRemoteObject).collect(Collectors.toList());
    }

    /**
     * Returns a domain copy built from the entity, or null for null.
     */
    private static IBackgroundJob wrapInRemoteObject(final BackgroundJob dbJob) {
        return (dbJob == null)
                ? null
                : new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(dbJob).build();
    }

    /**
     * Packs a sortable rank: priority shifted left 48 bits, plus the creation-time bucket shifted
     * left 20, plus the job type weight shifted left 16, plus the expected run time in the low
     * bits. With priority 50, a bucket width of 3600000 ms, createdAt 7200000 ms, weight 2 and run
     * time 30, this is (50 << 48) + (2 << 20) + (2 << 16) + 30.
     */
    @Transactional
    @Override
    public Long calculateJobRank(Integer priority, Date createdAt, BackgroundJobType jobType, Integer correlationId)
    {
        Integer averageJobRunTimeHeuristicsWeight;

        // Date(0) is the epoch, so the subtraction leaves createdAt's millisecond value unchanged.
        Date utc1970 = new Date(0); //01.01.1970 00:00:00
        long dateHeuristic = (createdAt.getTime() - utc1970.getTime()) /
                m_app.getInt("backgrounder.sort_jobs_by_type_schedule_boundary_heuristics_milliSeconds");
        long jobTypeIdHeuristic = jobType.getJobTypeWeight();

        averageJobRunTimeHeuristicsWeight = 0;

        // For job types that update task run time, the correlated task's historical run time is
        // used.
        if (correlationId != null && jobType.updateTaskRunTime()){
            ITask extractTaskMetadata = null;
            try {
                extractTaskMetadata = m_schedulingService.findTaskById(correlationId);

            } catch (NotFoundException e) {
                s_logger.error("Task with Id: " + correlationId +"not found" + e);
                // A missing task returns null, and queueJob then saves the job without a rank.
                return null;
            }
            averageJobRunTimeHeuristicsWeight = extractTaskMetadata.getHistoricalRunTime();
        }

        // Falls back to the job type's configured average when no correlation id is given or the
        // task has no historical run time.
        if ((correlationId == null && jobType.updateTaskRunTime()) || averageJobRunTimeHeuristicsWeight == null)
        {
            averageJobRunTimeHeuristicsWeight = m_app.getInt(jobType.getAverageRunTimeHeuristicConfigurationName());
        }

        // priority, creation time batch, job type weight and run time packed into one sortable value
        long jobRank = ((long) priority << 48) +
                (dateHeuristic << 20) +
                (jobTypeIdHeuristic << 16) +
                averageJobRunTimeHeuristicsWeight;
        return jobRank;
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
        // Notifies only the canceller, records no reason, and skips the project owner.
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
        // Full form: the caller chooses the reason, the users to notify and whether the project
        // owner is added.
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
        // The note is added to the job and also passed on as the cancellation reason in
        // notifications and cancel-table rows.
        cancelJobCommonAndLog(job, cancellerUserId,
                extraNote,
                Collections.singletonList(cancellerUserId),
                false);
    }

    /**
     * Runs the cancel and writes one JobCanceled status entry in the finally block, with any
     * exception, which is then rethrown.
     */
    private void cancelJobCommonAndLog(
            final BackgroundJob job,
            final Integer cancellerUserId,
            final String extraNote,
            final List<Integer> usersToNotifyIds,
            final boolean notifyProjectOwner) {
        final long startTimeInMs = System.currentTimeMillis();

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
            // The allowed list is read from config on each cancel.
            verifyJobTypeCanBeCancelled(m_app.getPropertyAsList("backgrounder.jobtypes_allowed_for_query_and_cancel", String.class), job.getJobType());
        } catch (final BackgroundJobTypeCannotBeCancelledException e) {
            // Rethrown with the scheduling-specific error code in place of the generic one.
            throw new BackgroundJobTypeCannotBeCancelledException(TableauStatusCode.INVALID_ARGUMENT,
                    SchedulingErrorCode.BACKGROUND_JOB_TYPE_NOT_CANCELLABLE, e.getMessage(), e.getBackgroundJobType());
        }

        // Captured before recordJobCancel sets progress to 100, so the branch below still sees the
        // pre-cancel state.
        final Integer progress = job.getProgress();

        // a completed job can't be cancelled
        if (progress == 100) {
            throw new JobCompleteException("job " + job.getLuid() + " has already completed and " +
                    "can't be cancelled");
        }

        if (extraNote != null) {
            job.addNote(extraNote);
        }

        // Clearing overflow keeps a cancelled job from being promoted later.
        if ((m_app.getBool("backgrounder.vInstances_feature_enabled") || m_serverLicenseService.hasOnPremiseGovernanceEnabled()) && job.isOverflow()) {
            job.setOverflow(false);
        }

        // Saves the cancel (CANCEL, progress 100, canceller note) through updateJob, with the
        // lock-version check; the overflow change and extra note on the entity are carried into
        // that save.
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

            // Without gRPC calls, the cancel is left as a row for the running worker to find.
            if (!m_app.getBool("features.backgrounder.grpc_calls.enabled")) {
                updateBackgroundJobCancelTable(job, cancellerUserId, extraNote, usersToNotifyIds);
            } else {
                final String backgrounderId = job.getBackgrounderId();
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

                // Locates that exact backgrounder process and asks it to stop the job by luid.
                final IBackgrounderGrpcService backgrounderGrpcClient = m_serviceDiscoveryHelper
                        .getProxyClientFactoryUsingHostProcNumDiscovery("backgrounder", host, bgProcNum)
                        .createClient(IBackgrounderGrpcService.class);
                backgrounderGrpcClient.cancelJob(job.getLuidUUID().toString(), cancellerUserId);
            }
        }
    }

    /**
     * Runs the worker's cancel cleanup for the job, then, if notifications are on, notifies each
     * listed user. A missing worker ends quietly, a cleanup failure is rethrown, and notification
     * failures are only logged.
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
            // The worker must be given the job before executeOnCancel, which acts on its current
            // job.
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
            // A canceller id that is not a user, such as a service process id, sends no
            // notifications at all.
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
                    // Adds to the caller's list. Callers in this class that pass
                    // Collections.singletonList also pass notifyProjectOwner false, so this add is
                    // reached only with a list supplied to the five-argument cancelJob.
                    usersToNotifyIds.add(projectOwnerId);
                }
            }

            // Unknown ids map to null and are filtered out; each send is wrapped so one failure
            // does not stop the rest.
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

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void updateBackgroundJobCancelTable(
            final BackgroundJob job,
            final Integer cancellerUserId,
            final String cancellationReason,
            final List<Integer> usersToNotifyIds) {
        // Records who cancelled, why, and whom to notify, for the worker that owns the running
        // job.
        m_backgroundJobCancelDao.persist(new BackgroundJobCancelEntity().setBackgroundJobId(job.getId())
                .setUserId(cancellerUserId).setCancellationReason(cancellationReason).setUsersToNotify(usersToNotifyIds));
    }

    /**
     * Cancels and only logs failures, so a bulk cancel keeps going past jobs that raced into
     * running or failed for other reasons.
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

        // The DAO matches on type name strings, not on the enum.
        final List<String> jobTypeNames = jobTypes.stream().map(jobType ->
                jobType.getJobType()).collect(Collectors.toList());

        // Jobs of these types on the site that are not yet complete; each is cancelled with
        // tolerance for failure.
        final List<BackgroundJob> findNotCompletedJobs = m_backgroundJobDao.findNotCompletedJobsByTypeAndSite(jobTypeNames, siteId);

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
        // Each trimmed name gets a ":" prefix before lookup, so "x, y" becomes ":x" and ":y".
        // Unknown names are logged and left out.
        final List<String> jobTypesList = Lists.newArrayList(COMMA_SPLITTER.split(jobTypesAll));
        final EnumSet<BackgroundJobType> jobTypes = EnumSet.noneOf(BackgroundJobType.class);
        for (final String jobTypeString : jobTypesList) {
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
        Preconditions.checkNotNull(jobTypes);
        // An empty list is rejected with IllegalArgumentException before querying.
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

    /**
     * Move the job that has been overflowed back to the primary queue
     *
     * @param siteId the site id
     * @param jobLuid the job luid
     * @return true if the job is moved to the primary queue, false otherwise
     */
    @Transactional
    @Override
    public boolean moveJobToPrimaryQueue(Integer siteId, String jobLuid) {
        // An unparseable luid is treated the same as a missing job.
        UUID jobLuidUUID = LUIDValidator.parseLuid(jobLuid);
        if (jobLuidUUID == null) {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobLuid + " cannot be found.");
        }
        BackgroundJob job = m_backgroundJobDao.findBySiteIdAndLuid(siteId, jobLuidUUID);
        if (job == null) {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobLuid + " cannot be found for site " + siteId);
        }

        // Already in the primary queue: returns false without changes.
        if (!job.isOverflow()) {
            s_logger.debug(String.format("Job %d has already been promoted to primary queue", job.getId()));
            return false;
        }

        // A job that already completed still holds a lease, so it is released here and the job is
        // not moved.
        if (job.getProgress() == 100) {
            s_logger.debug(String.format(
                    "Job %d has already been promoted and completed. terminating the lease so there isn't a hanging lease.",
                    job.getId()
            ));

            terminateLease(job);
            return false;
        }

        s_logger.info(String.format("Promoting job %d to primary queue. Job initially enqueued at %tc", job.getId(), job.getCreatedAt()));
        // Clears overflow and stamps updatedAt and promotedAt with one instant.
        job.setOverflow(false);
        final Date now = new Date();
        job.setUpdatedAt(now);
        job.setPromotedAt(now);
        // Whole minutes spent in overflow: created at 09:00 and promoted at 09:45 gives 45.
        final long minutesInOverflowQueue = ((now.getTime() - job.getCreatedAt().getTime()) / (60 * 1000));

        Instrumentation.sample("service.backgroundJob.overflowQueueMinutes." + job.getJobTypeStr(), minutesInOverflowQueue);
        return true;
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

        // The enabled check uses the queue type stored on the job.
        BackgroundJobQueueType queueType = BackgroundJobQueueType.getFromId(job.getQueueId());
        if (!m_app.getBool(queueType.getVInstancesEnabledConfig())) {
            return;
        }

        // Get site luid
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId()),
                                           job.getSiteId());

        // The renewed lease runs for the configured lease timeout.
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
            // Asks for one unit held under the job's luid for the timeout.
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
        // Samples three lists of (name, count) rows: pending jobs, primary queue length and
        // overflow queue length.
        s_logger.info("Entered minutely");
        // Log and meter meta info about persistence layer
        instrumentListHelper("service.backgroundJob.pendingJobsSnapshot.",
                             m_backgroundJobDao.countPendingJobs());
        instrumentListHelper("service.backgroundJob.jobQueueLength.",
                             m_backgroundJobDao.getJobQueueLength(false));
        instrumentListHelper("service.backgroundJob.overflowJobQueueLength.",
                             m_backgroundJobDao.getJobQueueLength(true));
    }

    @Override
    public void recordHourlyMetrics() {
        // Custom schedule job metrics
        s_logger.info("Entered hourly");
        // Both hourly lists share one prefix, so a name that appears in both is sampled twice
        // under the same counter.
        instrumentListHelper("service.backgrounder.sssBackgroundJobs.", m_schedulingService.countCustomJobsCreatedToday());
        instrumentListHelper("service.backgrounder.sssBackgroundJobs.",
                             m_schedulingService.countCustomJobsCompletedToday());
    }

    @Override
    public void recordDailyMetrics() {
        // Custom schedule metrics
        instrumentListHelper("service.backgroundJob.customSchedules.",
                             m_schedulingService.countActiveCustomSchedules());
        // Active and orphan custom-schedule counts also share a prefix.
        instrumentListHelper("service.backgroundJob.customSchedules.",
                             m_schedulingService.countOrphanCustomSchedules());
    }

    /**
     * Each row is [counter name, count]. Rows with a null count are logged but not sampled.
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
            // A BigInteger count is converted with longValue; any other type is cast to Long, so
            // other numeric types throw ClassCastException.
            if (row[1] instanceof BigInteger) {
                // the count may come back as a BigInteger depending on the database
                BigInteger val = (BigInteger) row[1];
                counterValue = val.longValue();
            } else {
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
        // Copied into a mutable list so the cancel path can append a project owner if ever asked
        // to.
        ArrayList usersToNotifyList = new ArrayList<Integer>(usersToNotify);
        // jobs of the target carry its name as title, its type as subtitle and its id as second arg
        List<BackgroundJob> incompleteBackgroundJobs = m_backgroundJobDao.findIncompleteJobsWithTitle(
                authUser.getSiteId(), targetName, targetType.name(), jobType).stream()
                .filter(job -> job.getArgs().size() > 1 && Objects.equals(job.getArgs().get(1), targetId))
                .collect(Collectors.toList());
        incompleteBackgroundJobs.forEach(job -> {
            // Each job is cancelled with the caller as canceller, no reason, and no project-owner
            // notice.
            cancelJob(job, authUser.getUserId(), null, usersToNotifyList, false);
            // The domain copy is taken before refresh, so the callback sees the entity as the
            // cancel left it in memory.
            IBackgroundJob incompleteJob = wrapInRemoteObject(job);
            m_backgroundJobDao.refresh(job);
            callback.accept(incompleteJob);
        });

        // The count of jobs matched, including any whose cancel threw and so ended the method
        // early.
        return incompleteBackgroundJobs.size();
    }

    @Override
    public void verifyJobTypeCanBeCancelled(List<String> allowedJobTypesStringList, BackgroundJobType backgroundJobType)
    {
        // Each allowed name gets a ":" prefix before lookup, and names that resolve to no type are
        // dropped.
        Set<BackgroundJobType> allowedJobTypesSet = allowedJobTypesStringList
                .stream()
                .map(type -> BackgroundJobType.fromJobTypeNameString(":" + type))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        if (!allowedJobTypesSet.contains(backgroundJobType)) {
            // Any type outside the resolved set throws, with the generic unexpected-parameter
            // code.
            throw new BackgroundJobTypeCannotBeCancelledException(TableauStatusCode.INVALID_ARGUMENT,
                                                                  CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                                  "Job type cannot be cancelled: ",
                                                                  backgroundJobType);
        }
    }

    /**
     * Collects the queue types whose vInstances flag reads true. A type whose flag cannot be read
     * is left out, and the list is not refreshed after construction.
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
