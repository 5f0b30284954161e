/*
 * Supports the worker that runs flows. It finds and records flow runs and their output step runs,
 * turns processor statuses into stored progress values, finish codes and error rows, marks flows
 * for search reindexing, emails failure notices and writes key-value log lines. A run record is
 * first created with NOT_STARTED progress by createFlowRunRecord, then moved to INITIALIZATION
 * with a start time by markFlowRunAsStarted, then finalized by updateFlowRun, which on FAILURE
 * also persists per-step errors and returns their messages. Two short-lived Guava caches held by
 * the component suppress repeated reindex requests for the same flow.
 */
package com.elverel.domain.content.flows.workers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.flow.orchestration.AttachmentGenerationStatus;
import com.vallalor.flow.orchestration.FlowRunError;
import com.vallalor.flow.orchestration.FlowRunStatus;
import com.vallalor.flow.orchestration.OutputNodeStatus;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.ListDataRolesResponseModel;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.flows.FlowOutputStepRunParams;
import com.elverel.domain.content.flows.FlowRunErrorParams;
import com.elverel.domain.content.flows.FlowRunParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.exceptions.TaskNotFoundException;
import com.elverel.domain.content.flows.metadata.FlowRunErrorInfo;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.util.FlowErrorHelper;
import com.elverel.domain.content.flows.util.FlowRunFailureNotificationHelper;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring beans are singletons by default, so the two reindex caches and the logging flag are
 * shared by every worker that injects this helper.
 */
