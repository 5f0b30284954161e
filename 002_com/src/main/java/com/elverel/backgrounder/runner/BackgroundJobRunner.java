/*
 * Claims background jobs from a shared queue one at a time and runs each on the worker registered
 * for its type, on a single-thread executor and under a per-job timeout. executeJobs calls
 * executeNextJob in a loop until the queue is empty, a shutdown is pending, a periodic restart is
 * due or new jobs are paused. Each pass claims a job, sets the logging context, runs it under a
 * cross-site or single-site query handler, and then records its finish, token use, lease end and
 * notifications. Heartbeat, cancel and throttle callers work with the run loop through
 * m_currentWorker, m_jobWasCancelled and a lock on the current job object. The process is ended
 * through stopNativeApi on timeouts, cancellation, idle limits and periodic restarts; job-type
 * filters from configuration, narrowed at run time, decide which jobs are claimed.
 */
package com.elverel.backgrounder.runner;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.IThrowingRunnable;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.backgrounder.BackgrounderInitializedEventListener;
import com.elverel.backgrounder.config.LoggingConstants;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.metrics.ActivityProxyFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJob;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.BackgroundJobHelper;
import com.elverel.domain.backgroundjobs.BackgroundJobNodeRole;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobsFilter;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.BackgrounderErrorCode;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.ThrottledJobException;
import com.elverel.domain.exceptions.WDCNotWhiteListedException;
import com.elverel.domain.exceptions.WhitelistException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.IBackgroundJobService;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.SWIGFunctionCallTracker;
import com.elverel.nativeapi.dll.SWIGFunctionCallTrackerContext;
import com.elverel.nativeapi.exceptions.AsyncTaskCancelException;
import com.elverel.nativeapi.exceptions.ImmutableSessionException;
import com.elverel.nativeapi.exceptions.ResourceGovernorException;
import com.elverel.nativeapi.util.EnforceNativeThreadContextCleanHelper;
import com.elverel.nativeapi.util.LogInfoBuilderBase;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceException;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.stereotype.Component;

@Component
@SuppressFBWarnings(value = "SLF4J_PLACE_HOLDER_MISMATCH")
public class BackgroundJobRunner extends BackgrounderInitializedEventListener {

    /**
     * Config key read as a boolean; when true, the constructor reads the idle limit and empty
     * pulls are counted toward a shutdown.
     */
    private static final String BACKGROUNDER_SHUTDOWN_WHEN_IDLE_ENABLED = "backgrounder.shutdown_when_idle_enabled";
    /**
     * An environment variable, not a config key; parsed as an int, and when it is absent or not a
     * number the limit stays at -1, which never stops the process.
     */
    private static final String BACKGROUNDER_IDLE_PULLING_TIMES_LIMIT = "BACKGROUNDER_IDLE_PULLING_TIMES_LIMIT";
    /**
     * Environment variable; only the exact value "1" turns a service-unavailable failure into a
     * process stop after the job.
     */
    private static final String BACKGROUNDER_EXIT_ON_503 = "BACKGROUNDER_EXIT_ON_503";

    private static Logger s_logger = LoggerFactory.getLogger(BackgroundJobRunner.class);

    static final String BACKGROUNDER_JOB_ERROR = "backgrounder-job-error";

    static final String BACKGROUNDER_JOB_START = "backgrounder-job-start";

    private final IBackgroundJobService m_backgroundJobService;

    private final IWorkerIdentityService m_workerIdentityService;

    private final ISiteService m_siteService;

    private final IAuthorizationService m_authorizationService;


    private final IAppConfig m_app;

    private final WorkerRegistry m_workerRegistry;

    private final IGlobalSettingService m_globalSettingService;

    private final IUserService m_userService;

    private final ISchedulingService m_schedulingService;

    private final ISubscriptionService m_subscriptionService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    private final IProjectService m_projectService;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IFeatureActivationService m_featureActivationService;
    private final IServerLicenseService m_serverLicenseService;

    /**
     * Static, so every instance writes its job start and finish status records through this one
     * logger.
     */
    private static BackgroundJobStatusLogger s_jobLogger = new BackgroundJobStatusLogger();

    /**
     * Set by setShutdownImminent and never cleared; executeJobs checks it before each job, so no
     * job is claimed after a shutdown has been requested.
     */
    private final AtomicBoolean m_exitCalled = new AtomicBoolean(false);

    /**
     * Cleared at the start of each executeNextJob and set by the cancel path. While it is true,
     * the run loop skips its normal completion recording, so the cancel record is not overwritten
     * by a finish record.
     */
    private final AtomicBoolean m_jobWasCancelled = new AtomicBoolean(false);

    /**
     * Stays null when the restart interval is zero or negative, which disables the periodic
     * restart check in executeJobs.
     */
    private DateTime m_restartAt;

    /**
     * Volatile because heartbeat, cancel and throttle callers read it while executeNextJob sets
     * and clears it; null means no job is running.
     */
    private volatile AbstractWorker m_currentWorker;

    /**
     * Null means the claim query gets no job-type filter. Otherwise the filter either includes or
     * excludes type names, and recordAndExit can replace it with a narrower one while the process
     * runs.
     */
    private JobsFilter m_jobTypesFilter;


    private ActivityTracer m_activityTracer;

    /**
     * Holds a single thread, so at most one job body runs at a time; submitting to it lets
     * executeNextJob wait with a timeout instead of running the job inline.
     */
    private final ExecutorService m_executor;

    /**
     * A suffix such as " is starting", " is alive" or " is busy 42" (while job 42 runs); written
     * by the run loop and returned by getBackgrounderStatus.
     */
    private String m_backgrounderStatus;

    /**
     * Final, and assigned inside the constructor's if condition.
     */
    private final boolean m_backgrounderShutdownWhenIdleEnabled;

    /**
     * Counts consecutive empty pulls. It stays null when the idle shutdown is disabled, and every
     * non-empty pull resets it to 0.
     */
    private Integer m_idlePullingTimesCount;

    private Integer m_idlePullingTimesLimit;

    /**
     * Stores the services, then derives the runtime state from config: executor, restart time,
     * tracing, job-type filter and idle limit. initJobTypeFiltersIfAny can throw from here when an
     * inclusion list names only types that have no worker.
     */
    @Autowired
    public BackgroundJobRunner(
            IBackgroundJobService backgroundJobService,
            WorkerRegistry workerRegistry,
            IAppConfig app,
            IGlobalSettingService globalSettingService,
            IWorkerIdentityService workerIdentityService,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            IUserService userService,
            ISchedulingService schedulingService,
            ISubscriptionService subscriptionService,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            IFlowService flowService,
            IProjectService projectService,
            ICrossSiteQueryHandler crossSiteQueryHandler,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IFeatureActivationService featureActivationService,
            SiteContextDecorator siteContextDecorator,
            IServerLicenseService serverLicenseService) {
        m_backgroundJobService = backgroundJobService;
        m_app = app;
        m_workerRegistry = workerRegistry;
        m_globalSettingService = globalSettingService;
        m_workerIdentityService = workerIdentityService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_schedulingService = schedulingService;
        m_subscriptionService = subscriptionService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_projectService = projectService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_featureActivationService = featureActivationService;
        m_serverLicenseService = serverLicenseService;
        m_backgrounderStatus = "";
        // A one-thread pool wrapped by the site isolation executor, which takes the site context
        // decorator, so tasks submitted to it run through that decorator.
        m_executor = new SiteIsolationExecutor(siteContextDecorator, Executors.newFixedThreadPool(1));

        // Zero or a negative value leaves m_restartAt null and turns off periodic restarts.
        int restartIntervalInMinutes = m_app.getInt("backgrounder.restart_interval_in_minutes");
        if (restartIntervalInMinutes > 0) {
            // Adds 0 to 9 random minutes: an interval of 60 gives a restart time between 60 and 69
            // minutes after construction.
            m_restartAt = new DateTime().plusMinutes(restartIntervalInMinutes + new Random().nextInt(10));
        }

        boolean enableArt = m_app.getBool("backgrounder.enable_art");
        boolean logArtJava = m_app.getBool("backgrounder.log_art_java");
        // Both branches set activity logging from the same flag; only the enabled branch installs
        // a proxy factory, while the other sets the flag that disables Java-side tracing.
        if (enableArt) {
            ActivityTracer.configure(new ActivityTracer.Configuration() {
                {
                    activityProxyFactory = new ActivityProxyFactory();
                    logActivities = logArtJava;
                }
            });
        } else {
            ActivityTracer.configure(new ActivityTracer.Configuration() {
                {
                    logActivities = logArtJava;
                    disableArtJava = true;
                }
            });
        }
        // Taken after configure, so the instance reflects the configuration chosen above.
        m_activityTracer = ActivityTracer.instance();

        // Must run after m_app and m_workerRegistry are assigned, because it reads config and
        // looks up workers.
        initJobTypeFiltersIfAny();

        // The assignment inside the condition sets the final field and tests it in one step; when
        // it is false the idle count and limit stay null.
        if ((m_backgrounderShutdownWhenIdleEnabled = m_app.getBool(BACKGROUNDER_SHUTDOWN_WHEN_IDLE_ENABLED))) {
            m_idlePullingTimesCount = 0;
            // Set it to -1 as default, so by default the counting is infinite.
            m_idlePullingTimesLimit = -1;
            try {
                // System.getenv returns null when the variable is unset, and
                // Integer.parseInt(null) throws NumberFormatException, which the catch below logs.
                m_idlePullingTimesLimit = Integer.parseInt(System.getenv(BACKGROUNDER_IDLE_PULLING_TIMES_LIMIT));
                s_logger.debug("Successfully parsed: " + BACKGROUNDER_IDLE_PULLING_TIMES_LIMIT + " : " + m_idlePullingTimesLimit + " from environment variables.");
            } catch (NullPointerException | SecurityException | NumberFormatException e) {
                s_logger.error("Failed to parse: " + BACKGROUNDER_IDLE_PULLING_TIMES_LIMIT + " from environment variables. " + e.getLocalizedMessage());
            } catch (Exception e) {
                s_logger.error("Unknown exception while parsing: " + BACKGROUNDER_IDLE_PULLING_TIMES_LIMIT + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Runs claimed jobs back to back until one of the exit conditions below holds. It is a no-op
     * before initialization, and returns early while new background jobs are paused by the global
     * setting.
     */
    @Instrumented("jobRunner.executeJobs")
    public void executeJobs() {
        // if we are Initializing, then don't process anything...
        if (!getBackgrounderHasInitialized()) {
            s_logger.info("Application is not initialized yet, skipping execution of jobs");
            m_backgrounderStatus = " is starting";
            return;
        }

        // Set once before the loop; executeNextJob overwrites it per job and sets it back when the
        // job ends.
        m_backgrounderStatus = " is alive";

        // execute everything in the queue
        boolean runAgain = true;
        // runAgain turns false when executeNextJob reports an empty queue or a job that asked for
        // a shutdown.
        while (runAgain) {
            if (m_exitCalled.get()) {
                s_logger.info("background job processing stopped anticipating shutdown.");
                break;
            }

            // stopNativeApi also sets m_exitCalled, so even if termination takes time, no further
            // job is claimed.
            if (m_restartAt != null && m_restartAt.isBeforeNow()) {
                s_logger.info("periodic shutdown");
                stopNativeApi();
                break; // if exit is successful for some reason, we still need to escape this loop...
            }

            // Paused processing returns without claiming, and the status still reads " is alive".
            if (m_globalSettingService.isSettingLaterThanNow(GlobalSetting.Setting.NO_NEW_BACKGROUND_JOBS_BEFORE)) {
                s_logger.info("Background processing is paused, skip executing any new jobs.");
                m_backgrounderStatus = " is alive";
                return;
            }

            try {
                // If executeNextJob throws, runAgain keeps its previous value of true, so the
                // exception is logged and the loop tries the next job.
                runAgain = executeNextJob();
            } catch (Exception e) {
                s_logger.error("Unknown exception thrown: " + e.getLocalizedMessage(), e);
            }

            // Clean up the logging context after running each job.
            resetLoggingContext();
        }
    }

    @VisibleForTesting
    static class LogInfoBuilder extends LogInfoBuilderBase<LogInfoBuilder> {

        public LogInfoBuilder(String activityName) {
            super(activityName);
        }
    }

    /**
     * Builds the structured log entry for job start and job error from the job's id, type, request
     * id and args; callers add the timeout or exception before build.
     */
    @VisibleForTesting
    LogInfoBuilder buildLogInfoForJob(String activityName, IBackgroundJob job, ISite site) {
        LogInfoBuilder builder = new LogInfoBuilder(activityName)
                .add("job_id", job.getId())
                .add("job_type", job.getJobType().toString())
                .add("request_id", job.getLuidUUID().toString())
                // This isn't nearly as important as the other parameters here, so the "null" will do - but if it is not null it is useful
                .add("args", job.getArgs() == null ? "null" : job.getArgs().toString());
        // Add the service process user of the job's site, if the job has one.
        if (site != null) {
            // Only a resolved site adds its service process user, built from the site's id, luid,
            // name and URL namespace; site-less and orphaned jobs omit it.
            builder.add(m_authorizationService.getAuthenticatedServiceProcessUser(site.getId(), site.getLuid(), site.getName(), site.getUrlNamespace()));
        }
        return builder;
    }

    /**
     * Executes the next job off of the queue
     */
    @Instrumented("jobRunner.executeNextJob")
    protected boolean executeNextJob() {
        // True tells executeJobs to claim again. False, returned for an empty queue or set after a
        // timeout or a requested shutdown, ends the loop.
        boolean shouldRunAgainAfterThisJob = true;
        // Captured before the claim, so the start status record includes the time spent claiming.
        long getNextPendingJobStartInMs = System.currentTimeMillis();

        // Cleared before claiming, so a cancel recorded for the previous job cannot make this job
        // skip its completion path.
        m_jobWasCancelled.set(false);

        IBackgroundJob job;

        try {
            job = getNextPendingJob();
        } catch (ObjectOptimisticLockingFailureException optimisticLockException) {
            // retry to get the next pending job immediately
            s_logger.debug(
                    "Exception thrown, let's retry to get next pending job immediately " + optimisticLockException.getLocalizedMessage());
            // Returning true makes executeJobs retry the claim at once instead of ending the loop.
            return shouldRunAgainAfterThisJob;
        } catch (PersistenceException persistenceException) {
            // OptimisticLockException extends PersistenceException, so a claim conflict rethrown
            // by getNextPendingJob in that form is also retried here.
            s_logger.debug("Exception thrown, let's retry to get next pending job immediately " + persistenceException.getLocalizedMessage());
            return shouldRunAgainAfterThisJob;
        } catch (DataIntegrityViolationException dataIntegrityViolationException) {
            s_logger.debug("Exception thrown, let's retry to get next pending job immediately " + dataIntegrityViolationException.getLocalizedMessage());
            return shouldRunAgainAfterThisJob;
        }

        // If the job was null, that means that dequer couldn't get a new job -- which means the queue is empty...
        if (job == null) {
            // if enabled, count empty pulled times and shutdown the backgrounder process if the count exceeded the number configured by user.
            shutdownWhenIdleTimesLimitExceeded();
            // if the queue is empty, then set this to false so we break from the main loop.
            return false;
        } else {
            s_logger.debug("Non-empty pull, resetting current idle pulling times count: " + m_idlePullingTimesCount);
            // Any non-empty pull resets the count, so only consecutive empty pulls reach the
            // limit: with a limit of 3, the pulls empty, empty, job, empty leave the count at 1.
            m_idlePullingTimesCount = 0;
        }

        m_backgrounderStatus = " is busy " + job.getId();
        // Fills the MDC on this loop thread; JobScope fills it again on the executor thread, since
        // MDC values are kept per thread.
        initLoggingContext(job);

        // what time the job has been queued at
        Date queuedDate = job.getPromotedAt() != null ? job.getPromotedAt() : job.getCreatedAt();
        // The queued time is promotedAt when the job was promoted, and createdAt otherwise.
        s_jobLogger.logBackgroundJobStatus(job, BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobStarted, getNextPendingJobStartInMs,
                                           queuedDate);
        // Taken after the start record; the finish record in the finally block measures processing
        // from this point.
        long jobProcessingStartInMs = System.currentTimeMillis();
        Date jobProcessingStartDate = new Date();

        BackgroundJobType jobType = job.getJobType();

        // get the worker for the job type.
        m_currentWorker = m_workerRegistry.getWorker(jobType);
        // With no worker for the type, recordAndExit either narrows the filter and puts the job
        // back to pending, or fails it. It can throw when an inclusion list runs out, and that
        // exception reaches the catch in executeJobs.
        if (m_currentWorker == null) {
            recordAndExit(job);
            m_backgrounderStatus = " is alive";
            return true;
        }

        // Starts as ERROR, and only a normal return from the executor replaces it, so every
        // exception path keeps ERROR.
        IBackgroundJob.FinishCode finishCode = IBackgroundJob.FinishCode.ERROR;

        // From here on getCurrentJob, the heartbeat and the cancel path all see this job through
        // the worker.
        m_currentWorker.setCurrentJob(job);

        // We should never run job with no args. If job's args failed to be parsed, mark it as an error, and log.
        ISite site = getJobSite(job);
        // failJobIfInvalidArgs has already recorded the failure and sent the failure notification,
        // so this only restores the status and moves on.
        if (failJobIfInvalidArgs(job, site)) {
            m_backgrounderStatus = " is alive";
            return true;
        }

        // Integer.MAX_VALUE is logged as "no timeout", and the same value bounds the future wait
        // below.
        int jobTimeoutInSeconds = m_backgroundJobService.getJobTimeout(job);
        String timeoutlogStr = jobTimeoutInSeconds == Integer.MAX_VALUE ? "no timeout" : String.format("%d", jobTimeoutInSeconds);
        s_logger.info(buildLogInfoForJob(BACKGROUNDER_JOB_START, job, site).add("timeout", timeoutlogStr).build());

        // A cancel that arrives during setup has already recorded the job, so the job is not
        // started.
        if (m_jobWasCancelled.get()) {
            // the job can be cancelled at any time, so while we are busy setting up, its possible that the user
            // cancels the job, if we detect this at the top of this loop, we can simply return.
            m_backgrounderStatus = " is alive";
            return true;
        }

        // catch everything to report them to the error email notification
        boolean exceptionCaught = false;
        // Kept so the finish status record in the finally block can include the exception.
        Exception exceptionThatWasCaught = null;
        try {
            // Throws if the job has to be throttled.
            m_backgroundJobService.throttleIfNecessary(job);

            // Reset the lease timeout when vInstances or on-premise governance is enabled.
            if (m_app.getBool("backgrounder.vInstances_feature_enabled") ||
                m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
                // The lease is reset once before running; checkForJobAndDoHeartbeat repeats the
                // reset while the job runs.
                m_backgroundJobService.resetLeaseTimeout(job);
            }

            // The callable opens a JobScope and runs the worker on the executor thread, under the
            // job's query handler.
            Callable<IBackgroundJob.FinishCode> callable = new ExecuteJobImplCallable(m_currentWorker, site);

            Future<IBackgroundJob.FinishCode> future = m_executor.submit(callable);
            // Blocks for at most the timeout; an exception thrown by the job arrives wrapped in
            // ExecutionException and lands in the general catch below.
            finishCode = future.get(jobTimeoutInSeconds, TimeUnit.SECONDS);

        } catch (TimeoutException | ResourceGovernorException | AsyncTaskCancelException exc) {
            exceptionCaught = true;
            exceptionThatWasCaught = exc;
            s_logger.debug("Job timed out exception:" + exc.getLocalizedMessage());
            s_logger.info("Exiting to forcibly cancel the task, tabsvc will restart us.");
            m_backgroundJobService.recordJobFinish(job.getId(), IBackgroundJob.FinishCode.ERROR, "Job took too long to complete and was canceled.");
            // The executor thread may still be running the timed-out job, so the job is recorded
            // as ERROR here and the finally block stops the process.
            shouldRunAgainAfterThisJob = false;
        } catch (ThrottledApiException e) {
            exceptionCaught = true;
            exceptionThatWasCaught = e;
            s_logger.info("Job[id={}] was throttled. Skipping and going to next job", job.getId());

            Date now = new Date();
            // Stored as finished with ERROR and progress 100. The local finishCode also stays
            // ERROR, so the finally block still sends the failure notification.
            IBackgroundJob jobThrottled = new BackgroundJob.BackgroundJobBuilder(job)
                    .setFinishCode(IBackgroundJob.FinishCode.ERROR).setProgress(100).setUpdatedAt(now).setCompletedAt(now)
                    .addNote("Job throttled. " + e.getLocalizedMessage())
                    .build();
            // The worker gets the persisted copy, so the finally block locks and reads the saved
            // state.
            m_currentWorker.setCurrentJob(m_backgroundJobService.updateJob(jobThrottled));
        } catch (ThrottledJobException e) {
            exceptionCaught = true;
            exceptionThatWasCaught = e;
            s_logger.info("Job[id={}] was throttled. Skipping and going to next job. {}", job.getId(), e.getLocalizedMessage());

            Date now = new Date();
            // Stored as CANCEL with progress 100. The local finishCode stays ERROR, so the
            // throttle email below is followed by the failure notification in the finally block.
            IBackgroundJob jobThrottled = new BackgroundJob.BackgroundJobBuilder(job)
                    .setFinishCode(IBackgroundJob.FinishCode.CANCEL).setProgress(100).setUpdatedAt(now).setCompletedAt(now)
                    .addNote("No more non-interactive quota remaining for your site.")
                    .build();
            m_currentWorker.setCurrentJob(m_backgroundJobService.updateJob(jobThrottled));


            // Emails the creator, plus site admins when the site setting asks for it; failures are
            // logged inside notifyThrottled.
            notifyThrottled(site);
        } catch (Exception exc) {
            exceptionCaught = true;
            exceptionThatWasCaught = exc;

            // For an ExecutionException the message is the cause's toString, "<class name>:
            // <text>".
            String msg = exc.getMessage();
            Throwable cause = exc.getCause();
            if (cause instanceof WhitelistException || cause instanceof WDCNotWhiteListedException) {
                // Dropping the class prefix for these two cause types turns
                // "pkg.WhitelistException: text" into "text" for the recorded note.
                msg = msg.replace(cause.getClass().getCanonicalName() + ": ", "");
            }

            // Matches only when the runtime exception wraps a service-unavailable exception and
            // the environment variable is exactly "1"; the finally block then stops the process.
            if (cause instanceof TableauRuntimeException
                && cause.getCause() instanceof ServiceUnavailableException
                && "1".equals(System.getenv(BACKGROUNDER_EXIT_ON_503))) {
                s_logger.warn("TFSID 1280411: Backgrounder will shut down due to ServiceUnavailableException", exc);
                shouldRunAgainAfterThisJob = false;
            }

            if (msg == null || msg.isEmpty()) {
                // Fallback, so the recorded finish note is never null or empty.
                msg = "Internal Server error";
            }

            s_logger.error(buildLogInfoForJob(BACKGROUNDER_JOB_ERROR, job, site).add(exc).build(), exc);
            // a job the cancel path recorded as cancelled stays so: its process is ending, which can end the wait above
            if (!m_jobWasCancelled.get()) {
                // Recorded here, and exceptionCaught keeps the finally block from recording the
                // finish a second time.
                m_backgroundJobService.recordJobFinish(job.getId(), IBackgroundJob.FinishCode.ERROR, msg);
            }
        } finally {
            // This may not be the object claimed at first, because the throttle paths and the
            // worker itself can replace the worker's current job.
            IBackgroundJob jobAfterExecution = getCurrentJob();

            // The cancel path locks the job object it reads from getCurrentJob, so completion and
            // cancellation do not interleave on it; the flag decides which path records the
            // outcome.
            synchronized (jobAfterExecution) {
                // if m_jobWasCancelled is true, then we don't want to go through the normal completion path, which
                // would update the job and emit events.   In the future if we need to add finalization code, make sure
                // to take cancelled jobs into account.
                if (!m_jobWasCancelled.get()) {
                    // Completion log, token consumption, lease end and finish record all happen
                    // only for jobs that were not cancelled.
                    logJobCompletionStatus(jobAfterExecution, finishCode);
                    // Consume some TokenBuckets after execution as we know the elapsedTime.
                    m_backgroundJobService.consumeTimeTokens(jobAfterExecution);
                    m_backgroundJobService.terminateLease(jobAfterExecution.getId());

                    if (!exceptionCaught) {
                        // Only the no-exception path records here, using the notes the worker left
                        // on its copy of the job.
                        m_backgroundJobService.recordJobFinish(job.getId(), finishCode, jobAfterExecution.getNotes());
                    }
                    // The finish status record is written for both normal and exception outcomes,
                    // and carries the caught exception when there is one.
                    s_jobLogger.logBackgroundJobStatus(jobAfterExecution, BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobFinished, jobProcessingStartInMs, jobProcessingStartDate, exceptionThatWasCaught);
                }

                // The local finishCode here is only ever SUCCESS or ERROR, so exactly one
                // notification is sent, cancelled jobs included.
                if (finishCode == IBackgroundJob.FinishCode.SUCCESS) {
                    onExecutionSuccess(site);
                } else if (finishCode == IBackgroundJob.FinishCode.ERROR) {
                    onExecutionFailure(site);
                }
            }
            // Cleared so the heartbeat, cancel and throttle callers see no running job once this
            // returns.
            m_currentWorker = null;
            m_backgrounderStatus = " is alive";

            // stop the process if this job requested a shutdown
            if (shouldRunAgainAfterThisJob == false) {
                // Reached after a timeout or an exit-on-503 failure, and also sets m_exitCalled,
                // so executeJobs stops claiming.
                stopNativeApi();
            }
        }

        return shouldRunAgainAfterThisJob;
    }

    /**
     * If an idle pull limit is set (non-negative), count the empty pulls and shutdown if over the limit;
     */
    protected void shutdownWhenIdleTimesLimitExceeded() {
        // Example: with a limit of 3, the fourth consecutive empty pull calls stopNativeApi; a
        // limit of 0 stops on the first empty pull, and -1 keeps pulling.
        if (m_backgrounderShutdownWhenIdleEnabled) {
            m_idlePullingTimesCount++;
            s_logger.debug("Empty pull, current idle pulling times count: " + m_idlePullingTimesCount);
            if (m_idlePullingTimesLimit >= 0 && m_idlePullingTimesCount > m_idlePullingTimesLimit) {
                s_logger.debug("Backgrounder exceeded configured idle pulling times limit, attempting to shut down.");
                stopNativeApi();
            } // otherwise, continue pulling jobs, for example, if limit is -1.
        }
    }

    /**
     * @param job the job to possibly fail
     * @return true if the job was failed and we should continue, false if we should process job normally
     */
    boolean failJobIfInvalidArgs(IBackgroundJob job, ISite site) {
        // The marker counts only when the args list holds exactly one element, that element is a
        // String, and it contains the marker text.
        List<Object> args = job.getArgs();
        if (args != null && args.size() == 1 && args.get(0) instanceof String && ((String) args.get(0)).contains("Failed to get args due to a YAMLException")) {
            // "Failed to get args due to a YAMLException" means the JobModel's getArgs() had an error parsing -- this
            // implies that there was an invalid character in the args string.
            // Marking the job as finished with an error ensures we won't retry the job forever.
            s_logger.error("Skipping job: Failed to parse args due to a YAMLException for job[id={}]", job.getId());
            String msg = "Skipped: Invalid character(s) in args";
            // Recorded as finished with ERROR, so the job is not claimed and parsed again.
            m_backgroundJobService.recordJobFinish(job.getId(), IBackgroundJob.FinishCode.ERROR, msg);
            // The worker already holds this job, so the failure notification uses its args and
            // site scope.
            onExecutionFailure(site);
            return true;
        }

        return false;
    }

    /**
     * @return retrieve the status of what the backgrounder is currently doing.
     */
    public String getBackgrounderStatus() {
        return m_backgrounderStatus;
    }

    /**
     * Always returns true; callers use it only for its effect on the filter and the job.
     */
    private boolean recordAndExit(IBackgroundJob job) {
        s_logger.error("Unable to find worker for job with type: " + job.getJobTypeStr());
        JobsFilter newJobsFilter = addJobTypeToFilterList(job.getJobTypeStr());
        // Identity comparison: an inclusion list that would become empty throws instead of
        // returning, so a different object here means the filter really changed.
        if (newJobsFilter == m_jobTypesFilter) {
            // addJobTypeToFilterList returns the same filter, if we cannot add the searched string to the filter.
            // This will happen if we have "classes" configured to be searched for jobs to process and some
            // jobtypes are sub-strings of other jobtypes. If we cannot add a search string as a filter, lets just mark
            // as failed to get out of the loop.
            String notes =
                    "Worker not found for the job. The job type appears to be a substring of known job type that the " +
                            "backgrounder is specifically configured to process hence blocking the job from selection " +
                            "was not possible. Marking as failed.";
            s_logger.error("Marking job[{}] as failed.{}", job.getId(), notes);
            m_backgroundJobService.recordJobFinish(job.getId(), IBackgroundJob.FinishCode.ERROR, notes);
        } else {
            // Installed before the job is put back to pending, so the next claim from this process
            // already skips this type.
            m_jobTypesFilter = newJobsFilter;
            // Puts the job back to pending with no start time, so a process that has a worker for
            // the type can claim it.
            unRecordJobStart(job);
        }
        return true;
    }

    /**
     * Only performs the heartbeat when the job has not been updated in a reasonable amount of time
     *
     * @param interval the number of seconds in which we expect a heartbeat or a job timeout.
     */
    public void checkForJobAndDoHeartbeat(int interval) {

        // Called apart from the run loop; a null job means nothing to keep alive.
        IBackgroundJob currentJob = getCurrentJob();
        if (currentJob == null) {
            return;
        }

        // Integer division: an interval of 60 gives 30 seconds, so a job last updated 45 seconds
        // ago gets a heartbeat and one updated 10 seconds ago does not.
        int minStaleness = interval / 2; // seconds

        // If the job is running, update the heartbeat so that the worker lease query won't kill this job.
        Instant cutoff = Instant.now().minusSeconds(minStaleness);
        if (currentJob.getUpdatedAt().toInstant().isBefore(cutoff)) {
            m_backgroundJobService.updateHeartbeat(currentJob.getId());
        }

        // Reset lease timeout when vInstances or on-premise governance is being used.
        if (m_app.getBool("backgrounder.vInstances_feature_enabled") ||
            m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
            // Resets the lease on every call, unlike the heartbeat, whenever the same condition as
            // in executeNextJob holds.
            m_backgroundJobService.resetLeaseTimeout(currentJob);
        }
    }

    /**
     * Polls the cancel table for the running job and, when a request exists, runs the cancel under
     * the job's query handler so its lookups get the matching cross-site or site scope. Failures,
     * including a site-scoped job with no site, are logged and not thrown.
     */
    public void checkForCancelRequestAndCancel() {
        if (!m_app.getBool("backgrounder.job_cancellation_enabled")) {
            s_logger.error("Cancellation is not enabled.");
            return;
        }

        IBackgroundJob currentJob = getCurrentJob();
        if (currentJob == null) {
            return;
        }

        BackgroundJobCancelEntity cancelJob = m_backgroundJobService.findCancelJobByBackgroundJobId(currentJob.getId());
        if (cancelJob == null) {
            return;
        }

        ISite site = null;
        // The site is looked up only when the job has a site id; cross-site jobs need none.
        if (currentJob.getSiteId() != null) {
            site = getJobSite(currentJob);
        }

        String msg = String.format("Currently running job[id=%s] marked for cancel in cancel jobs table: " +
                                           "Attempting to cancel.", currentJob.getId());
        s_logger.info(msg);

        try {
            executeWithQueryHandler(currentJob,
                    site,
                    () -> recordCurrentJobAsCancelledAndTerminateSelf(cancelJob));
        } catch (Exception e) {
            s_logger.error(
                    String.format("Exception trying to record cancel for job[id=%s]:%s", currentJob.getId(), e.getMessage()));
        }
    }

    /**
     * Marks the running job cancelled, lets the worker undo its state, records the cancel, emails
     * the users listed on the cancel request, then ends the process. The flag is set first, under
     * the job's lock, so the run loop's finally block skips its completion path.
     */
    public void recordCurrentJobAsCancelledAndTerminateSelf(BackgroundJobCancelEntity cancelJob) {
        if (!m_app.getBool("backgrounder.job_cancellation_enabled")) {
            s_logger.error("Cancellation is not enabled.");
            return;
        }

        // If the job was already canceled, no need to do it again.
        if (m_jobWasCancelled.get()) {
            // Makes repeat calls for the same job return at once.
            return;
        }

        IBackgroundJob localJobState = getCurrentJob();
        // Make sure that there is a job being run...
        if (localJobState == null) {
            return;
        }

        // synchronize so we don't have a data race with the exectuteNextJob thread.
        synchronized (localJobState) {
            // We mark the job as cancelled first so the job runner skips its normal completion path.
            m_jobWasCancelled.set(true);

            // Reads the persisted job; returning here leaves the flag set, so the run loop still
            // skips its completion path.
            IBackgroundJob currentJobState = m_backgroundJobService.findById(localJobState.getId());
            if (currentJobState == null) {
                return;
            }
            // Cancel out local job processing state
            try {
                // The worker's cancel hook; a failure is logged and the cancel continues.
                m_currentWorker.executeOnCancel();
            } catch (Exception e) {
                s_logger.error("Exception thrown while trying to cancel job: " + currentJobState.getJobType(), e);
            }

            Integer cancellingUserId = cancelJob.getUserId();
            // A site-less job uses the global service process user, and a site job uses that
            // site's one.
            IAuthenticatedUser serviceUser = currentJobState.getSiteId() == null ? m_authorizationService.getAuthenticatedServiceProcessUser()
                    : m_authorizationService.getAuthenticatedServiceProcessUser(currentJobState.getSiteId());
            ISystemUser cancellingSystemUser = null;
            try {
                // If the cancelling user is not visible, cancellingSystemUser stays null and the
                // notifications name no canceller.
                IUser cancellingUser = m_userService.getUserForId(serviceUser, cancellingUserId);
                cancellingSystemUser = cancellingUser.getSystemUser();
            } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
                s_logger.error("Failed to get the user for user[id={}]", cancellingUserId);
            }
            try {
                if (cancellingSystemUser == null) {
                    s_logger.warn(
                            "Cancel job[cancel id={}] for background job[job id={}] failed to get the system user for " +
                                    "user[id={}]",
                            cancelJob.getId(),
                            cancelJob.getBackgroundJobId(),
                            cancellingUserId);
                }

                // A concurrent update of the job shows up as an optimistic-lock exception and is
                // logged at debug level only; the process is still ended below.
                IBackgroundJob job = m_backgroundJobService.recordJobCancel(currentJobState, cancellingUserId);
                logJobCompletionStatus(job, job.getFinishCode());
            } catch (ObjectOptimisticLockingFailureException | OptimisticLockException e) {
                String msg = String.format(
                        "Could not mark the job[id=%s] as 'cancel': job was concurrently updated out of proc.",
                        currentJobState.getId());
                s_logger.debug(msg, e);
            } catch (Exception e) {
                String msg = String.format("Could not mark the job[id=%s] as 'cancel': unexpected exception.",
                                           currentJobState.getId());
                s_logger.debug(msg, e);

            }

            try {
                // Notifications depend on their own config flag; the cancel record above is
                // written either way.
                if (!m_app.getBool("backgrounder.notifications_enabled")) {
                    s_logger.debug(
                            String.format("Email notifications disabled for job[id=%s] cancellations.", currentJobState.getId()));
                } else {
                    // When the job has no task, task is null and the schedule name comes from that
                    // null task.
                    ITask task = BackgroundJobHelper.getTaskForJob(currentJobState, serviceUser, m_schedulingService).orElse(null);
                    String scheduleName = BackgroundJobHelper.getScheduleName(serviceUser, task, m_schedulingService);

                    String cancellationReason = cancelJob.getCancellationReason();
                    // The users to notify are stored as one string and converted to ids here.
                    List<Integer> userIds =
                            BackgroundJobCancelEntity.usersToNotifyStringToIntegerArray(cancelJob.getUsersToNotify());

                    Collection<IUser> userMap = m_userService.getUsersForIdsMap(serviceUser, userIds).values();

                    // Copied into an effectively final local so the lambda can use it.
                    ISystemUser finalCancellingSystemUser = cancellingSystemUser;
                    // Null map values are skipped, and a failure for one user is logged without
                    // stopping the others.
                    userMap.stream()
                            .filter(Objects::nonNull)
                            .map(IUser::getSystemUser)
                            .forEach(systemUser -> {
                                try {
                                    m_currentWorker.sendNotificationOnCancel(systemUser.getSystemUserId(),
                                                                             finalCancellingSystemUser == null ? null : finalCancellingSystemUser.getSystemUserId(),
                                                                             cancellationReason, scheduleName, task);
                                } catch (Exception e1) {
                                    String error = String.format(
                                            "Failed to send cancel notification for system user[id=%s,email=%s] for " +
                                                    "job[id=%d]",
                                            systemUser.getSystemUserId(), systemUser.getEmail(),
                                            currentJobState.getId());
                                    s_logger.error(error, e1);
                                }
                            });
                }
            } catch (Exception e) {
                s_logger.error("Failed to send job cancelled notification for job {}", currentJobState.getId());
            }

            // Called while still holding the job lock; the run loop's finally block blocks on the
            // same lock and then finds the flag set.
            stopNativeApi();
        }
    }

    /**
     * Sends the throttle email for the running job under its query handler; a missing job or any
     * failure is only logged.
     */
    public void notifyThrottled(ISite site) {
        IBackgroundJob currentJob = getCurrentJob();
        if (currentJob == null) {
            s_logger.error(String.format("Failed to send throttle notification for job[id=%d]. Failed to get the job", getCurrentJobId()));
            return;
        }
        try {
            executeWithQueryHandler(currentJob, site, () -> notifyThrottledRequireSiteContext(currentJob, site));
        } catch (Exception e) {
            s_logger.error(String.format("Failed to send throttle notification for job[id=%d]", getCurrentJobId()));
        }
    }

    /**
     * Gathers the content, project and schedule names for the job's task, then emails the creator
     * and, when the site asks for it, every site admin.
     */
    private void notifyThrottledRequireSiteContext(IBackgroundJob currentJob, ISite site) throws Exception {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(currentJob.getSiteId());
        Optional<ITask> taskOption = BackgroundJobHelper.getTaskForJob(currentJob, serviceUser, m_schedulingService);
        // Empty when the job has no task or the task's target cannot be resolved; content name and
        // project name are then null.
        Optional<IContentItem> contentOption = getTargetContentObjectFromTask(serviceUser, taskOption);
        String contentName = contentOption.map(IContentItem::getName).orElse(null);

        String projectName =
                contentOption.map(content -> m_projectService.getParentProjectForContentItem(serviceUser, content).getName()).orElse(null);

        // Null when there is no task; otherwise the task's schedule is looked up and its name
        // taken.
        String scheduleName =
                taskOption.map(task -> m_schedulingService.getSchedule(serviceUser, task.getScheduleId()))
                        .map(ISchedule::getName)
                        .orElse(null);

        Integer creatorUserId = getCurrentJob().getCreatorId();
        // A set, so a creator who is also a site admin gets one email: creator 5 and admins {5, 9}
        // give {5, 9}.
        Set<SystemUserId> usersToReceiveEmail = new HashSet<>();

        IUser creatorUser = m_userService.getUserForId(serviceUser, creatorUserId);
        SystemUserId creatorSystemUserId = creatorUser.getSystemUser().getSystemUserId();
        usersToReceiveEmail.add(creatorSystemUserId);

        // Check and see if they have opted to have notifications sent to all site administrators
        if (site.getSiteSettings().isNotifySiteAdminsOnThrottleEnabled()) {
            // Site admins are added only when the site's throttle setting is on.
            usersToReceiveEmail.addAll(
                    m_userService.getSiteAdmins(serviceUser, site.getId()).stream()
                            .map(user -> user.getSystemUser().getSystemUserId())
                            .collect(Collectors.toSet()));
        }

        m_currentWorker.sendNotificationOnThrottle(creatorSystemUserId, usersToReceiveEmail, contentName, projectName, scheduleName);
    }

    public IBackgroundJob getCurrentJob() {
        // Reads the volatile field once, so the null check and the call use the same worker even
        // if the run loop clears it in between.
        AbstractWorker currentWorker = m_currentWorker;
        if (currentWorker == null) {
            return null;
        }
        return currentWorker.getCurrentJob();
    }

    /**
     * Sets progress to -1, start time to null and the backgrounder id to this process's name with
     * instance id, then saves the job.
     */
    void unRecordJobStart(IBackgroundJob job) {

        // Put the job back to pending: reset progress and startedAt.
        IBackgroundJob backToInPending = new BackgroundJob.BackgroundJobBuilder(job)
                .setProgress(-1)
                .setStartedAt(null)
                .setBackgrounderId(m_workerIdentityService.getProcessNameWithInstanceId())
                .build();
        m_backgroundJobService.updateJob(backToInPending);
    }

    /**
     * Example: no filter and type X give exclude [X]; exclude [X] with Y gives [X, Y]; include [X,
     * Y] with Y gives [X]; include [X] with X throws, since nothing would be left to process.
     */
    JobsFilter addJobTypeToFilterList(String jobType) {
        JobsFilter newFilter = null;
        if (m_jobTypesFilter == null) {
            // No filter yet: create an excluding filter for the job type that has no worker.
            newFilter = new JobsFilter(true, jobType);
            s_logger.info("switching on job filtering by exclusion");
        } else if (m_jobTypesFilter.isJobTypeFilterExcluding()) {
            // If the filter is currently excluding jobs add the failed job type to exclusion list.
            newFilter = m_jobTypesFilter.addToFilter(jobType);
            s_logger.info("{} is added to the dynamic exclusion list because no associated worker was found.", jobType);
        } else {
            // If the filter is currently including the job types, remove the failed job type from including list.
            newFilter = m_jobTypesFilter.removeFromFilter(jobType);
            s_logger.info("{} is removed from the dynamic inclusion list because no associated worker was found.", jobType);
            // If inclusion list is empty, throw exception.
            if (newFilter == null) {
                throw new TableauRuntimeException("Backgrounder inclusion list exhausted: nothing to process. Shutting down",
                        new ServerStatusInfo(new TableauErrorCode(295738852)
                                , TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        }
        // newFilter is only null when the throw above already left the method, so this always logs
        // the new list.
        if (newFilter != null) {
            String jobTypesStr = newFilter.getFilterValues().stream().collect(Collectors.joining(","));
            String isExcludingStr = newFilter.isJobTypeFilterExcluding() ? "excluded" : "included";
            s_logger.info("[{}] are now {}.", jobTypesStr, isExcludingStr);
            s_logger.info("Restart the process to revert to original config.");
        }
        return newFilter;
    }

    /**
     * Runs functionToRun with cross-site rights for CrossSite jobs, and for LegacySupportCrossSite
     * jobs while the named feature is active. Every other job needs a site and runs scoped to that
     * site's id and luid; without a site it throws a site-scoped-job error.
     */
    public void executeWithQueryHandler(IBackgroundJob job, ISite site, IThrowingRunnable functionToRun) throws Exception {
        if (job.getJobType().getRowLevelAccess() == BackgroundJobType.RowLevelAccess.CrossSite ||
                (job.getJobType().getRowLevelAccess() == BackgroundJobType.RowLevelAccess.LegacySupportCrossSite &&
        m_featureActivationService.isFeatureActive("BackgrounderAllowLegacyCrossSiteJobs", true))) {
            m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                    "Background jobs require elevated privileges",
                    functionToRun::run);
        } else {
            if (site == null) {
                ServerStatusInfo statusInfo = new ServerStatusInfo(new TableauErrorCode(-352644245), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT);
                String errorMessage = "Job is scoped to a site, but does not have a site id.";
                s_logger.error("Job id {} type {} is a single site job, but doesn't have a valid site object", job.getId(), job.getJobTypeStr());
                throw new TableauServerException(BackgrounderErrorCode.SITE_SCOPED_JOB_NO_SITE_ID, errorMessage, statusInfo);
            }
            // The single-site handler takes a value-returning function, so the runnable is wrapped
            // and returns null.
            m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(site.getId(), site.getLuid(), () -> {
                functionToRun.run(); return null;});
        }
    }

    /**
     * Logs the finish code with total and run seconds, then the job notes. Example: created at
     * t=0, started at t=30 s, finished at t=120 s gives total 120 and run 90.
     */
    private static void logJobCompletionStatus(IBackgroundJob jobAfterExecution, IBackgroundJob.FinishCode finishCode) {
        BackgroundJobType jobType = jobAfterExecution.getJobType();

        DateTime currentDateTime = new DateTime();
        DateTime createdDateTime = new DateTime(jobAfterExecution.getCreatedAt());
        DateTime startedDateTime = new DateTime(jobAfterExecution.getStartedAt());

        // The time between when the job was enqueued and now
        Seconds totalTime = Seconds.secondsBetween(createdDateTime, currentDateTime);
        // The time between when the job started and now
        Seconds runTime = Seconds.secondsBetween(startedDateTime, currentDateTime);

        // total time = queue time + run time...
        s_logger.info(
                String.format("Job finished: %s; name: %s; type %s; id: %s; total time: %d sec; run time: %d sec", finishCode.toString(), jobType.getJobName(), jobType.getJobType(),
                        jobAfterExecution.getId(), totalTime.getSeconds(), runTime.getSeconds()));

        s_logger.info("Notes from finished job [id={}]: {}", jobAfterExecution.getId(), jobAfterExecution.getNotes());
    }

    private void initLoggingContext(IBackgroundJob job) {
        // Throws at once for a null job, before any MDC value is set.
        Preconditions.checkNotNull(job, "job should not be null");

        ISite jobSite = getJobSite(job);

        // siteName is set only when the site resolves; site-less and orphaned jobs leave it out.
        if (jobSite != null) {
            MDC.put("siteName", jobSite.getName());
        }
        MDC.put("jobId", Integer.toString(job.getId(), 10));
        MDC.put("jobType", job.getJobTypeStr());
        MDC.put("serviceName", "backgrounder");
        MDC.put("localRequestId", job.getLuidUUID().toString());
    }

    /**
     * Returns null for a null job, a null or non-positive site id, or a site that no longer
     * exists; the last case is logged as an orphan.
     */
    private ISite getJobSite(IBackgroundJob job) {
        if (job == null) {
            return null;
        }

        Integer siteId = job.getSiteId();
        if (siteId != null && siteId > 0) {
            try {
                // Looked up with the global service process user, since the job's site is not yet
                // known.
                return m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
            } catch (NotFoundException nfe) {
                // site was deleted
                s_logger.error("ORPHAN SITE: " + siteId + " attached to the job " + job.getId());
                return null;
            }
        }
        return null;
    }

    private static void resetLoggingContext() {
        // Removes only the keys listed in LoggingConstants; any other MDC entries stay.
        LoggingConstants.ALL_CONSTANTS.forEach(MDC::remove);
    }

    /**
     * Sends the failure notification for the current job.
     */
    @Instrumented("jobRunner.executionFailure")
    private void onExecutionFailure(ISite site) {
        // Uses the worker's current job for both the query scope and the args; a failure to send
        // is logged and never fails the job.
        try {
            executeWithQueryHandler(m_currentWorker.getCurrentJob(), site,
                                    () -> m_currentWorker.sendNotificationOnFailure(
                                            m_currentWorker.getCurrentJob().getArgs()));
        } catch (Exception e) {
            s_logger.error("Send notification failed", e);
        }
    }

    private void onExecutionSuccess(ISite site) {
        try {
            // Same scope and error handling as onExecutionFailure, but sends the worker's success
            // notification.
            executeWithQueryHandler(m_currentWorker.getCurrentJob(), site,
                                    () -> m_currentWorker.sendNotificationOnSuccess(
                                            m_currentWorker.getCurrentJob().getArgs()));
        } catch (Exception e) {
            s_logger.error("Send notification failed", e);
        }
    }

    /**
     * Claims the next pending job.
     *
     * @return the next pending job, and sets its state to InProgress.
     */
    @Instrumented("jobRunner.getNextJob")
    public IBackgroundJob getNextPendingJob() {

        try {
            // Passes the current filter and this process's identity; the service claims one job
            // and marks it in progress, or returns null when none is left.
            return m_backgroundJobService.findNextPendingJobAndRecordJobInProgress(m_jobTypesFilter,
                                                                                   m_workerIdentityService.getProcessNameWithInstanceId(),
                                                                                   m_workerIdentityService.getWorkerName());
        } catch (ObjectOptimisticLockingFailureException | OptimisticLockException oole) {
            // if we catch this, it means that multiple processes tried to claim the same job
            Instrumentation.meter("jobRunner.executeNextJob.concurrencyExceptionCaught");
            // Metered and rethrown; executeNextJob treats the conflict as a reason to try again at
            // once.
            throw oole;
        } catch (PersistenceException e) {
            s_logger.error("PersistenceException querying for or claiming next job: ", e);
            throw e;
        }
    }

    public Integer getCurrentJobId() {
        IBackgroundJob currentJob = getCurrentJob();
        return currentJob != null ? currentJob.getId() : null;
    }

    public boolean isCurrentJobCancelled() {
        // Stays true after a cancel until the next executeNextJob clears it.
        return m_jobWasCancelled.get();
    }

    /**
     * causes the backgrounder to stop processing any further jobs
     */
    public void setShutdownImminent() {
        // Never reset, so once called the run loop claims no further job in this process.
        m_exitCalled.set(true);
        s_logger.info("Exit called, stopping job runner.");
    }

    /**
     * @return if true, the Job Runner should stop processing any subsequent jobs.
     */
    public boolean isShutdownImminent() {
        return m_exitCalled.get();
    }

    private void stopNativeApi() {

        // Set before termination is requested, so executeJobs stops claiming even if the process
        // keeps running for a while.
        setShutdownImminent();

        // In windows & !graceful this will unilaterally stop the backgrounder process.
        if (Platform.isWindows() && !m_app.getBool("backgrounder.windows_graceful_shutdown")) {
            s_logger.info("Exiting... since this is a windows machine and we are not allowing a graceful shutdown, "
                                  + " unilateral stop.");
            // Taken on Windows unless graceful shutdown is configured.
            NativeApi.ForceTerminateBackgrounder();
        } else {
            s_logger.info("Exiting...attempting graceful stop, then if we haven't exited within 20s, unilateral stop.");

            NativeApi.TerminateSelf();
        }

        // shutdown refuses new tasks but does not interrupt a task already running.
        m_executor.shutdown();
    }

    /**
     * Builds m_jobTypesFilter from the restrict or exclude config, leaving it null when neither or
     * both are set; an inclusion list left empty after unknown types are dropped throws.
     */
    void initJobTypeFiltersIfAny() {
        String restricJobTypesTo = m_app.getString("backgrounder.restrict_job_types_to");
        String excludeJobTypes = m_app.getString("backgrounder.exclude_job_types");

        List<String> listOfJobTypeThisProcess = parseJobTypeFilterConfiguration(restricJobTypesTo, excludeJobTypes);

        if (listOfJobTypeThisProcess.isEmpty()) {
            s_logger.info("job type filtering not configured. Backgrounder process would attempt to process all types of " +
                                  "jobs");
            return;
        }

        // Both-set configs already returned empty above, so a non-empty exclude value here means
        // the exclude list was chosen.
        boolean isExcluding = !(Strings.isNullOrEmpty(excludeJobTypes));
        // Only an inclusion list is checked against the registry; unknown types in an exclusion
        // list stay excluded.
        listOfJobTypeThisProcess = filterOutUnknownJobTypes(isExcluding, listOfJobTypeThisProcess);
        // Thrown from the constructor path, so the runner is never built with an empty inclusion
        // list.
        if (!isExcluding && listOfJobTypeThisProcess.isEmpty()) {
            throw new TableauRuntimeException("Backgrounder inclusion list exhausted: nothing to process. Shutting down.",
                    new ServerStatusInfo(new TableauErrorCode(-115796671),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        m_jobTypesFilter = new JobsFilter(isExcluding, listOfJobTypeThisProcess);
    }

    /**
     * @param isExcluding         true if the filter applied is exclude others
     * @param listOfJobTypeConfig job types read from config
     * @return If the filter isExcluding return the listOfJobTypeConfig, as we don't want to filter the unknown job type out but exclude all of them.
     * Otherwise, only the known job types are return.
     */
    List<String> filterOutUnknownJobTypes(boolean isExcluding, List<String> listOfJobTypeConfig) {
        // Example: include [A, B] where only A has a worker returns [A] and logs B as filtered
        // out.
        if (isExcluding) {
            return listOfJobTypeConfig;
        }
        return listOfJobTypeConfig.stream()
                .filter(jobType -> {
                    // A type counts as known only if the registry returns a worker for it.
                    boolean hasWorker = m_workerRegistry.getWorker(BackgroundJobType.fromJobTypeNameString(jobType)) != null;
                    if (!hasWorker) {
                        s_logger.warn("[{}] filtered out.", jobType);
                    }
                    return hasWorker;
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns the type names from whichever of the two settings is set. It returns an empty list
     * when neither or both are set.
     */
    static List<String> parseJobTypeFilterConfiguration(String restricJobTypesTo, String excludeJobTypes) {
        if ((Strings.isNullOrEmpty(restricJobTypesTo) && Strings.isNullOrEmpty(excludeJobTypes))) {
            s_logger.info("Job type filter for backgrounder is not set.");
            return Collections.emptyList();
        }

        // True only when both settings are non-empty; both are then ignored.
        if (!(Strings.isNullOrEmpty(restricJobTypesTo) || Strings.isNullOrEmpty(excludeJobTypes))) {
            s_logger.error("Job type filter for backgrounder cannot be set both restricts and excludings. Ignoring both settings.");
            return Collections.emptyList();
        }

        String jobTypeString;

        if (!Strings.isNullOrEmpty(restricJobTypesTo)) {
            s_logger.info("Job type filter for backgrounder is set to restrict to " + restricJobTypesTo);
            jobTypeString = restricJobTypesTo;
        } else {
            s_logger.info("Job type filter for backgrounder is set to exclude " + excludeJobTypes);
            jobTypeString = excludeJobTypes;
        }

        // Attempt to expand the configured job string to a node role that is associated
        // with the job types.
        BackgroundJobNodeRole nodeRole = BackgroundJobNodeRole.getFromZKNodeRoleStr(jobTypeString);
        // The whole string is first tried as a node role name, and a match expands to that role's
        // job types.
        if (nodeRole != null) {
            // If so, get the jobs associated with the node role, and expand to that list.
            Set<BackgroundJobType> jobtypes = nodeRole.getJobs();
            s_logger.info("Job type filter: " + jobTypeString + " expands to: " + jobtypes);
            return jobtypes.stream().map(j -> j.getJobType()).collect(Collectors.toList());
        }

        // If not, then attempt to parse the comma-separated job types.
        List<String> result = new LinkedList<>();
        // Example: "A, ,B" splits into "A", " ", "B"; the blank entry is dropped after trimming.
        String[] rawList = jobTypeString.split(",");
        for (String type : rawList) {
            if (type != null) {
                String trimType = type.trim();
                if (!trimType.isEmpty()) {
                    // Known names are converted through the enum to their job type string; unknown
                    // names are kept as written, so an exclude filter still skips them.
                    if (BackgroundJobType.isKnownTypeName(trimType)) {
                        result.add(BackgroundJobType.valueOf(trimType).getJobType());
                    } else {
                        s_logger.error("Unknown job type found in configuration: [{}]. ", trimType);
                        result.add(trimType);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Resolves the content item the task targets: a subscription's workbook, or a data source, a
     * flow (through its run spec) or a workbook. It returns empty for no task, no target id, no
     * target type, an unknown type or a failed subscription lookup.
     */
    protected Optional<IContentItem> getTargetContentObjectFromTask(IAuthenticatedUser callingUser, Optional<ITask> taskOptional) {

        if (!taskOptional.isPresent()) {
            return Optional.empty();
        }
        ITask jobTask = taskOptional.get();

        Integer targetId = jobTask.getTargetId();

        if (targetId == null) {
            return Optional.empty();
        }

        // For a subscription task the target content is the subscribed workbook.
        if (jobTask.getType() == ITask.TaskType.SingleSubscriptionTask) {
            try {
                // Subscription tasks are checked before the target type, and any lookup failure
                // becomes empty instead of an exception.
                return Optional.ofNullable(m_subscriptionService.getTargetWorkbook(callingUser, targetId, jobTask.getSiteId()));
            } catch (Exception e) {
                // The subscription target could not be looked up.
                return Optional.empty();
            }
        }

        if (jobTask.getTargetType() == null) {
            return Optional.empty();
        }

        switch (jobTask.getTargetType()) {
            case Datasource:
                // Unlike the subscription case, failures from these lookups are not caught and
                // reach the caller.
                return Optional.of(m_datasourceService.getDatasource(callingUser, targetId));
            case FlowRunSpec:
                return Optional.of(m_flowService.getFlowRunSpec(callingUser, targetId).getFlow());
            case Workbook:
                return Optional.of(m_workbookService.getWorkbookForTask(callingUser, targetId, jobTask.getSiteId()));
            default:
                String warning = String.format("Attempted to find unknown task target type[type=%s] for task[luid=%s]",
                                               jobTask.getTargetType(), jobTask.getLuid());
                s_logger.warn(warning);
                return Optional.empty();
        }
    }

    /**
     * Inner, not static, so it uses the runner's services, tracer and query handler while running
     * on the executor thread.
     */
    public class ExecuteJobImplCallable implements Callable<IBackgroundJob.FinishCode> {
        private final AbstractWorker m_worker;
        private final ISite m_jobSite;

        public ExecuteJobImplCallable(AbstractWorker worker, ISite jobSite) {
            m_worker = worker;
            m_jobSite = jobSite;
        }

        @Override
        @Instrumented("jobRunner.executeJob")
        public IBackgroundJob.FinishCode call() throws Exception {
            // The scope sets the logging and native context for the job; try-with-resources closes
            // it even when the job throws.
            try (JobScope scope = new JobScope(m_app, m_worker.getCurrentJob())) {
                return executeWithWorker(scope.getJob());
            }
        }

        /**
         * Runs the worker on the job's args under the matching cross-site or single-site scope.
         */
        private void executeJob(IBackgroundJob finalJob) throws Exception {
            executeWithQueryHandler(finalJob, m_jobSite, () ->
                    m_worker.execute(finalJob.getArgs()));
        }

        /**
         * Returns SUCCESS when the worker finishes, and ERROR without running when the site is
         * inactive and the worker declines. Exceptions are passed up after being reported on the
         * tracing activity.
         */
        private IBackgroundJob.FinishCode executeWithWorker(IBackgroundJob job) throws Exception {
            IBackgroundJob.FinishCode finishCode = IBackgroundJob.FinishCode.ERROR;
            IActivity activity = null;

            try {
                // The activity records site, type, request id, job id, priority and args; a null
                // site or null args become empty strings.
                activity = m_activityTracer.getActivityBuilder("background-job-runner.execute-job")
                        .addContextAttributes(
                                "siteName", m_jobSite != null ? m_jobSite.getName() : "",
                                "jobType", job.getJobType().toString(),
                                "localRequestId", job.getLuidUUID().toString()
                        )
                        .addActivityAttributes(
                                "jobId", Integer.toString(job.getId(), 10),
                                "priority", job.getPriority().toString(),
                                "args", job.getArgs() != null ? job.getArgs().toString() : ""
                        ).buildAndStartActivity();

                // Site-less jobs are not checked for suspension.
                if (m_jobSite == null) {
                    executeJob(job);
                    // Re-read after running, because the worker may replace its current job with
                    // an updated copy.
                    job = m_worker.getCurrentJob();
                    finishCode = IBackgroundJob.FinishCode.SUCCESS;
                } else if (m_jobSite.getStatus() != ISite.Status.active && !m_worker.runIfSiteSuspended(job.getArgs())) {
                    job = m_backgroundJobService.updateJob(new BackgroundJob.BackgroundJobBuilder(job).addNote(
                            "Site has been suspended or locked").build());
                } else {
                    executeJob(job);
                    job = m_worker.getCurrentJob();
                    finishCode = IBackgroundJob.FinishCode.SUCCESS;
                }

                // Notes are logged and attached to the activity only when present.
                if (job.getNotes() != null && !job.getNotes().isEmpty()) {
                    s_logger.info(job.getNotes());
                    activity.addActivityAttributes("notes", job.getNotes());
                }
                activity.addActivityAttributes("finishCode", finishCode.toString());

            } catch (Exception e) {
                // ImmutableSessionException is still thrown on but not marked as a failure on the
                // activity.
                if (!(e instanceof ImmutableSessionException)) {
                    if (activity != null) {
                        activity.failException(e);
                    }
                }
                throw e;
            } finally {
                if (activity != null) {
                    // Every started activity is finished, whether the job returned or threw.
                    activity.finish();
                }
            }

            return finishCode;
        }
    }

    /**
     * Sets up per-job context on the executor thread and undoes it in close: logging context,
     * request id for native logging, optional native call tracking and the native thread-context
     * check.
     */
    class JobScope implements AutoCloseable {
        private final boolean m_traceSWIGCalls;
        private final IBackgroundJob m_job;
        private final EnforceNativeThreadContextCleanHelper.LoggingContextInfo m_loggingContextInfo;

        public JobScope(IAppConfig app, IBackgroundJob job) {
            m_job = job;

            // Built from the job's request id, type and id, and passed to both onEntry and onExit.
            m_loggingContextInfo = new EnforceNativeThreadContextCleanHelper.LoggingContextInfo(
                    m_job.getLuidUUID().toString(),
                    m_job.getJobType().toString(),
                    m_job.getId().toString()
            );

            //This makes sure that the LoggingContext is up to date with the correct job info
            resetLoggingContext();

            //Set up the logging context for this job, also for native logging
            initLoggingContext(m_job);
            // Lets native logging carry the job's request id until close clears it.
            NativeApi.SetHTTPRequestIdForCPPLogging(m_job.getLuidUUID().toString());

            // Track SWIG calls if configured.
            m_traceSWIGCalls = app.getBool("features.TraceSWIGCalls");

            // Native call tracking starts only when the feature flag is on, and close checks the
            // same saved flag to end it.
            if (m_traceSWIGCalls) {
                SWIGFunctionCallTrackerContext trackingContext = new SWIGFunctionCallTrackerContext(
                        m_job.getLuidUUID().toString(),
                        m_job.getJobType().toString(),
                        m_job.getId().toString()
                );

                SWIGFunctionCallTracker.BeginTracking(trackingContext);
            }

            // Runs last, after the logging and tracking setup above.
            EnforceNativeThreadContextCleanHelper.onEntry(m_loggingContextInfo);
        }

        @Override
        public void close() {
            // Teardown runs in the reverse order of the constructor's setup.
            EnforceNativeThreadContextCleanHelper.onExit(m_loggingContextInfo);

            if (m_traceSWIGCalls) {
                SWIGFunctionCallTracker.EndTracking();
            }

            // Cleared on close, so the request id does not carry over to the next job on this
            // thread.
            NativeApi.ClearHTTPRequestIdForCPPLogging();
        }

        public IBackgroundJob getJob() {
            return m_job;
        }
    }
}