@Component
class RunFlowWorkerHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RunFlowWorkerHelper.class);

    /**
     * Output node statuses that count as finished. When the whole run fails,
     * toFlowOutputStepRunParams rewrites any node whose status is outside this set to FAILURE, so
     * a failed run never stores a step as still pending.
     */
    private static final EnumSet<OutputNodeStatus.Status> OUTPUT_NODE_TERMINAL_STATUS =
        EnumSet.of(OutputNodeStatus.Status.FAILURE, OutputNodeStatus.Status.SUCCESS);
    /**
     * Error types passed to the flow service when a run spec has no output steps. The WithSchedule
     * variant is chosen when a schedule id is present.
     */
    private static final String FLOW_RUN_MISSING_OUTPUT_STEP = "MissingOutputStep";
    private static final String FLOW_RUN_MISSING_OUTPUT_STEP_WITH_SCHEDULE = "MissingOutputStepWithSchedule";
    /**
     * Placeholder written into the extended log line for a missing completion time and for error
     * fields when no error info is given, so every key still appears.
     */
    private static final String NA = "NA";
    private static final String EMPTY_STRING = "";
    /**
     * Window in seconds during which a repeated reindex request for the same flow is skipped. Both
     * caches expire entries this long after they are written, and the skip messages in the two
     * mark methods repeat the value as literal text.
     */
    private static final int FLOW_REINDEXING_DEDUPE_SECONDS = 2;

    private final IAppConfig m_app;
    private final IFlowService m_flowService;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ILocalizedStrings m_localizedStrings;
    private final IDatasourceService m_datasourceService;
    private final IDataRoleService m_dataRoleService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final ISendEmailService m_sendEmailService;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IFeatureActivationService m_featureActivationService;
    private final FlowErrorHelper m_flowErrorHelper;
    private final IFlowParameterService m_flowParameterService;

    // Using guava cache to limit number of unneccessary re-index operations when few updates are made in the short interval
    private final Cache<Integer,Boolean> m_flowIndexOnCompleteCache;
    /**
     * Flows recently scheduled for reindexing on enqueue, up to ten flow ids. A hit means the flow
     * was already scheduled within the dedupe window.
     */
    private final Cache<Integer,Boolean> m_flowIndexOnEnqueueCache;
    /**
     * Backoff settings for getFlowRunForJobIdWithRetry: the first delay, the upper bound on any
     * single delay, and the total time budget across all attempts.
     */
    private static final long FLOW_RUN_RETRY_INIT_DELAY_MILLIS = 100l;
    private static final long FLOW_RUN_RETRY_MAX_DELAY_MILLIS = 2000l;
    private static final long FLOW_RUN_RETRY_LIMIT_MILLIS = 15000l;

    /**
     * Read once from config in the constructor, so changing the setting later only affects a new
     * instance. When it is false, the private logFlowRunEvent writes nothing at all.
     */
    private boolean m_isExtendedLoggingEnabled;

    /** Enum represents the errors occurred during backgrounder task execution process. **/
    enum BackgrounderError {
        /** Backgrounder task has timed out. **/
        TimeoutError,

        /** Backgrounder tasks were throttled. **/
        ThrottleError,

        /** No error occurred. **/
        None
    }

    /**
     * Status label written into the extended log line. The overload that takes error info picks
     * only COMPLETED or FAILED; other callers pass the value themselves.
     */
    enum FlowRunLogStatus {
        COMPLETED,
        CANCELLED,
        IN_PROGRESS,
        FAILED
    }

    /**
     * Stores the collaborators and builds per-instance state. The completion cache holds at most
     * one flow id, whereas the enqueue cache holds up to ten. Both use concurrency level two, a
     * sizing hint for concurrent writers, and both expire entries after the dedupe window.
     */
    @Autowired
    RunFlowWorkerHelper(IAppConfig app,
                        IFlowService flowService,
                        IAuthorizationService authorizationService,
                        IUserService userService,
                        ISiteService siteService,
                        ISiteSettingsService siteSettingsService,
                        ILocalizedStrings localizedStrings,
                        IDatasourceService datasourceService,
                        IDataRoleService dataRoleService,
                        IPendingItemsTrackerFactory trackerFactory,
                        ISendEmailService sendEmailService,
                        IEmailWriterFactory emailWriterFactory,
                        IVizportalNotificationService vizportalNotificationService,
                        IFeatureActivationService featureActivationService,
                        IFlowParameterService flowParameterService)
    {
        m_app = app;
        m_flowService = flowService;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_localizedStrings = localizedStrings;
        m_datasourceService = datasourceService;
        m_dataRoleService = dataRoleService;
        m_trackerFactory = trackerFactory;
        m_sendEmailService = sendEmailService;
        m_emailWriterFactory = emailWriterFactory;
        m_vizportalNotificationService = vizportalNotificationService;
        m_featureActivationService = featureActivationService;
        m_flowParameterService = flowParameterService;

        m_flowIndexOnCompleteCache = CacheBuilder.newBuilder()
           .maximumSize(1)
           .concurrencyLevel(2)
           .expireAfterWrite(FLOW_REINDEXING_DEDUPE_SECONDS, TimeUnit.SECONDS)
           .build();

        m_flowIndexOnEnqueueCache = CacheBuilder.newBuilder()
           .maximumSize(10)
           .concurrencyLevel(2)
           .expireAfterWrite(FLOW_REINDEXING_DEDUPE_SECONDS, TimeUnit.SECONDS)
           .build();

        m_isExtendedLoggingEnabled = m_app.getBool("backgrounder.run_flow.extended_logging");

        // The shared error helper used by fromFlowRunError and toTableauRuntimeException.
        // newFlowRunFailureNotificationHelper builds a separate instance instead.
        m_flowErrorHelper = new FlowErrorHelper();
    }

    /**
     * Gets {@link IFlowRun} entity associated with the given job id, without retry.
     * @param serviceProcessUser the service user for further flow service fetch.
     * @param jobId job id corresponding to the backgrounder job for the flow run.
     */
    Optional<IFlowRun> getFlowRunForJobId(IAuthenticatedUser serviceProcessUser, int jobId)
    {
        // Single attempt. An empty Optional comes back immediately when no run yet carries this
        // job id.
        return getFlowRunForJobId(serviceProcessUser, jobId, false);
    }

    /**
     * Gets {@link IFlowRun} entity associated with the given job id.
     * @param serviceProcessUser the service user for further flow service fetch.
     * @param jobId job id corresponding to the backgrounder job for the flow run.
     * @param withRetry whether to retry the lookup while no flow run is found.
     */
    Optional<IFlowRun> getFlowRunForJobId(IAuthenticatedUser serviceProcessUser,
                                          int jobId,
                                          boolean withRetry)
    {
        // The retry path keeps polling until a run with this job id appears, an exception occurs,
        // or the time budget runs out. The plain path queries once.
        if (withRetry)
        {
            return getFlowRunForJobIdWithRetry(serviceProcessUser, jobId);
        }
        else
        {
            return getFlowRunForJobIdFromFlowService(serviceProcessUser, jobId);
        }
    }

    /**
     * Fetches the flow run for the given job id, retrying with backoff while it is not present,
     * until the time limit of {@link #FLOW_RUN_RETRY_LIMIT_MILLIS} millis is hit. Any exception aborts the retries.
     * @param serviceProcessUser Service process user
     * @param jobId unique identifier for the job associated with the run flow task
     * @return an optional {@link IFlowRun} entity of the flow run.
     */
    private Optional<IFlowRun> getFlowRunForJobIdWithRetry(IAuthenticatedUser serviceProcessUser,
                                                           int jobId)
    {
        // Retries while the lookup yields null or an empty Optional. The backoff starts at 100 ms
        // and doubles up to 2000 ms, giving waits of 100, 200, 400, 800, 1600 and then 2000 ms
        // each. Ignoring lookup time, about eleven retries fit in the 15000 ms budget. Throwable
        // is listed under abortOn, so any exception ends the cycle at once instead of being
        // retried.
        RetryPolicy retryPolicy = new RetryPolicy()
            .retryIf((Optional<IFlowRun> flowRunOptional) -> flowRunOptional == null || !flowRunOptional.isPresent())
            .withBackoff(FLOW_RUN_RETRY_INIT_DELAY_MILLIS, FLOW_RUN_RETRY_MAX_DELAY_MILLIS, TimeUnit.MILLISECONDS)
            .withMaxDuration(FLOW_RUN_RETRY_LIMIT_MILLIS, TimeUnit.MILLISECONDS)
            .abortOn(ImmutableList.of(Throwable.class));

        // onAbort logs the exception that stopped the cycle. onFailedAttempt logs each attempt
        // judged a failure, including attempts that simply found no run. Every attempt also logs
        // the job id at info level.
        return Failsafe
            .with(retryPolicy)
            .onAbort(exc -> {
                LOGGER.error("getFlowRunForJobId() retry cycle aborted: " + exc.toString());
            })
            .onFailedAttempt(exc -> {
                LOGGER.warn("getFlowRunForJobId() failed status attempt: " + exc.toString());
            })
            .get(() -> {
                LOGGER.info("getFlowRunForJobId() Job ID: {}", jobId);
                return getFlowRunForJobIdFromFlowService(serviceProcessUser, jobId);
            });
    }

    /**
     * Filters flow runs on backgroundJobId equal to the job id and takes the first match in
     * whatever order the service returns them.
     */
    private Optional<IFlowRun> getFlowRunForJobIdFromFlowService(IAuthenticatedUser serviceProcessUser,
                                                                 int jobId)
    {
        // look up the flow run by its background job id
        final List<FilterClause> flowRunsFilters = Lists.newArrayList(
            new FilterClause("backgroundJobId", FilterClause.Operator.EQUALS, Integer.toString(jobId)));
        FilterParams filter = new FilterParams(true, flowRunsFilters);

        return m_flowService.getFlowRuns(serviceProcessUser, filter, null, null)
            .stream()
            .findFirst();
    }

    /**
     * Combines this component's services with run-specific data: the step runs, failure count,
     * tasks, schedule names keyed by task id, and whether the run was throttled. The helper
     * receives a fresh FlowErrorHelper rather than the shared one.
     */
    FlowRunFailureNotificationHelper newFlowRunFailureNotificationHelper(
        LanguageCode languageCode,
        IUser flowRunnerUser,
        int siteId,
        IFlowRun flowRun,
        List<IFlowOutputStepRun> flowOutputStepRuns,
        int failureCount,
        List<ITask> tasks,
        Map<Integer, String> taskIdToScheduleName,
        boolean throttled)
    {

        return new FlowRunFailureNotificationHelper(
            m_app,
            m_localizedStrings,
            languageCode,
            flowRunnerUser,
            m_userService,
            m_siteService,
            m_authorizationService,
            siteId,
            flowRun,
            m_flowService,
            new FlowErrorHelper(),
            flowOutputStepRuns,
            failureCount,
            tasks,
            taskIdToScheduleName,
            throttled);
    }

    /**
     * Sends the return msg via email notification to the recipient.
     */
    void sendNotification(INotificationHelper notification, IUser recipient, int flowRunId) throws Exception
    {
       // The try/finally runs cleanUp on every path: no address, a template that did not build, a
       // successful send, or an exception from building or sending. An exception still propagates
       // to the caller.
       try
       {
           String toEmailAddress = recipient.getEmail();
           // A recipient with a null or empty address is logged by id and skipped without error.
           if (Strings.isNullOrEmpty(toEmailAddress))
           {
              LOGGER.info("User with ID {} does not have an email address configured", recipient.getId());
           }
           else
           {
              // When buildTemplate returns false, nothing is sent and nothing is logged. The
              // subject, HTML, text and images are read only after a successful build.
              if (notification.buildTemplate())
              {
                  String subject = notification.getSubject();
                  String msgHtml = notification.getHtml();
                  String msgText = notification.getText();
                  // The recipient's site id, converted to text, is used as the email's org id.
                  sendNotificationEmail(
                      String.valueOf(recipient.getSiteId()),
                      subject,
                      toEmailAddress,
                      msgHtml,
                      msgText,
                      notification.getImages());
                  LOGGER.info("Flow run email notification sent for flow run with ID {}", flowRunId);
              }
           }
       }
       finally
       {
          notification.cleanUp();
       }
    }

    /**
     * Send notification email
     */
    void sendNotificationEmail(String orgId,
                               String subject,
                               String toEmailAddress,
                               String msgHtml,
                               String msgText,
                               List<ImageEmailAttachment> images)
    {
        // The sender address comes from the svcmonitor SMTP from_address setting on every call.
        // Both addresses are wrapped by the writer factory, and the images go in as attachments.
        IEmailAddress fromAddr = m_emailWriterFactory.newAddress(
            m_app.getString("svcmonitor.notification.smtp.from_address"));
        IEmailAddress toAddr = m_emailWriterFactory.newAddress(toEmailAddress);
        IEmail email =
            m_emailWriterFactory.writeEmail()
                .withOrgId(orgId)
                .withSender(fromAddr)
                .withToRecipient(toAddr)
                .withSubject(subject)
                .withHtmlBody(msgHtml)
                .withTextBody(msgText)
                .withAttachments(images)
                .createEmail();
        m_sendEmailService.sendEmail(email);
    }

    /**
     * Checks whether flows may be run for the given task, depending on whether it is an on-demand run.
     */
    boolean isRunningFlowsTaskEnabled(IAuthenticatedUser user, ITask task)
    {
        // Only whether the task is an on-demand run is passed along. The flow service decides for
        // this user whether flows may be scheduled in that mode.
        return m_flowService.canScheduleFlows(user, task.isRunNow());
    }

    // Marking a Flow for reindexing when a Flow enters the queue.
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void markFlowForReindexingOnEnqueue(int flowId)
    {
        // Skips the flow if it was already scheduled within the last
        // FLOW_REINDEXING_DEDUPE_SECONDS. The entry is written only after scheduling returns, so
        // if scheduling throws, the next enqueue of the same flow tries again.
        if(m_flowIndexOnEnqueueCache.getIfPresent(flowId) != null)
        {
            LOGGER.info("Flow " + flowId + " was enqueued and indexed within the last 2 seconds.  Not re-indexing.");
            return;
        }

        m_trackerFactory.getPendingItemsTracker()
            .scheduleForIndexing(
                SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                flowId);

        m_flowIndexOnEnqueueCache.put(flowId, true);
    }

    // Marking a Flow for reindexing when a Flow completes processing.
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void markFlowForReindexingOnComplete(int flowId, int siteId, boolean dedupe)
    {
        // With dedupe false the cache check is bypassed, but the entry is still refreshed
        // afterwards. Example: completions of flow 7 at t=0 s and t=1 s with dedupe true trigger
        // one reindex. A third at t=3 s triggers another, because the entry written at t=0 expired
        // at t=2 s. A completion of a different flow in between also evicts flow 7, since the
        // cache holds a single entry.
        if(dedupe && m_flowIndexOnCompleteCache.getIfPresent(flowId) != null)
        {
            LOGGER.info("Flow " + flowId + " was completed and indexed within the last 2 seconds.  Not re-indexing.");
            return;
        }
        // Publishes FLOW_UPDATED with the flow and site ids before scheduling the index update.
        // The enqueue path publishes nothing.
        m_vizportalNotificationService.publish(Topic.FLOW_UPDATED, FlowEventParams.builder()
                .setFlowId(flowId)
                .setSiteId(siteId)
                .build());
        m_trackerFactory.getPendingItemsTracker()
            .scheduleForIndexing(
                SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                flowId);

        m_flowIndexOnCompleteCache.put(flowId, true);
    }

    /**
     * Creates a flow run record to be saved in the database.
     */
    IFlowRun createFlowRunRecord(IAuthenticatedUser svcProcessUser,
                                 int userId,
                                 int flowRunSpecId,
                                 Integer taskId,
                                 int jobId,
                                 Integer siteId,
                                 IBackgroundJob.FinishCode backgroundJobFinishCode)
    {
        LOGGER.info("Creating flow run record Flow Run Spec ID: {} Task Id: {} Job ID: {}", flowRunSpecId, taskId, jobId);
        // A new record has no flow run id and no start time. NOT_STARTED maps to progress -1 for
        // the run and for each output step unless the job was cancelled. That negative run
        // progress is what the shared method's error path uses to report a failed creation rather
        // than a failed start.
        return createFlowRunRecordOrMarkAsStarted(
                svcProcessUser,
                userId,
                FlowRunStatus.Status.NOT_STARTED,
                OutputNodeStatus.Status.NOT_STARTED,
                null,
                flowRunSpecId,
                taskId,
                jobId,
                null,
                siteId,
                backgroundJobFinishCode);
    }

    /**
     * Mark an existing flow run record as started.
     */
    IFlowRun markFlowRunAsStarted(IAuthenticatedUser svcProcessUser, IFlowRun flowRun,
                                  IBackgroundJob.FinishCode backgroundJobFinishCode)
    {

            // Reuses the existing run's id, spec, task, job and site, and stamps the current time
            // as the start. INITIALIZATION falls into the default branch of toProgress, giving
            // progress 0. The user id is passed as null.
            return createFlowRunRecordOrMarkAsStarted(
                svcProcessUser,
                null,
                FlowRunStatus.Status.INITIALIZATION,
                OutputNodeStatus.Status.NOT_STARTED,
                flowRun.getId(),
                flowRun.getFlowRunSpec().getId(),
                flowRun.getTaskId(),
                flowRun.getBackgroundJobId(),
                System.currentTimeMillis(),
                flowRun.getSiteId(),
                backgroundJobFinishCode);
    }

    /**
     * Creates a flow run record, or marks an existing one as started, together with its output step runs.
     */
    @VisibleForTesting
    IFlowRun createFlowRunRecordOrMarkAsStarted(IAuthenticatedUser svcProcessUser,
                                                Integer userId,
                                                FlowRunStatus.Status status,
                                                OutputNodeStatus.Status nodeStatus,
                                                Integer flowRunId,
                                                int flowRunSpecId,
                                                Integer taskId,
                                                int jobId,
                                                Long startTime,
                                                Integer siteId,
                                                IBackgroundJob.FinishCode backgroundJobFinishCode)
    {
        // Run-level params. startedAt is null when startTime is null or not positive. Progress and
        // finish code both come from the run status combined with the job finish code.
        FlowRunParams flowRunParams = new FlowRunParams.Builder()
                .setFlowRunSpecId(flowRunSpecId)
                .setFlowRunId(flowRunId)
                .setUserId(userId)
                .setStartedAt(newDateOrNull(startTime))
                .setTaskId(taskId)
                .setProgress(toProgress(status, backgroundJobFinishCode))
                .setFinishCode(toFinishCode(status, backgroundJobFinishCode))
                .setBackgroundJobId(jobId)
                .setSiteId(siteId)
                .build();

        // One step-run entry is built for every output step of the run spec. Each starts with the
        // run's start time, no end time, zero rows and no error. Its progress comes from the node
        // status: -1 for NOT_STARTED, or 100 if the job was cancelled.
        List<IFlowOutputStep> outputSteps = m_flowService.findFlowOutputStepsByRunSpecId(svcProcessUser, flowRunSpecId);
        List<FlowOutputStepRunParams> flowOutputStepRunParams = new ArrayList<>();

        for (IFlowOutputStep outputStep : outputSteps) {
            flowOutputStepRunParams.add(new FlowOutputStepRunParams(outputStep.getStepId(),
                    newDateOrNull(startTime),
                    null,
                    toProgress(nodeStatus, backgroundJobFinishCode),
                    toFinishCode(nodeStatus, backgroundJobFinishCode),
                    0l,
                    null,
                    outputStep.getDatasourceId()));
        }

        try {
            LOGGER.info("createFlowRunRecordOrMarkAsStarted() Flow Run Spec ID: {} Job ID: {}",
                flowRunParams.getFlowRunSpecId(),
                flowRunParams.getBackgroundJobId());

            // A single service call writes the run together with its step-run list. The create
            // path passes no flow run id; the mark path passes the existing one.
            IFlowRun flowRun = m_flowService.createOrUpdateFlowRun(svcProcessUser, flowRunParams, flowOutputStepRunParams);
            LOGGER.info("createFlowRunRecordOrMarkAsStarted() finished creating flow run Flow Run Spec ID: " +
                    "{} Job ID: {} Flow Run ID: {}",
                flowRunParams.getFlowRunSpecId(),
                flowRunParams.getBackgroundJobId(),
                flowRun.getId());
            return flowRun;
        } catch (Exception e) {
            String message = "Failed to mark Flow Run record as started.";
            // Progress below zero only arises from NOT_STARTED without cancellation, that is, the
            // createFlowRunRecord path. A cancelled job gives 100, so a failure on creation is
            // then reported as a failed start. Every exception is wrapped with its cause and
            // rethrown, so callers never receive null.
            boolean isFlowRunInit = toProgress(status, backgroundJobFinishCode) < 0;
            if (isFlowRunInit) {
                message = "Failed to create Flow Run record.";
            }
            LOGGER.error("{} Spec ID: {}. Task ID {}.", message, flowRunSpecId, taskId, e);
            throw new TableauRuntimeException(
                    message,
                    new ServerStatusInfo(
                            new TableauErrorCode(222180362),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ),
                    e);
        }
    }

    /**
     * Updates the flow run record in the database.
     * @param flowProcessorRunId  The run ID provided by Flows Processor
     * @param flowRunSpecId       The flow run spec ID
     * @param flowRunId           The flow run ID
     * @param startTime           The start time of the flow run in milliseconds
     * @param endTime             The end time of the flow run in milliseconds
     * @param taskIdWrapper       Container of the task ID for this run flow task
     * @param finalStatus         The status of the flow run
     * @param finalError          Additional error info
     * @param outputNodeStatuses  The status updates of the flow output nodes
     * @param backgroundJobFinishCode The finish code of the background job.
     */
    List<String> updateFlowRun(String flowProcessorRunId,
                               int flowRunSpecId,
                               int flowRunId,
                               long startTime,
                               long endTime,
                               TaskIdWrapper taskIdWrapper,
                               FlowRunStatus.Status finalStatus,
                               FlowRunErrorInfo finalError,
                               List<OutputNodeStatus> outputNodeStatuses,
                               List<IFlowOutputStepRun> flowOutputStepRuns,
                               Integer backgroundJobId,
                               int siteId,
                               IBackgroundJob.FinishCode backgroundJobFinishCode,
                               int flowId)
    {
        // Run-level params. Times of 0 or less become null dates. finalError is read here
        // unconditionally, so it has to be non-null.
        FlowRunParams flowRunParams = new FlowRunParams(
            flowProcessorRunId,
            flowRunSpecId,
            flowRunId,
            newDateOrNull(startTime),
            newDateOrNull(endTime),
            taskIdWrapper.m_taskId,
            toProgress(finalStatus, backgroundJobFinishCode),
            toFinishCode(finalStatus, backgroundJobFinishCode),
            finalError.getMessage(),
            backgroundJobId,
            siteId);

        // Set only in the branch without node statuses. createFlowRunErrors uses its non-null
        // value to choose how to build errors.
        List<IFlowOutputStepRun> additionalFailedRuns = null;
        List<FlowOutputStepRunParams> flowOutputStepRunParams;

        // The service process user is scoped to the run's site, using that site's luid, name and
        // URL namespace. It is used for the flow, datasource, data role and run updates below.
        ISite site = m_siteService.getSite(siteId);
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                siteId,
                site.getLuid(),
                site.getName(),
                site.getUrlNamespace());
        // Node statuses from the processor take precedence over stored step runs. When both are
        // null the method throws before writing anything.
        if (outputNodeStatuses != null) {
            IFlow flow = m_flowService.getFlow(svcProcessUser, flowId);

            // Only output nodes that reported SUCCESS are given new parameterized data
            // connections.
            Set<String> successfulOutputNodeIds = outputNodeStatuses.stream()
                    .filter(outputNodeStatus -> outputNodeStatus.getStatus().equals(OutputNodeStatus.Status.SUCCESS))
                    .map(OutputNodeStatus::getOutputNodeId)
                    .collect(Collectors.toSet());

            // Both parameter feature flags must be on. Otherwise the map is empty and every step
            // gets a null connection id.
            Map<String, Integer> stepIdToConnectionId = m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(svcProcessUser)
                    && m_flowParameterService.isFlowParametersFeatureFlagEnabled(svcProcessUser) ?
                    m_flowParameterService.createNewParameterizedOutputStepDataConnections(
                            svcProcessUser, flow, flowRunSpecId, successfulOutputNodeIds) : Collections.emptyMap();

            // Produces one params entry per reported node status, in the processor's order.
            flowOutputStepRunParams = outputNodeStatuses.stream()
                    .map(outputNodeStatus -> toFlowOutputStepRunParams(
                            svcProcessUser, startTime, finalStatus, outputNodeStatus, siteId,
                            backgroundJobFinishCode, stepIdToConnectionId))
                    .collect(Collectors.toList());

        } else if (flowOutputStepRuns != null) {
            LOGGER.info("No output step node statuses given, copying properties on pending output node runs with " +
                "status failure");

            // Any step that is not finished (<100 as seen in toProgress(OutputNodeStatus.Status)) should be marked as FAILED
            additionalFailedRuns = flowOutputStepRuns.stream()
                    .filter(run -> run.getProgress() < 100)
                    .collect(Collectors.toList());

            // Each unfinished stored step run is rewritten as failed, with the run's final error
            // message and the current time as its end. Finished runs are not sent. Example: stored
            // progress values -1, 0 and 100 yield two failed entries.
            flowOutputStepRunParams = additionalFailedRuns.stream()
                    .map(run -> toFlowOutputStepRunParams(run, finalError.getMessage(), backgroundJobFinishCode))
                    .collect(Collectors.toList());
        } else {
            // Reached only when neither node statuses nor stored step runs are given. Nothing has
            // been persisted at this point.
            throw new TableauRuntimeException(
                    "RunFlowWorkerHelper::updateFlowRun called with null output node runs and statuses",
                new ServerStatusInfo(
                    new TableauErrorCode(1123016338),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
                ));
        }

        try {
            try {
                m_flowService.createOrUpdateFlowRun(svcProcessUser, flowRunParams, flowOutputStepRunParams);
            } catch (TaskNotFoundException e) {
                // The task no longer exists; retry the update without a task id
                LOGGER.warn("Task ID {} can not be found when updating flow run, setting it as null and retry.",
                        taskIdWrapper.m_taskId);
                // Clearing the id in the wrapper, not only in the params, lets the caller see that
                // the task is gone. The rebuilt params differ only in the task id, and they are
                // what createFlowRunErrors receives afterwards.
                taskIdWrapper.m_taskId = null;
                flowRunParams = new FlowRunParams(
                        flowProcessorRunId,
                        flowRunSpecId,
                        flowRunId,
                        newDateOrNull(startTime),
                        newDateOrNull(endTime),
                        taskIdWrapper.m_taskId,
                        toProgress(finalStatus, backgroundJobFinishCode),
                        toFinishCode(finalStatus, backgroundJobFinishCode),
                        finalError.getMessage(),
                        backgroundJobId,
                        siteId);
                // A NotFoundException or any other failure from this second attempt is handled by
                // the outer catches.
                m_flowService.createOrUpdateFlowRun(svcProcessUser, flowRunParams, flowOutputStepRunParams);
            }
        } catch (NotFoundException e) {
            // The flow has been deleted in the meantime
            LOGGER.info("Updating Flow Run failed because flow was deleted. Spec ID: {}. Flow Run ID: {}. Task ID {}.", flowRunSpecId, flowRunId, taskIdWrapper.m_taskId, e);
        } catch (Exception e) {
            // Any other failure is logged and swallowed. The method still goes on to build error
            // records and return messages when the final status is FAILURE.
            LOGGER.error("Updating Flow Run failed. Spec ID: {}. Flow Run ID: {}. Task ID {}.", flowRunSpecId, flowRunId, taskIdWrapper.m_taskId, e);
        }

        // Collect error information
        return FlowRunStatus.Status.FAILURE.equals(finalStatus) ?
            createFlowRunErrors(outputNodeStatuses, flowRunId, flowRunSpecId, flowRunParams, taskIdWrapper.m_taskId,
                finalError, additionalFailedRuns) : new ArrayList<>();
    }

    /**
     * Create errors - from output node statuses, or the error info.
     * Expects output node statuses OR flow run list to be non-null
     */
    private List<String> createFlowRunErrors(List<OutputNodeStatus> outputNodeStatuses,
                                             int flowRunId,
                                             int flowRunSpecId,
                                             FlowRunParams flowRunParams,
                                             Integer taskId,
                                             FlowRunErrorInfo finalError,
                                             List<IFlowOutputStepRun> additionalFailedRuns)
    {
        // The error params built here serve two uses: they are persisted in one service call and
        // turned into the returned messages. The messages are produced even if persisting fails.
        List<FlowRunErrorParams> flowRunErrorParams = new ArrayList<>();
        int siteId = flowRunParams.getSiteId();
        // Stored-step-run path: one error per unfinished step. All share the run's final error
        // type, message, exception class and source name, and carry no connection or node details.
        if (additionalFailedRuns != null) {
            LOGGER.info("Creating flow run errors for {} additional failed runs", additionalFailedRuns.size());
            // Create a flow run error for each pending step in flowOutputStepRuns
            for (IFlowOutputStepRun run : additionalFailedRuns) {
                flowRunErrorParams.add(new FlowRunErrorParams(flowRunId,
                    flowRunSpecId,
                    run.getFlowOutputStep().getStepId(),
                    finalError.getFlowRunErrorType(),
                    finalError.getMessage(),
                    null,
                    null,
                    finalError.getExceptionClassName(),
                    finalError.getErrorSource().name(),
                    siteId));
            }
        } else {
            // Node-status path: every error the processor reported for a node becomes one row
            // keyed by that node's id. The row carries the connection, node, stack trace and
            // message parameters. A successful node that reports errors still gets rows for them.
            for (OutputNodeStatus outputNodeStatus : outputNodeStatuses) {
                LOGGER.info("Creating {} flow run errors for output node status", outputNodeStatus.getErrors() == null ?
                    0 : outputNodeStatus.getErrors().size());
                outputNodeStatus.getErrors().forEach(
                    flowRunError -> flowRunErrorParams.add(
                        new FlowRunErrorParams(
                            flowRunId,
                            flowRunSpecId,
                            outputNodeStatus.getOutputNodeId(),
                            flowRunError.getErrorType(),
                            flowRunError.getErrorMsg(),
                            flowRunError.getErrorConnectionId(),
                            flowRunError.getErrorConnectionName(),
                            flowRunError.getErrorNodeId(),
                            flowRunError.getErrorNodeName(),
                            flowRunError.getExceptionClassName(),
                            flowRunError.getStacktrace(),
                            flowRunError.getErrorMessageParams(),
                            flowRunError.getErrorSource(),
                            siteId)));

                // A non-successful node that reported no errors would otherwise leave no row, so
                // it gets one built from the run's final error. Example: node A with SUCCESS and
                // no errors, B with FAILURE and two errors, and C with NOT_STARTED and none give
                // zero, two and one rows.
                if (outputNodeStatus.getErrors().isEmpty() &&
                    outputNodeStatus.getStatus() != OutputNodeStatus.Status.SUCCESS) {
                    LOGGER.info("No errors for node id {}, but node was not successful.", outputNodeStatus.getOutputNodeId());
                    flowRunErrorParams.add(new FlowRunErrorParams(flowRunId,
                        flowRunSpecId,
                        outputNodeStatus.getOutputNodeId(),
                        finalError.getFlowRunErrorType(),
                        finalError.getMessage(),
                        null,
                        null,
                        finalError.getExceptionClassName(),
                        finalError.getErrorSource().name(),
                        siteId));
                }
            }
        }

        try {
            // Uses the service process user obtained without a site argument, unlike the
            // site-scoped user that updateFlowRun built.
            m_flowService.createFlowRunErrors(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                flowRunParams,
                flowRunErrorParams);
        } catch (NotFoundException e) {
            // The flow has been deleted in the meantime
            LOGGER.info("Did not create flow run error because flow was deleted. Spec ID: {}. Flow Run ID: {}. Task ID {}.",
                flowRunSpecId, flowRunId, taskId, e);
        } catch (Exception e) {
            LOGGER.error("Creating Flow run error failed. Spec ID: {}. Flow Run ID: {}. Task ID {}.", flowRunSpecId, flowRunId, taskId, e);
        }

        // One message per error row, with literal braces around the ids, for example "Flow run ID:
        // {42} failed on output step: {out-1}." followed by a newline and the error text.
        return flowRunErrorParams.stream()
            .map(param -> String.format(
                "Flow run ID: {%s} failed on output step: {%s}.\nThe output step failure message: %s",
                flowRunId,
                param.getFlowOutputStepStepId(),
                param.getErrorMessage()))
            .collect(Collectors.toList());
    }

    private Date newDateOrNull(Long date)
    {
        // Treats null, zero and negative epoch millis as absent, so a 0 time from the processor is
        // stored as null rather than as the epoch.
        return date != null && date > 0 ? new Date(date) : null;
    }

    IFlowService.FinishCode toFinishCode(FlowRunStatus.Status status,
                                         IBackgroundJob.FinishCode backgroundJobFinishCode)
    {
        // A cancelled background job wins over any run status. Otherwise only FAILURE maps to
        // Failure, and every other status, NOT_STARTED included, maps to Success.
        if (backgroundJobFinishCode == IBackgroundJob.FinishCode.CANCEL)
        {
            return IFlowService.FinishCode.Cancelled;
        }
        switch(status)
        {
            case FAILURE:
                return IFlowService.FinishCode.Failure;
            default:
                return IFlowService.FinishCode.Success;
        }
    }

    IFlowService.FinishCode toFinishCode(OutputNodeStatus.Status status,
                                         IBackgroundJob.FinishCode backgroundJobFinishCode)
    {
        // Same mapping as the run-level overload, applied to output node statuses.
        if (backgroundJobFinishCode == IBackgroundJob.FinishCode.CANCEL)
        {
            return IFlowService.FinishCode.Cancelled;
        }

        switch(status)
        {
            case FAILURE:
                return IFlowService.FinishCode.Failure;
            default:
                return IFlowService.FinishCode.Success;
        }
    }

    /**
     * The stored progress scale: 100 means finished (success, failure or cancelled job), -1 means
     * not started, and 0 covers every other status. createFlowRunRecordOrMarkAsStarted relies on
     * the negative value. updateFlowRun's fallback branch treats anything under 100 as unfinished.
     */
    int toProgress(FlowRunStatus.Status status, IBackgroundJob.FinishCode backgroundJobFinishCode) {
        if (backgroundJobFinishCode == IBackgroundJob.FinishCode.CANCEL)
        {
            return 100;
        }
        switch (status) {
            case FAILURE:
            case SUCCESS:
                return 100;
            case NOT_STARTED:
                return -1;
            default:
                return 0;
        }
    }

    int toProgress(OutputNodeStatus.Status status, IBackgroundJob.FinishCode backgroundJobFinishCode)
    {
        // Node-level twin of the run-level progress mapping, with the same values.
        if (backgroundJobFinishCode == IBackgroundJob.FinishCode.CANCEL)
        {
            return 100;
        }
        switch (status)
        {
            case FAILURE:
            case SUCCESS:
                return 100;
            case NOT_STARTED:
                return -1;
            default:
                return 0;
        }
    }

    private FlowOutputStepRunParams toFlowOutputStepRunParams(IAuthenticatedUser svcProcessUser,
                                                              long startTime,
                                                              FlowRunStatus.Status flowRunStatus,
                                                              OutputNodeStatus outputNodeStatus,
                                                              Integer siteId,
                                                              IBackgroundJob.FinishCode backgroundJobFinishCode,
                                                              Map<String, Integer> stepIdToConnectionId) {
        // Local copies are taken because a failed run may override both the end time and the
        // status below.
        long endTime = outputNodeStatus.getEndTime();
        OutputNodeStatus.Status status = outputNodeStatus.getStatus();
        // When the whole run failed, a node without an end time gets the current time, and a node
        // that is neither SUCCESS nor FAILURE becomes FAILURE. Example: a NOT_STARTED node with
        // endTime 0 becomes progress 100, finish code Failure, end time now. In a successful run
        // the same node keeps progress -1 and a null end date.
        if (FlowRunStatus.Status.FAILURE.equals(flowRunStatus)) {
            // Flow hard failure - populate empty output node runs with failures
            if (endTime == 0l) {
                endTime = System.currentTimeMillis();
            }

            if (!OUTPUT_NODE_TERMINAL_STATUS.contains(outputNodeStatus.getStatus())) {
                status = OutputNodeStatus.Status.FAILURE;
            }
        }

        // Map Output Node Errors
        StringBuilder outputNodeErrorBuilder = new StringBuilder();
        // Add error message as overall error message
        outputNodeStatus.getErrors().forEach(
            error -> outputNodeErrorBuilder.append(String.format("Output step error message: [%s] - %s\n ", error.getErrorType(), error.getErrorMsg()))
        );

        // The processor reports the datasource by luid, and it is translated to the numeric id. A
        // missing luid, a null lookup result or a NotFoundException leaves the id null. Other
        // exceptions from the lookup propagate.
        String dsLuid = outputNodeStatus.getDatasourceId();
        Integer datasourceId = null;
        if (dsLuid != null && !dsLuid.isEmpty())
        {
            try
            {
                IDatasource datasource = m_datasourceService.getDatasourceByLuid(svcProcessUser, dsLuid);
                if (datasource != null)
                {
                    datasourceId = datasource.getId();
                }
            }
            catch (NotFoundException e)
            {
                LOGGER.warn("Unable to find datasource with luid " + dsLuid);
            }
        }

        // The data role is searched by its URI, and only the first returned role is used. Any
        // exception, not just not-found, is logged and leaves the id null.
        String dateRoleUri = outputNodeStatus.getDataRoleId();
        Integer dataRoleId = null;
        if (dateRoleUri != null && !dateRoleUri.isEmpty())
        {
            try
            {
                ListDataRolesResponseModel dataRolesResponseModel =
                        m_dataRoleService.listDataRoles(
                                svcProcessUser,
                                new FieldConceptFilter(null, null, ImmutableList.of(dateRoleUri)),
                                new PagingParamsWithToken(1, ""));

                if (dataRolesResponseModel != null && dataRolesResponseModel.getDataRoles() != null &&
                    dataRolesResponseModel.getDataRoles().size() > 0)
                {
                    // Only the first returned data role is used
                    dataRoleId = dataRolesResponseModel.getDataRoles().get(0).getFieldConcept().getDataRoleId();
                }
            }
            catch (Exception e)
            {
                LOGGER.warn("Unable to find data role with uri " + dateRoleUri, e);
            }
        }

        // The error text joins each node error as "Output step error message: [type] - message"
        // followed by a newline and a space. It is empty when the node has no errors. The
        // connection id is null for nodes that were not given a new parameterized connection.
        return new FlowOutputStepRunParams(outputNodeStatus.getOutputNodeId(),
            newDateOrNull(startTime),
            newDateOrNull(endTime),
            toProgress(status, backgroundJobFinishCode),
            toFinishCode(status, backgroundJobFinishCode),
            outputNodeStatus.getRowsProcessed(),
            outputNodeErrorBuilder.toString(),
            datasourceId,
            dataRoleId,
            stepIdToConnectionId.get(outputNodeStatus.getOutputNodeId()));
    }

    private FlowOutputStepRunParams toFlowOutputStepRunParams(IFlowOutputStepRun run,
                                                              String errorMessage,
                                                              IBackgroundJob.FinishCode backgroundJobFinishCode)
    {
        // Have to mark all existing pending runs as FAILED

        OutputNodeStatus.Status status = OutputNodeStatus.Status.FAILURE;
        // Start time and rows come from the stored run, and the end time is now. Progress is 100,
        // and the finish code is Failure, or Cancelled when the job was cancelled. Unlike the
        // node-status overload, no data role or connection id is set.
        return new FlowOutputStepRunParams(run.getFlowOutputStep().getStepId(),
            run.getStartedAt(),
            newDateOrNull(System.currentTimeMillis()),
            toProgress(status, backgroundJobFinishCode),
            toFinishCode(status, backgroundJobFinishCode),
            run.getRowsProduced(),
            errorMessage,
            run.getFlowOutputStep().getDatasourceId());
    }

    /**
     * Convenience method for logging the FlowRunStatus proto.
     * The proto string is super verbose, so we want to write a prettier thing
     *
     * Example:
     * '{ id: %s, startTime: %d, endTime: %d, status: %s, errorMsg: %s,
     *    nodeStats: { id: %s, status: %s, startTime: %d, endTime: %d, rowsProcessed: %d, errors: { ...}
     *               , { id: %s, status: %s... }
     *    ...
     * }'
     *
     * @param flowRunStatus The flow run status proto received
     * @return A logging friendly string of the proto fields
     */
    String flowStatusToString(FlowRunStatus flowRunStatus)
    {
        // Null-tolerant for both the status and its node list. Node strings are appended one after
        // another with no separator.
        if (flowRunStatus == null)
        {
            return "{null}";
        }

        List<OutputNodeStatus> outputNodeStatuses = flowRunStatus.getOutputNodeStatuses();
        if (outputNodeStatuses == null)
        {
            outputNodeStatuses = Collections.emptyList();
        }

        return String.format(
            "{ id: %s, startTime: %d, endTime: %d, status: %s, errorMsg: %s, nodeStats: %s }",
            flowRunStatus.getFlowRunId(),
            flowRunStatus.getStartTime(),
            flowRunStatus.getEndTime(),
            flowRunStatus.getStatus(),
            flowRunStatus.getErrorMsg(),
            outputNodeStatuses.stream()
                .map(this::nodeOutputToString)
                .reduce(new StringBuilder(), StringBuilder::append, StringBuilder::append)
                .toString()
        );
    }

    /**
     * Helper method used in 'flowStatusToString'
     *
     * Example:
     * '{ id: %s, status: %s, startTime: %d, endTime: %d, rowsProcessed: %d, errors: {...} }'
     */
    @VisibleForTesting
    String nodeOutputToString(OutputNodeStatus outputNodeStatus) {
        // A null node prints as {null}, and a null error list is treated as empty, so partial
        // statuses can still be logged.
        if (outputNodeStatus == null)
        {
            return "{null}";
        }
        List<FlowRunError> errors = outputNodeStatus.getErrors();

        if (errors == null)
        {
            errors = Collections.emptyList();
        }

        return String.format(
                "{ id: %s, status: %s, startTime: %d, endTime: %d, rowsProcessed: %d, errors: %s }",
                outputNodeStatus.getOutputNodeId(),
                outputNodeStatus.getStatus().toString(),
                outputNodeStatus.getStartTime(),
                outputNodeStatus.getEndTime(),
                outputNodeStatus.getRowsProcessed(),
                errors.stream()
                    .map(this::nodeFlowRunErrorToString)
                    .reduce(new StringBuilder(), StringBuilder::append, StringBuilder::append)
                    .toString()
        );
    }

    /**
    * Helper method used in 'nodeOutputToString'
    *
    * Example:
    * '{connectionId: %s, nodeId: %s, errorType: %s, errorMsg: %s}'
    */
    @VisibleForTesting
    String nodeFlowRunErrorToString(FlowRunError flowRunError)
    {
        // Prints only the connection id, node id, error type and message of each error.
        if (flowRunError == null)
        {
            return "{null}";
        }

        return String.format(
            "{connectionId: %s, nodeId: %s, errorType: %s, errorMsg: %s}",
            flowRunError.getErrorConnectionId(),
            flowRunError.getErrorNodeId(),
            flowRunError.getErrorType(),
            flowRunError.getErrorMsg()
        );
    }

    /**
     * Convenience method for logging the AttachmentGenerationStatus proto.
     * The proto string is super verbose, so we want to write a prettier thing
     *
     * Example:
     * '{ id: %s, startTime: %d, endTime: %d, status: %s, errorMsg: %s }'
     *
     *
     * @param flowRunId        Flow run id for which the attachment was generated. Not available in the proto object which is why this is needed.
     * @param attachmentStatus The attachment status proto
     * @return A logging friendly string of the proto fields
     */
    @VisibleForTesting
    String attachmentStatusToString(String flowRunId, AttachmentGenerationStatus attachmentStatus)
    {
        if (attachmentStatus == null)
        {
            return "{null}";
        }
        // Returns {null} for a missing status instead of throwing, matching the other formatters.
        return String.format(
            "{ id: %s, startTime: %d, endTime: %d, status: %s, errorMsg: %s }",
            flowRunId,
            attachmentStatus.getStartTime(),
            attachmentStatus.getEndTime(),
            attachmentStatus.getStatus(),
            attachmentStatus.getErrorMsg());
    }

    /**
     * Updates the flow runtime owners for the output step runs of the given flow run.
     * @param serviceProcessUser, service process user
     * @param flowOwnerId, the most recent flow owner
     * @param flowRun, the associated flow run that the flow owner will be the output step run owner
     * @param finalStatus, the run status to associate with each output step run owner
     */
    void updateFlowRuntimeOwnersForFlowRun(IAuthenticatedUser serviceProcessUser,
                                           Integer flowOwnerId,
                                           IFlowRun flowRun,
                                           FlowRunStatus finalStatus)
    {
        // Both the run and the owner id are required. A null for either throws
        // NullPointerException, with a message naming the other value.
        Objects.requireNonNull(flowRun, "Missing flowRun for updateFlowRuntimeOwnersForFlowRun for flowOwnerId" +
                                        flowOwnerId);
        Objects.requireNonNull(flowOwnerId, "Missing flowOwnerId for updateFlowRuntimeOwnersForFlowRun for flowRun " +
                                            flowRun.getId());

        int flowRunId = flowRun.getId();
        // The service returns step runs keyed by flow run id. Asking for this single id and taking
        // its entry yields null when the run has none.
        List<IFlowOutputStepRun> outputStepRuns = m_flowService.getFlowOutputStepRunsForFlowRuns(
                        serviceProcessUser,
                        ImmutableSet.of(flowRunId))
                        .get(flowRunId);
        // Without step runs there are no output step ids to attach owners to, so the method logs
        // and returns without calling the owner update.
        if (outputStepRuns == null || outputStepRuns.isEmpty()) {
            LOGGER.warn("No output step runs found for flow run {} for flow {}", flowRun.getId(), flowRun.getFlowId());
            return;
        }

        // Only update flow owner, by output step run, when the associated output step ids exist
        List<Integer> outputStepIds = outputStepRuns.stream().map(outputStepRun-> outputStepRun.getFlowOutputStep().getId())
                  .collect(Collectors.toList());

        // A missing status only produces a warning. It is then treated as unsuccessful and the
        // owner update still runs.
        if (finalStatus == null) {
            LOGGER.warn("Missing finalFlowRunStatus for updateFlowRuntimeOwnersForFlowRun for flowRun " + flowRun.getId());
        } else if (finalStatus.getStatus() == null) {
            LOGGER.warn("Missing finalFlowRunStatus.getStatus for updateFlowRuntimeOwnersForFlowRun for flowRun " + flowRun.getId());
        }

        // A missing status is treated as unsuccessful
        boolean isFlowRunSuccessful = (finalStatus == null || finalStatus.getStatus() == null) ? false :
            finalStatus.getStatus() == FlowRunStatus.Status.SUCCESS;
        // Passes the flow id, the owner, the success flag and the ids of the output steps (not the
        // step runs) that the runs belong to.
        m_flowService.updateFlowRuntimeOwnersFromFlowRun(serviceProcessUser, flowRun.getFlowId(), flowOwnerId,
            isFlowRunSuccessful, outputStepIds);
    }

    /**
     * log flow run status event log in the format of kv pairs
     */
    void logFlowRunEvent(IBackgroundJob backgroundJob,
                         IFlowRun flowRun,
                         FlowRunLogStatus status,
                         String message) {
        // Status-only entry with no step runs or error info. Step names log as empty, rows as 0
        // and every error field as NA.
        logFlowRunEvent(backgroundJob, flowRun, status, null, message, null);
    }

    void logFlowRunEvent(IBackgroundJob backgroundJob,
                         IFlowRun flowRun,
                         List<IFlowOutputStepRun> outputStepRuns,
                         FlowRunErrorInfo errorInfo) {
        String outputMessage = "The flow run has completed.";
        FlowRunLogStatus status = FlowRunLogStatus.COMPLETED;

        // Any non-null error info marks the event FAILED with a fixed failure message. Otherwise
        // it is COMPLETED.
        if (errorInfo != null) {
            outputMessage = "The flow run has failed.";
            status = FlowRunLogStatus.FAILED;
        }

        logFlowRunEvent(backgroundJob, flowRun, status, outputStepRuns, outputMessage, errorInfo);
    }

    private void logFlowRunEvent(IBackgroundJob backgroundJob,
                                 IFlowRun flowRun,
                                 FlowRunLogStatus status,
                                 List<IFlowOutputStepRun> outputStepRuns,
                                 String message,
                                 FlowRunErrorInfo errorInfo) {
        // All work, including the time arithmetic, is skipped unless extended logging was enabled
        // at construction.
        if (m_isExtendedLoggingEnabled) {
            Date startedAt = flowRun.getStartedAt();
            Date completedAt = flowRun.getCompletedAt();
            Date createdAt = backgroundJob.getCreatedAt();
            long runTime;
            long totalTime;
            long queueTime;

            // Times are whole seconds, truncated by toSeconds. Example: created at t=0, started at
            // t=30 s and completed at t=120 s gives queue 30, run 90 and total 120. While still
            // queued, queue and total both run up to now and run time is 0. While running, run and
            // total time are measured up to now.
            if (startedAt == null) {
                // still queued
                runTime = 0;
                totalTime = Duration.between(createdAt.toInstant(), Instant.now()).toSeconds();
                queueTime = totalTime;
            } else if (completedAt == null) {
                // still running
                Instant nowTime = Instant.now();
                runTime = Duration.between(startedAt.toInstant(), nowTime).toSeconds();
                totalTime = Duration.between(createdAt.toInstant(), nowTime).toSeconds();
                queueTime = Duration.between(createdAt.toInstant(), startedAt.toInstant()).toSeconds();
            } else {
                runTime = Duration.between(startedAt.toInstant(), completedAt.toInstant()).toSeconds();
                totalTime = Duration.between(createdAt.toInstant(), completedAt.toInstant()).toSeconds();
                queueTime = Duration.between(createdAt.toInstant(), startedAt.toInstant()).toSeconds();
            }

            // The run spec, its flow and the spec's trigger type are all read unconditionally for
            // the log fields.
            IFlowRunSpec flowRunSpec = flowRun.getFlowRunSpec();
            IFlow flow = flowRunSpec.getFlow();
            // Each step run renders as (name: '...', luid: '...') using the output step's name and
            // id, joined with commas. The list is null when no step runs were given.
            String
                outputStepName = outputStepRuns == null ? null : outputStepRuns.stream()
                .map(stepRun -> String.format("(name: '%s', luid: '%s')", stepRun.getFlowOutputStep().getName(), stepRun.getFlowOutputStep().getId()))
                .collect(Collectors.joining(", "));
            // Total rows produced across all given step runs, or 0 when none were passed.
            long rowsProduced = outputStepRuns == null ? 0 : outputStepRuns.stream()
                .mapToLong(IFlowOutputStepRun::getRowsProduced).sum();
            // Writes one pipe-delimited key=value line with string values quoted. NA fills the end
            // time while the run is unfinished, and fills every error field when there is no error
            // info.
            LOGGER.info("message=\"{}\"|jobId={}|jobName=\"{}\"|status={}|queuedTime=\"{}\"|queueTimeSeconds={}|" +
                    "startedTime=\"{}\"|endTime=\"{}\"|totalTimeSeconds={}|runTimeSeconds={}|runType={}|" +
                    "flowName=\"{}\"|flowLuid=\"{}\"|outputStepIds=[{}]|rowsGenerated={}|flow_run_error_type={}|tableau_error_code={}|" +
                    "tableau_error_source={}|tableau_status_code={}|tableau_service_name=\"{}\"|errors=\"{}\"",
                message,
                backgroundJob.getId(),
                backgroundJob.getJobName(),
                status.name(),
                createdAt,
                queueTime,
                startedAt,
                completedAt == null ? NA : completedAt.toString(),
                totalTime,
                runTime,
                flowRunSpec.getTriggerType().name(),
                flow.getName(),
                flow.getLuid(),
                outputStepName == null ? EMPTY_STRING : outputStepName,
                rowsProduced,
                errorInfo == null ? NA : errorInfo.getFlowRunErrorType(),
                errorInfo == null ? NA : errorInfo.getErrorCode(),
                errorInfo == null ? NA : errorInfo.getErrorSource(),
                errorInfo == null ? NA : errorInfo.getStatusCode(),
                errorInfo == null ? NA : errorInfo.getServiceName(),
                errorInfo == null ? NA : errorInfo.getMessage());
        }
    }

    /**
     * Create output step run errors and step errors for deleted output steps when encounter no output steps
     * for a flow run.
     *
     * @param svcProcessUser Service process user
     * @param flowRun Flow run
     * @param flowRunSpecId The flow run spec ID
     * @param scheduleId ScheduleId of the run to determine if flow run was triggered by schedule
     */
    private void createStepRunsAndErrorsForDeletedOutputSteps(
            IAuthenticatedUser svcProcessUser,
            IFlowRun flowRun,
            int flowRunSpecId,
            Integer scheduleId)
    {
        // The message is fixed. Only the error type varies, depending on whether a schedule id was
        // supplied.
        String errorMessage = "Missing output step";
        String errorType = "";

        if (scheduleId == null) {
            errorType = FLOW_RUN_MISSING_OUTPUT_STEP;
        } else {
            errorType = FLOW_RUN_MISSING_OUTPUT_STEP_WITH_SCHEDULE;
        }

        // Hands the run, spec and task id to the service with a client error source, the chosen
        // type and message, and a true flag. The service creates both the step runs and their
        // errors.
        m_flowService.createStepRunsAndErrorsForOutputSteps(
                svcProcessUser,
                flowRun,
                flowRunSpecId,
                TableauErrorSource.Client,
                errorType,
                errorMessage,
                true,
                flowRun.getTaskId());
    }

    @VisibleForTesting
    List<String> validateFlowRunPreconditions(Integer siteId, IFlowRun flowRun, int flowRunSpecId, Integer scheduleId)
    {
        // The service process user is scoped to the given site id for the output step lookup.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Handle case where there are no output steps:
        List<IFlowOutputStep> outputSteps = m_flowService.findFlowOutputStepsByRunSpecId(svcProcessUser, flowRunSpecId);

        // An empty output step list is the only condition checked here. Error records are written
        // through the service and a single message naming the run id is returned. An empty list
        // means no precondition failed.
        if (outputSteps.isEmpty()) {
            createStepRunsAndErrorsForDeletedOutputSteps(svcProcessUser, flowRun, flowRunSpecId, scheduleId);
            return Collections.singletonList("Missing output step for flow " + flowRun.getId());
        }
        return new ArrayList<>();
    }

    TableauRuntimeException fromFlowRunError(FlowRunStatus flowRunStatus)
    {
        // Delegates to the shared helper, which turns a processor run status into an exception.
        // The exception is returned, not thrown, so the caller decides what to do with it.
        return m_flowErrorHelper.fromFlowRunError(flowRunStatus);
    }

    TableauRuntimeException toTableauRuntimeException(Throwable t, int errorCode)
    {
        // Delegates to the shared helper to wrap an arbitrary throwable with the given error code.
        // The result is returned, not thrown.
        return m_flowErrorHelper.toTableauRuntimeException(t, errorCode);
    }
}
