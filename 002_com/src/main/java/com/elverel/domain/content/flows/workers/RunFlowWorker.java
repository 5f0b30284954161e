package com.elverel.domain.content.flows.workers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.flow.orchestration.AttachmentGenerationStatus;
import com.vallalor.flow.orchestration.FlowRunStatus;
import com.vallalor.flow.orchestration.IFlowOrchestrationService;
import com.vallalor.flow.orchestration.OutputNodeStatus;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.client.RemoteOperationArgumentInvalidException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.metadata.FlowChangeMetadata;
import com.elverel.domain.content.flows.metadata.FlowLifeCycleEventType;
import com.elverel.domain.content.flows.metadata.FlowRunDetails;
import com.elverel.domain.content.flows.metadata.FlowRunErrorInfo;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.flows.observers.FlowChangeObservationSupport;
import com.elverel.domain.content.flows.util.FlowRunFailureNotificationHelper;
import com.elverel.domain.content.flows.util.FlowRunJobCancelNotificationHelper;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.JobBulkedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.util.JobOnPremGovThrottleNotificationHelper;
import com.elverel.model.workgroup.util.ServiceDiscoveryHelper;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Registered as a Spring component, so one instance is shared by every job it handles; per-job
 * values come from the current job held by AbstractWorker.
 */
@Component
public class RunFlowWorker extends AbstractWorker {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(RunFlowWorker.class);
  /**
   * Both polling-interval properties feed every backoff built in the constructor. They are the
   * starting delay and the ceiling for the run-start retry, the status polling, the attachment
   * polling and the transient-error retry.
   */
  @VisibleForTesting static final String INITIAL_POLLING_INTERVAL_IN_MILLIS_PROPERTY = "backgrounder.flowprocessor.polling_interval_in_millis.initial";
  @VisibleForTesting static final String MAX_POLLING_INTERVAL_IN_MILLIS_PROPERTY = "backgrounder.flowprocessor.polling_interval_in_millis.max";
  /**
   * Caps how many times the whole run attempt is repeated when isTransientError accepts the
   * failure.
   */
  static final String BACKGROUNDER_FLOW_RUN_JOB_MAX_TRANSIENT_RETRY_PROPERTY = "backgrounder.flow_run_job.max_transient_retry";
  /**
   * isTransientError searches every message in a cause chain for this fragment and treats a match
   * as retryable.
   */
  static final String TABPROTOSRV_LOST_ERROR = "ReadBytes: Communication with the Tableau Protocol Server process was lost";
  /**
   * The status poll stops once a status in this set arrives; any other status, or a null one,
   * causes another poll.
   */
  private static final EnumSet<FlowRunStatus.Status> FLOW_RUN_TERMINAL_STATUS = EnumSet.of(FlowRunStatus.Status.FAILURE, FlowRunStatus.Status.SUCCESS);
  /**
   * Counterpart of FLOW_RUN_TERMINAL_STATUS, used by the attachment polling.
   */
  private static final EnumSet<AttachmentGenerationStatus.Status> FLOW_ATTACHMENT_TERMINAL_STATUS = EnumSet.of(AttachmentGenerationStatus.Status.FAILURE, AttachmentGenerationStatus.Status.SUCCESS);
  private final IAppConfig m_app;
  private final IFlowService m_flowService;
  /**
   * Not final because getFlowOrchestrationService creates the client on first use and stores it
   * here.
   */
  private IFlowOrchestrationService m_flowOrchestrationService;
  /**
   * Retries while the last status is non-terminal. Any thrown exception aborts polling instead of
   * retrying it, and no retry cap or duration is set.
   */
  private final RetryPolicy m_flowOrchestrationPollingPolicy;
  /**
   * Covers only the runFlow start call: retries IllegalStateException and
   * ServiceUnavailableException up to 3 times, so at most 4 calls in total.
   */
  private final RetryPolicy m_flowOrchestrationRunRetryPolicy;
  /**
   * Wraps each whole tryRunFlow attempt, so a transient failure starts a fresh remote run after
   * the earlier one was cancelled.
   */
  private final RetryPolicy m_flowOrchestrationRetryOnTransientErrorPolicy;
  /**
   * Same shape as the status polling policy, applied to attachment generation.
   */
  private final RetryPolicy m_flowOrchestrationAttachmentPollingPolicy;
  private final IUserService m_userService;
  private final RunFlowWorkerHelper m_runFlowWorkerHelper;
  private final IAuditService m_auditService;
  private final IWorkerIdentityService m_workerIdentityService;
  private final ServiceDiscoveryHelper m_serviceDiscoveryHelper;
  private final ISchedulingService m_schedulingService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final FlowChangeObservationSupport m_flowChangeObservers;
  private final IFeatureActivationService m_featureActivationService;
  private final IProjectService m_projectService;
  private final ISubscriptionFlowService m_subscriptionFlowService;
  private final IServerLicenseService m_serverLicenseService;
  private final ISystemUserService m_systemUserService;

  /**
   * Used as the subtitle of every queued run-flow job.
   */
  private static final String FLOW = "Flow";
  /**
   * Service name reported in the ServerStatusInfo of errors raised by this worker.
   */
  private static final String RUN_FLOW_WORKER_SERVICE_NAME = "RunFlowWorker";

  /**
   * Priority used when a task has no priority of its own.
   */
  @VisibleForTesting
  static final String DEFAULT_RUN_NOW_PRIORITY_KEY = "backgrounder.default_run_now_priority";
  /**
   * Both settings are read once in the constructor. Run prevention applies only when the feature
   * is on and the threshold is above zero.
   */
  private final boolean m_autoSuspendFlows;
  private final int m_failureThresholdForRunPrevention;

  /**
   * Keyed by flow run spec id. tryRunFlow stores the sosId of a successful attachment generation,
   * and sendNotification removes it to attach it to the change metadata, so each stored id is
   * delivered at most once.
   */
  private final ConcurrentHashMap<Integer, String> m_attachmentStatusMap = new ConcurrentHashMap<>();

  @Autowired
  public RunFlowWorker(IAppConfig app,
                       IBackgroundJobService backgroundJobService,
                       IFlowService flowService,
                       IInternationalizationService i18nService,
                       ISiteService siteService,
                       IUserService userService,
                       ILocalizedStrings localizedStrings,
                       RunFlowWorkerHelper runFlowWorkerHelper,
                       IAuditService auditService,
                       IWorkerIdentityService workerIdentityService,
                       ServiceDiscoveryHelper serviceDiscoveryHelper,
                       ISchedulingService schedulingService,
                       IAuthorizationService authorizationService,
                       FlowChangeObservationSupport flowChangeObservationSupport,
                       IFeatureActivationService featureActivationService,
                       IProjectService projectService,
                       ISubscriptionFlowService subscriptionFlowService,
                       IServerLicenseService serverLicenseService,
                       ISystemUserService systemUserService) {
    // The base class keeps the job service, localized strings and i18n service that other methods
    // use as m_backgroundJobService, m_localizedStrings and m_i18nService.
    super(backgroundJobService, localizedStrings, i18nService);
    m_app = app;
    m_flowService = flowService;
    m_userService = userService;
    m_runFlowWorkerHelper = runFlowWorkerHelper;
    m_auditService = auditService;
    m_workerIdentityService = workerIdentityService;
    m_serviceDiscoveryHelper = serviceDiscoveryHelper;
    // Read once, so a change to either setting only takes effect when the worker is constructed
    // again.
    m_autoSuspendFlows = m_app.getBool("features.autoSuspendFlowTasks");
    m_failureThresholdForRunPrevention = m_app.getInt("backgrounder.flow_failure_threshold_for_run_prevention");
    m_schedulingService = schedulingService;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_flowChangeObservers = flowChangeObservationSupport;
    m_featureActivationService = featureActivationService;
    m_projectService = projectService;
    m_subscriptionFlowService = subscriptionFlowService;

    // Failsafe withBackoff doubles the delay after each attempt up to the maximum. For example,
    // 1000 and 8000 would give waits of 1000, 2000, 4000 and then 8000 ms from then on.
    long initialPollingIntervalInMillis = m_app.getLong(INITIAL_POLLING_INTERVAL_IN_MILLIS_PROPERTY);
    long maxPollingIntervalInMillis = m_app.getLong(MAX_POLLING_INTERVAL_IN_MILLIS_PROPERTY);
    int runFlowMaxRetry = m_app.getInt(BACKGROUNDER_FLOW_RUN_JOB_MAX_TRANSIENT_RETRY_PROPERTY);
    // The result is the FlowRunStatus returned by the poll lambda in tryRunFlow; a null result
    // counts as not finished.
    m_flowOrchestrationPollingPolicy = new RetryPolicy()
      .retryIf((Object result) -> {
        FlowRunStatus frStatus = (FlowRunStatus) result;
        return frStatus == null || !FLOW_RUN_TERMINAL_STATUS.contains(frStatus.getStatus());
      })
      .withBackoff(initialPollingIntervalInMillis, maxPollingIntervalInMillis, TimeUnit.MILLISECONDS)
      .abortOn(ImmutableList.of(Throwable.class));
    // Any exception other than the two listed fails the start call at once.
    m_flowOrchestrationRunRetryPolicy = new RetryPolicy()
      .retryOn(List.of(IllegalStateException.class, ServiceUnavailableException.class))
      .withBackoff(initialPollingIntervalInMillis, maxPollingIntervalInMillis, TimeUnit.MILLISECONDS)
      .withMaxRetries(3);
    // The predicate is isTransientError, so a non-transient failure such as a reported FAILURE
    // status is thrown on the first attempt.
    m_flowOrchestrationRetryOnTransientErrorPolicy = new RetryPolicy()
      // Retry on transient errors
      .retryOn(RunFlowWorker::isTransientError)
      // Back off from the initial to the max polling interval
      .withBackoff(
        initialPollingIntervalInMillis,
        maxPollingIntervalInMillis, TimeUnit.MILLISECONDS
      )
      // Retry limit is configurable; which errors are retried is
      // decided by isTransientError().
      .withMaxRetries(runFlowMaxRetry);
    // The result is the AttachmentGenerationStatus returned by the poll lambda in
    // waitForAttachmentGeneration.
    m_flowOrchestrationAttachmentPollingPolicy = new RetryPolicy()
      .retryIf((Object result) -> {
        AttachmentGenerationStatus ags = (AttachmentGenerationStatus) result;
        return ags == null || !FLOW_ATTACHMENT_TERMINAL_STATUS.contains(ags.getStatus());
      })
      .withBackoff(initialPollingIntervalInMillis, maxPollingIntervalInMillis, TimeUnit.MILLISECONDS)
      .abortOn(ImmutableList.of(Throwable.class));
    m_serverLicenseService = serverLicenseService;
    m_systemUserService = systemUserService;
  }

  /**
   * Creates the orchestration client lazily on first use and reuses it afterwards.
   */
  private IFlowOrchestrationService getFlowOrchestrationService() {
    if (m_flowOrchestrationService == null) {
      // Local machine addresses plus the worker name form the set of host names that count as this
      // machine for discovery.
      Set<String> localhostAddresses = new HashSet<>(new NetworkAddressProvider().getMachineAddresses());
      localhostAddresses.add(m_workerIdentityService.getWorkerName());
      // Discovers the "floworchestration" service by host and process number, passing 0, and
      // builds a client proxy for IFlowOrchestrationService.
      m_flowOrchestrationService = m_serviceDiscoveryHelper
        .getProxyClientFactoryUsingHostProcNumDiscovery("floworchestration", localhostAddresses, 0)
        .createClient(IFlowOrchestrationService.class);
    }
    return m_flowOrchestrationService;
  }

  /**
   * Executes the given runnable in the context of the flow owner actor.
   *
   * @param serviceProcessUser the service process user, unable to get flow owner without this info
   * @param flowOwnerId the Id of the flow owner to whom to assign the actor
   * @param runnable runnable that is to be run for that actor
   */
  private void runWithFlowOwnerActor(IAuthenticatedUser serviceProcessUser, int flowOwnerId, Runnable runnable) {
    // The lookup runs as the service process user, and user-visibility exceptions are wrapped by
    // CheckedExceptionHandler rather than declared.
    IUser flowOwner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
      m_userService.getUserForId(serviceProcessUser, flowOwnerId));
    // A missing owner stops the work before any orchestration call is made.
    if (flowOwner == null) {
      throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "Flow owner with ID " + flowOwnerId + " could not be found.");
    }
    // Site id and LUID come from the current job's site, so the actor always belongs to the job's
    // site even though the user is the flow owner.
    int siteId = getCurrentJob().getSiteId();
    String siteLuid = m_siteService.getSite(siteId).getLuid();
      // The actor carries the owner's id, qualified name and LUID, so calls made inside the
      // runnable are attributed to the flow owner rather than to the service process user.
      ProtobufActor actor = ProtobufActor.newBuilder()
        .setSiteId(siteId)
        .setSiteLuid(siteLuid)
        .setUserId(flowOwner.getId())
        .setUsername(flowOwner.getQualifiedName())
        .setUserLuid(flowOwner.getLuid())
        .build();
      // The actor is bound only while the runnable executes.
      ActorV1Context.with(actor).run(runnable);
  }

  /**
   * Entry point for a queued run-flow job; args[0] is the list built by withArgs in
   * addTaskToBackgroundJobQueueAndReturnJob.
   */
  @Override
  @Instrumented(value = "worker.runFlow.execute")
  @Trace(dispatcher = true, metricName = "worker.runFlow.execute")
  public void execute(Object... args) throws Exception {
    // Positions are fixed: 0 is the flow run spec id, 1 the task id, which is null when there is
    // no task, and 2 the flow owner id when the job was queued.
    List<Integer> params = (List) args[0];
    int flowRunSpecId = params.get(0);
    Integer taskId = params.get(1);
    Integer ownerIdAtRunStart = params.get(2);
    // Service process user for the job's site, used for every lookup and update that follows.
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(m_currentJob.getSiteId());

    // The record must be marked started before the remote run so that its start time is available
    // to requestFlowRunAndWaitForCompletion.
    IFlowRun flowRun = markFlowRunAsStarted(ownerIdAtRunStart, taskId, flowRunSpecId, serviceProcessUser);
    int flowOwnerId = ownerIdAtRunStart;
    // The run is attributed to the owner recorded at enqueue time, not to the flow's current
    // owner.
    runWithFlowOwnerActor(serviceProcessUser, flowOwnerId,
      () -> requestFlowRunAndWaitForCompletion(flowRunSpecId, taskId, flowRun, serviceProcessUser, ownerIdAtRunStart));
  }

  /**
   * Handles a cancelled job: stops the remote run and marks the local record cancelled.
   */
  @Override
  @Instrumented(value = "worker.runFlow.executeOnCancel")
  public void executeOnCancel() {
    IAuthenticatedUser serviceProcessUser = m_authorizationService
            .getAuthenticatedServiceProcessUser(m_currentJob.getSiteId());
    int jobId = m_currentJob.getId();
    // A missing record ends the method with only an info log, so cancelling a job whose run was
    // deleted does not fail.
    Optional<IFlowRun> flowRunOpt = m_runFlowWorkerHelper.getFlowRunForJobId(serviceProcessUser, jobId, true);
    if (!flowRunOpt.isPresent()) {
      S_LOGGER.info("Flow run was not found. Job ID: " + jobId);
      return;
    }

    IFlowRun flowRun = flowRunOpt.get();
    int flowOwnerId = flowRun.getFlowRunSpec().getFlow().getOwnerId();
    // Uses the flow's current owner as the actor. tryCancelFlow swallows its own errors, so the
    // local record is marked cancelled even if the remote cancel fails.
    runWithFlowOwnerActor(serviceProcessUser, flowOwnerId, () -> tryCancelFlow(flowRun.getFlowProcessorRunId()));
    // The record is marked cancelled before the event is logged, so the logged run reflects the
    // cancelled state.
    m_flowService.markFlowRunAsCancelled(serviceProcessUser, flowRun.getId());
    m_runFlowWorkerHelper.logFlowRunEvent(m_currentJob, flowRun, RunFlowWorkerHelper.FlowRunLogStatus.CANCELLED,
            "The flow run was cancelled.");
  }

  /**
   * Builds and sends the cancellation e-mail and observer event. Every exception inside is logged
   * as a warning and never thrown.
   */
  @Override
  public void sendNotificationOnCancel(SystemUserId systemUserToNotifyId,
                                       SystemUserId systemUserCancellingId,
                                       String cancellationReason,
                                       String scheduleName,
                                       ITask task) throws Exception {
    // Because the whole body is inside this try, a missing user, run or flow only loses the
    // notification.
    try {
      int siteId = m_currentJob.getSiteId();
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

      IUser siteUserToNotify = m_userService.getSiteUser(serviceProcessUser, siteId, systemUserToNotifyId);
      IUser cancellerUser = m_userService.getSiteUser(serviceProcessUser, siteId, systemUserCancellingId);
      ISystemUser systemUserCancelling = cancellerUser.getSystemUser();
      IFlowRun flowRun = getFlowRun(serviceProcessUser);
      IFlow flow = m_flowService.getFlow(serviceProcessUser, flowRun.getFlowId());
      String projectName = null;
      // A flow without a findable project is still notified, with a null project name.
      try {
        IProject flowProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, flow);
        if (flowProject != null) {
          projectName = flowProject.getName();
        }
      } catch (NotFoundException e) {
        m_logger.warn(String.format("Project for flow with ID {%d} not found when getting flow project name.", flow.getId()), e);
      }

      // Built before the observer notification, but only sent if the site-level check below allows
      // it.
      FlowRunJobCancelNotificationHelper notification =
        new FlowRunJobCancelNotificationHelper(siteId, m_authorizationService, m_localizedStrings, m_app, m_userService, m_siteService,
          siteUserToNotify.getSystemUser(), systemUserCancelling, m_currentJob, cancellationReason, flow.getName(), projectName, scheduleName,
          flowRun);

      // Observers are told of the cancellation regardless of the e-mail setting, with the notified
      // user and the cancelling user as ids.
      sendNotification(FlowLifeCycleEventType.Cancelled, IFlowService.FinishCode.Cancelled, m_currentJob.getTaskId(), siteUserToNotify.getId(), cancellerUser.getId());

      // The e-mail goes only to the user to notify, and only when
      // flowRunNotificationsEnabledDeprecated allows it for that user on this site.
      if (m_flowService.flowRunNotificationsEnabledDeprecated(siteId, siteUserToNotify.getId())) {
        m_runFlowWorkerHelper.sendNotification(notification, siteUserToNotify, flowRun.getId());
      }
    } catch(Exception ex) {
      m_logger.warn("Exception sending flow run cancel notification: ", ex);
    }
  }

  /**
   * Loads the flow run record linked to the current job, or throws.
   */
  private IFlowRun getFlowRun(IAuthenticatedUser serviceProcessUser) {
    int jobId = m_currentJob.getId();
    Optional<IFlowRun> flowRunOptional = m_runFlowWorkerHelper.getFlowRunForJobId(serviceProcessUser, jobId, true);
    if (!flowRunOptional.isPresent()) {
      // Raised as a NOT_FOUND client error, so callers such as execute fail the job when the run
      // record is gone.
      throw new TableauRuntimeException("Flow run was not found. Job ID: " + jobId,
        new ServerStatusInfo(new TableauErrorCode(2090365188), TableauErrorSource.Client,
          TableauStatusCode.NOT_FOUND, RUN_FLOW_WORKER_SERVICE_NAME));
    }
    return flowRunOptional.get();
  }

  /**
   * Audits scheduled runs, persists the started state and logs the IN_PROGRESS event.
   */
  private IFlowRun markFlowRunAsStarted(Integer ownerIdAtRunStart, Integer taskId, int flowRunSpecId, IAuthenticatedUser serviceProcessUser) {
    IFlowRun flowRun = getFlowRun(serviceProcessUser);
    // Only runs with a task are audited as scheduled runs; a run without a task skips the audit.
    if (taskId != null) {
      m_auditService.auditRunFlowScheduled(ownerIdAtRunStart, flowRun.getFlowRunSpec().getFlow().getId(), taskId);
    }

    S_LOGGER.info("Executing [Run Flow] with Flow Id: {}, Run Spec ID: {}, Flow Run ID: {}, Owner Id at Run Start : {}, Flow Runner User ID: {}, and optional Task ID: {}.",
      flowRun.getFlowId(), flowRunSpecId, flowRun.getId(), ownerIdAtRunStart, flowRun.getUserId(), taskId);
    // The helper returns the updated record, which replaces the one loaded above so its start time
    // is the one just stored.
    flowRun = m_runFlowWorkerHelper.markFlowRunAsStarted(serviceProcessUser, flowRun, m_currentJob.getFinishCode());
    m_runFlowWorkerHelper.logFlowRunEvent(m_currentJob, flowRun, RunFlowWorkerHelper.FlowRunLogStatus.IN_PROGRESS, "The flow run has started.");
    return flowRun;
  }

  /**
   * Drives one run from start to end and guarantees finalization. Any failure is converted to a
   * runtime exception carrying a ServerStatusInfo and rethrown, while the finally block always
   * finalizes the record, updates runtime owners and marks the flow for reindexing.
   */
  @VisibleForTesting
  void requestFlowRunAndWaitForCompletion(int flowRunSpecId, Integer taskId, IFlowRun flowRun,
                                          IAuthenticatedUser serviceProcessUser, Integer ownerIdAtRunStart) {
    // Shared with the polling lambda: it holds the last status received, or null if none arrived,
    // and is read again in the catch and finally blocks.
    AtomicReference<FlowRunStatus> flowRunStatus = new AtomicReference<>();
    TaskIdWrapper taskIdWrapper = new TaskIdWrapper(taskId);
    // Start time comes from the record written by markFlowRunAsStarted and is reused for every
    // status update.
    long startTime = flowRun.getStartedAt().getTime();
    int flowRunId = flowRun.getId();
    FlowRunErrorInfo errorInfo = null;
    // Precondition checks sit inside the try so that their failure goes through the same
    // conversion and finalization as a run failure.
    try {
      validateFlowRunPreconditions(flowRun, flowRunSpecId, taskId);
      // Each transient failure repeats the whole of tryRunFlow, including a new runFlow call, up
      // to the configured retry count.
      Failsafe.with(m_flowOrchestrationRetryOnTransientErrorPolicy).run(() ->
        tryRunFlow(flowRunSpecId, flowRun, flowRunStatus, taskIdWrapper, startTime));
    } catch (Exception e) {
      // Null when the failure happened before any status poll succeeded.
      FlowRunStatus status = flowRunStatus.get();
      // When no status was ever received, updateFlowRun records the run as FAILURE with the
      // current time as its end.
      updateFlowRun(flowRun, flowRunSpecId, taskIdWrapper, startTime, status, flowRunStatus.get());
      S_LOGGER.info("Flow run failed. Run Spec ID: {}. Flow Run ID: {}. Task ID: {}. Status: {}.",
        flowRunSpecId, flowRunId, taskId, status, e);
// Find the cause and convert to TableauRuntimeException
      TableauRuntimeException tableauRuntimeException;
      // Failsafe may wrap the failure one or more times, so the loop below peels off every
      // FailsafeException layer to reach the real cause.
      if (e instanceof FailsafeException) {
        Throwable throwable = e;
        // For example, a FailsafeException wrapping a FailsafeException that wraps an
        // IllegalStateException ends on the IllegalStateException.
        while (throwable instanceof FailsafeException) {
          throwable = throwable.getCause();
        }

        // An existing runtime exception with a status is kept as is, so its error code and status
        // survive; anything else is converted by the helper with a fixed code.
        if (throwable instanceof TableauRuntimeException) {
          tableauRuntimeException = (TableauRuntimeException) throwable;
        } else {
          // The code differs from the one used for unwrapped exceptions, which tells apart
          // failures that came through Failsafe from failures thrown directly.
          tableauRuntimeException = m_runFlowWorkerHelper.toTableauRuntimeException(throwable, -1242646400);
        }
      } else if (e instanceof TableauRuntimeException) {
        tableauRuntimeException = (TableauRuntimeException) e;
      } else {
        tableauRuntimeException = m_runFlowWorkerHelper.toTableauRuntimeException(e, 938598883);
      }
      // Assigned here so that the finally block can pass the error details to
      // finalizeFlowRunStatus.
      errorInfo = FlowRunErrorInfo.fromTableauRuntimeException(tableauRuntimeException);
      // The converted exception, not the original, is what fails the job.
      throw tableauRuntimeException;
    } finally {
      // On success this is the terminal status from polling; on failure it may be null or a
      // non-terminal status.
      FlowRunStatus finalFlowRunStatus = flowRunStatus.get();
      m_logger.info("Finalizing flow run status of {} and error info {} for flow run {}.",
        getFlowRunStatusString(finalFlowRunStatus), getErrorInfoMessage(errorInfo), flowRunId);
      // Runs on success too, with a null errorInfo, so incomplete output steps are still marked
      // failed and the run event is logged.
      finalizeFlowRunStatus(flowRunId, flowRunSpecId, taskId, serviceProcessUser, errorInfo);
      // Receives the final status, which may be null if the run never reported one.
      m_runFlowWorkerHelper.updateFlowRuntimeOwnersForFlowRun(serviceProcessUser, ownerIdAtRunStart, flowRun, finalFlowRunStatus);
      // The false argument is the non-forced form; sendNotificationOnFailure passes true.
      m_runFlowWorkerHelper.markFlowForReindexingOnComplete(flowRun.getFlowId(), m_currentJob.getSiteId(), false);
    }
  }

  /**
   * Throws FAILED_PRECONDITION when the helper reports any problems, after recording each one as a
   * job note.
   */
  private void validateFlowRunPreconditions(IFlowRun flowRun, Integer flowRunSpecId, Integer taskId) {
    ITask task = null;
    if (taskId != null) {
      task = m_schedulingService.gentlyFindTaskById(taskId);
    }
    // Stays null when there is no task id or the task is no longer found, and the helper is then
    // given a null schedule.
    Integer scheduleId = null;
    if (task != null) {
      scheduleId = task.getScheduleId();
    }

    // An empty list means the run may proceed.
    List<String> errorMessages = m_runFlowWorkerHelper.validateFlowRunPreconditions(
      m_currentJob.getSiteId(), flowRun, flowRunSpecId, scheduleId);
    if (errorMessages.isEmpty()) // Validated, will proceed to run the flow.
    {
      return;
    }

    // Each message becomes its own job note, while the exception message joins them; for example
    // "A" and "B" give "A, B".
    errorMessages.forEach(this::addNote);
    // The exception is raised before the retry block, so a failed precondition is never retried.
    throw new TableauRuntimeException(String.join(", ", errorMessages),
      new ServerStatusInfo(new TableauErrorCode(-185104518), TableauErrorSource.Client,
        TableauStatusCode.FAILED_PRECONDITION, RUN_FLOW_WORKER_SERVICE_NAME));
  }

  /**
   * Null-tolerant formatting for the log line in the finally block.
   */
  String getFlowRunStatusString(FlowRunStatus flowRunStatus) {
    return flowRunStatus == null ? "null" : flowRunStatus.getStatus().toString();
  }

  String getErrorInfoMessage(FlowRunErrorInfo errorInfo) {
    return errorInfo == null ? "null" : errorInfo.getMessage();
  }

  /**
   * One attempt: start the remote run, poll until it ends, then fail or wait for attachments. If
   * it fails before a terminal status is known, the remote run is cancelled.
   */
  void tryRunFlow(int flowRunSpecId, IFlowRun flowRun, AtomicReference<FlowRunStatus> flowRunStatus,
                  TaskIdWrapper taskIdWrapper, long startTime) {
    FlowRunStatus finalFlowRunStatus = null;
    String flowProcessorRunId = null;
    try {
      // A null task id is sent as 0, so the orchestration service always receives an int.
      flowProcessorRunId = Failsafe.with(m_flowOrchestrationRunRetryPolicy)
        .onFailedAttempt((Throwable failure) -> S_LOGGER.warn("Failed attempt of flowOrchestration.runFlow(), retrying: {}", failure.toString()))
        .onFailure((Throwable failure) -> S_LOGGER.warn("All attempts of flowOrchestration.runFlow() failed: {}", failure.toString()))
        .get(() -> getFlowOrchestrationService().runFlow(flowRunSpecId, taskIdWrapper.m_taskId == null ? 0 : taskIdWrapper.m_taskId));

      // Copied to an effectively final variable so the polling lambda can capture it.
      String finalFlowProcessorRunId = flowProcessorRunId;
      // Any exception from a status call aborts polling at once, so remote errors surface to the
      // outer transient-error retry.
      Failsafe.with(m_flowOrchestrationPollingPolicy)
        .onAbort((Throwable failure) -> S_LOGGER.warn("flowOrchestrationService.getFlowRunStatus() retry cycle aborted: {}", failure.toString()))
        .onFailedAttempt((Throwable failure) -> S_LOGGER.warn("flowOrchestrationService.getFlowRunStatus() failed status attempt: {}", failure.toString()))
        .get(() -> {
          S_LOGGER.debug("Requesting status update for flow {}", finalFlowProcessorRunId);
          // Each poll queries the remote run by the id returned from runFlow.
          FlowRunStatus newFlowRunStatus = getFlowOrchestrationService().getFlowRunStatus(finalFlowProcessorRunId);
          S_LOGGER.info("Updating status for {} with {} task {}", finalFlowProcessorRunId, newFlowRunStatus.getStatus(), taskIdWrapper.m_taskId);
          if (S_LOGGER.isDebugEnabled()) {
            S_LOGGER.debug("Status: {}", m_runFlowWorkerHelper.flowStatusToString(newFlowRunStatus));
          }
          // The previous status is passed in so that updateFlowRun skips writing a status equal to
          // the last one.
          updateFlowRun(flowRun, flowRunSpecId, taskIdWrapper, startTime, newFlowRunStatus, flowRunStatus.get());
          // Set after the update, so during updateFlowRun the reference still holds the previous
          // status.
          flowRunStatus.set(newFlowRunStatus);
          return newFlowRunStatus;
        });

      // Assigned only after polling ends, so it stays null if polling aborted; the catch block
      // relies on that to decide whether to cancel.
      finalFlowRunStatus = flowRunStatus.get();
      AtomicReference<AttachmentGenerationStatus> attachmentStatus = new AtomicReference<>();
      // A FAILURE status is thrown as an exception built from the status, and the outer retry
      // repeats it only if isTransientError accepts that exception.
      if (finalFlowRunStatus.getStatus().equals(FlowRunStatus.Status.FAILURE)) {
        throw m_runFlowWorkerHelper.fromFlowRunError(finalFlowRunStatus);
      } else if (finalFlowRunStatus.getStatus().equals(FlowRunStatus.Status.SUCCESS)) {
        // The task id is taken from the run record, not from taskIdWrapper.
        if (needsAttachmentGeneration(flowRunSpecId, flowRun, flowRun.getTaskId())) {
          waitForAttachmentGeneration(attachmentStatus, flowProcessorRunId, taskIdWrapper);
          // A failed attachment generation leaves the run successful and stores nothing, so the
          // notification carries no attachment id.
          if (AttachmentGenerationStatus.Status.SUCCESS.equals(attachmentStatus.get().getStatus())) {
            String sosLuid = attachmentStatus.get().getSosId();
            // A successful attachment status must include its sosId.
            Preconditions.checkNotNull(sosLuid);
            m_attachmentStatusMap.put(flowRunSpecId, sosLuid);
          }
        }
      }

    } catch (Exception ex) {
      m_logger.error("Exception running flow. Flow run status: {} final flow run status: {}. ", flowRunStatus.get(), finalFlowRunStatus, ex);
      // A null final status means the run may still be active remotely, so it is cancelled before
      // the error propagates. When runFlow itself failed, the id is null and tryCancelFlow does
      // nothing.
      if (finalFlowRunStatus == null) {
        tryCancelFlow(flowProcessorRunId);
      }
      throw ex;
    }
  }

  /**
   * Polls attachment generation for a finished run until it reaches SUCCESS or FAILURE, leaving
   * the last status in attachmentStatus. Errors are logged and rethrown.
   */
  void waitForAttachmentGeneration(AtomicReference<AttachmentGenerationStatus> attachmentStatus, String flowProcessorRunId, TaskIdWrapper taskIdWrapper) {
    try {
      S_LOGGER.info("Requesting attachment status for flow {} with task {}", flowProcessorRunId, taskIdWrapper.m_taskId);
      // As with run polling, any exception aborts the polling rather than being retried.
      Failsafe.with(m_flowOrchestrationAttachmentPollingPolicy)
        .onAbort((Throwable failure) -> S_LOGGER.warn("flowOrchestrationService.getAttachmentGenerationStatus() retry cycle aborted: {}",
          failure.toString()))
        .onFailedAttempt((Throwable failure) -> S_LOGGER.warn("flowOrchestrationService.getAttachmentGenerationStatus() failed status attempt: {}",
          failure.toString()))
        .get(() -> {
          S_LOGGER.debug("Requesting attachment status for flow {} with task {}", flowProcessorRunId, taskIdWrapper.m_taskId);
          AttachmentGenerationStatus newAttachmentStatus = getFlowOrchestrationService().getAttachmentGenerationStatus(flowProcessorRunId);
          if (S_LOGGER.isDebugEnabled()) {
            S_LOGGER.debug("Attachment Status: {}", m_runFlowWorkerHelper.attachmentStatusToString(flowProcessorRunId, newAttachmentStatus));
          }
          attachmentStatus.set(newAttachmentStatus);
          return newAttachmentStatus;
        });

    } catch (Exception ex) {
      S_LOGGER.error("Get AttachmentGnerationStatus Failed: {}", ex);
      throw ex;
    }
  }

  /**
   * Attachments are needed only for runs with a task, on sites with flow subscriptions enabled,
   * whose output steps have at least one attachment output format.
   */
  private boolean needsAttachmentGeneration(int flowRunSpecId, IFlowRun flowRun, Integer taskId) {
    // interactive run
    if (taskId == null) {
      return false;
    }

    // flow subscriptions are not enabled for the site
    int siteId = flowRun.getSiteId();
    // Checked before any spec lookup, so sites without subscriptions cost no further queries.
    if (!m_subscriptionFlowService.isFlowSubscriptionEnabledForSite(siteId)) {
      return false;
    }

    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(serviceProcessUser, flowRunSpecId);
    List<Integer> outputStepIds = flowRunSpec.getOutputStepIds();
    // An empty output step list in the spec means all outputs; the ids are then taken from this
    // run's output step runs.
    if (outputStepIds.isEmpty()) {
      outputStepIds = m_flowService.getFlowOutputStepRunsForFlowRuns(serviceProcessUser, ImmutableSet.of(flowRun.getId()))
        .get(flowRun.getId())
        .stream()
        .map(fosr -> fosr.getFlowOutputStep().getId())
        .collect(Collectors.toList());
    }

    // no attachment output formats
    Map<?, ?> attachmentFormatMap =
      m_subscriptionFlowService.getDistinctAttachmentOutputFormatByFlowRunSpecIdTaskId(
        serviceProcessUser,
        flowRunSpec,
        siteId,
        taskId,
        outputStepIds);
    // Attachments are generated only when at least one attachment output format is configured for
    // these output steps and this task.
    if (attachmentFormatMap.isEmpty()) {
      return false;
    }

    return true;
  }

  /**
   * Determines whether the exception can be identified as a transient error
   * that should trigger a retry.
   *
   * @param ex Exception/Error to be analyzed
   * @return {@code true} if retry should be triggered, {@code false} if there
   *         should be no retry
   */
  static boolean isTransientError(final Throwable ex) {
    // The type check applies only to the outermost throwable; the message check below walks the
    // whole cause chain.
    if (ex instanceof ServiceUnavailableException ||
        ex instanceof IllegalStateException ||
        ex instanceof RemoteOperationArgumentInvalidException) {
      S_LOGGER.info("retrying on transient error: {} - {}", ex.getClass(), ex.getMessage());
      return true;
    }
    // For example, a RuntimeException whose cause's message contains TABPROTOSRV_LOST_ERROR is
    // transient, even though its own message does not match.
    Throwable throwable = ex;
    while (throwable != null) {
      final String message = throwable.getMessage();
      // Null messages are skipped rather than compared.
      if (message != null && message.contains(TABPROTOSRV_LOST_ERROR)) {
        S_LOGGER.info("retrying on transient error: {} - {}", throwable.getClass(), throwable.getMessage());
        return true;
      }
      throwable = throwable.getCause();
    }
    S_LOGGER.info("error not transient. will fail immediately.");
    return false;
  }

  /**
   * Reloads the run after the attempt so that marking and logging work on its stored state, not on
   * the copy held in memory.
   */
  private void finalizeFlowRunStatus(int flowRunId, int flowRunSpecId, Integer taskId,
                                     IAuthenticatedUser serviceProcessUser, FlowRunErrorInfo errorInfo) {
    // Uses the two-argument lookup, unlike the other lookups in this class that pass true.
    Optional<IFlowRun> updatedFlowRun = m_runFlowWorkerHelper.getFlowRunForJobId(serviceProcessUser, m_currentJob.getId());
    if (!updatedFlowRun.isPresent()) {
      S_LOGGER.warn("Flow run {} was deleted as run was finishing!", flowRunId);
    } else {
      IFlowRun flowRun = updatedFlowRun.get();
      List<IFlowOutputStepRun> flowOutputStepRuns = m_flowService.getFlowOutputStepRunsForFlowRuns(
        serviceProcessUser, ImmutableSet.of(flowRunId)).get(flowRunId);
      // Marks the run failed only if it or any output step run is below 100 percent progress.
      markRunAsFailedOrCancelledIfNecessary(flowRunId, flowRunSpecId, taskId, flowRun, flowOutputStepRuns, errorInfo);
      m_runFlowWorkerHelper.logFlowRunEvent(m_currentJob, flowRun, flowOutputStepRuns, errorInfo);
    }
  }

  /**
   * Asks the orchestration service to cancel a remote run. It does nothing for a null or empty id
   * and logs any failure instead of throwing, so callers in error paths keep their original
   * exception.
   */
  private void tryCancelFlow(String flowProcessorRunId) {
    S_LOGGER.info("Trying to cancel flowProcessorRunId {}", flowProcessorRunId);
    /**
     * The flow may not have been started or may already have finished; a failed
     * cancel is only logged.
     */
    if (!Strings.isNullOrEmpty(flowProcessorRunId)) {
      try {
        getFlowOrchestrationService().cancelFlowRun(flowProcessorRunId);
      } catch (Exception e) {
        S_LOGGER.warn("There was a problem cancelling flow run {} after an error occurred. It may have already been completed.",
          flowProcessorRunId, e);
      }
    }
  }

  /**
   * Returns false for any arguments.
   */
  public boolean runIfSiteSuspended(Object... args) {
    return false;
  }

  /**
   * Publishes a lifecycle event to the flow change observers for the current job. When the run
   * record is gone, a reduced event is sent with only site data and run details without a run id.
   */
  private void sendNotification(FlowLifeCycleEventType eventType,
                                IFlowService.FinishCode finishCode,
                                Integer taskId,
                                Integer userToNotifyId,
                                Integer userCancellingId) {
    // The job creator is reported as the flow runner.
    int flowRunnerUserId = getCurrentJob().getCreatorId();
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(getCurrentJob().getSiteId());
    int jobId = getCurrentJob().getId();
    // The run may already have been deleted, which selects the reduced event below.
    Optional<IFlowRun> flowRunOptional = m_runFlowWorkerHelper.getFlowRunForJobId(serviceProcessUser, jobId, true);
    ISite site = m_siteService.getSite(getCurrentJob().getSiteId());
    IFlowChangeMetadata changeMetadata;
    if (flowRunOptional.isPresent()) {
      IFlowRun flowRun = flowRunOptional.get();
      IFlow flow = m_flowService.getFlow(serviceProcessUser, flowRun.getFlowId());
      FlowRunDetails flowRunDetails = new FlowRunDetails(flowRun.getId(), flowRunnerUserId, taskId, jobId, finishCode);
      FlowChangeMetadata.FlowChangeMetadataBuilder changeMetadataBuilder = new FlowChangeMetadata.FlowChangeMetadataBuilder()
        .setChangeEventType(eventType)
        .setSiteLuid(site.getLuid())
        .setSiteName(site.getName())
        .setFlowName(flow.getName())
        .setFlowLuid(flow.getLuid())
        .setFlowRunDetails(flowRunDetails)
        .setFlow(flow);

      // Both user ids are optional; only the cancel path supplies them.
      if (userToNotifyId != null) {
        changeMetadataBuilder.setUserId(userToNotifyId);
      }
      if (userCancellingId != null) {
        changeMetadataBuilder.setCancelRequesterId(userCancellingId);
      }
      // Removing the entry hands the attachment id to this event only, so a later notification for
      // the same spec does not reuse it.
      String sosLuid = m_attachmentStatusMap.remove(flowRun.getFlowRunSpec().getId());
      if (sosLuid != null) {
        changeMetadataBuilder.setAttachmentSosLuid(sosLuid);
      }
      changeMetadata = changeMetadataBuilder.build();
    } else {
      m_logger.info("The associated flow was not found, it might have been deleted by a user," +
        "Task ID {}, Job ID: {}, FinishCode {}", taskId, jobId, finishCode);
      // The run id is null here because no run record exists.
      FlowRunDetails flowRunDetails = new FlowRunDetails(null, flowRunnerUserId, taskId, jobId, finishCode);
      changeMetadata = new FlowChangeMetadata.FlowChangeMetadataBuilder()
        .setChangeEventType(eventType)
        .setSiteLuid(site.getLuid())
        .setSiteName(site.getName())
        .setFlowRunDetails(flowRunDetails)
        .build();
    }
    // Sent in both branches, so observers hear about every call.
    m_flowChangeObservers.notifyObservers(changeMetadata);
  }

  /**
   * Event for a job that was recorded as failed without running. It takes the job explicitly
   * because that job is not the current job, and the run id is null because no run record was
   * created.
   */
  private void sendSuspensionNotification(FlowLifeCycleEventType eventType,
                                          IFlowService.FinishCode finishCode,
                                          Integer taskId,
                                          int flowId,
                                          IBackgroundJob job) {
    int flowRunnerUserId = job.getCreatorId();
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
    IFlow flow = m_flowService.getFlow(serviceProcessUser, flowId);

    // The run id is null because a suspended task gets no flow run record.
    FlowRunDetails flowRunDetails = new FlowRunDetails(null, flowRunnerUserId, taskId, job.getId(), finishCode);
    ISite site = m_siteService.getSite(job.getSiteId());
    IFlowChangeMetadata changeMetadata = new FlowChangeMetadata.FlowChangeMetadataBuilder()
      .setChangeEventType(eventType)
      .setSiteLuid(site.getLuid())
      .setSiteName(site.getName())
      .setFlowName(flow.getName())
      .setFlowLuid(flow.getLuid())
      .setFlowRunDetails(flowRunDetails)
      .setFlow(flow)
      .build();
    m_flowChangeObservers.notifyObservers(changeMetadata);
  }

  /**
   * Publishes a Completed event with a Success finish code; only the task id, at position 1, is
   * read from the job arguments.
   */
  @Override
  public void sendNotificationOnSuccess(Object... args) {
    // Same argument layout as in execute.
    List<Integer> params = (List) args[0];
    Integer taskId = params.get(1);
    sendNotification(FlowLifeCycleEventType.Completed, IFlowService.FinishCode.Success, taskId, null, null);
  }

  /**
   * Handles a timed-out or throttled job: cancels the remote run, marks the run failed and sends
   * the e-mail, and the finally block publishes a Completed event with a Failure finish code.
   */
  @Override
  public void sendNotificationOnFailure(Object... args) throws Exception {
    // Without the feature flag, a CANCEL finish code suppresses all failure handling here,
    // including the observer event.
    if (!m_featureActivationService.isFeatureActive("Maestro.RunFlowDailyTimeLimit", false) &&
        m_currentJob.getFinishCode() == IBackgroundJob.FinishCode.CANCEL) {
      return;
    }

    List<Integer> params = (List) args[0];
    int flowRunSpecId = params.get(0);
    Integer taskId = params.get(1);
    int flowRunnerUserId = getCurrentJob().getCreatorId();
    // A CANCEL finish code is treated as throttling, and any other finish code as a timeout.
    boolean throttled = m_currentJob.getFinishCode() == IBackgroundJob.FinishCode.CANCEL;
    // Throttling under on-premises governance is reported by sendNotificationOnThrottle, so it
    // skips both the e-mail and the observer event here.
    boolean onPremGovThrottle = m_serverLicenseService.hasOnPremiseGovernanceEnabled() && throttled;
    // No catch: any exception propagates, but the finally block still publishes the observer
    // event.
    try {
      int siteId = m_currentJob.getSiteId();
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
      IUser flowRunnerUser = m_userService.getUserForId(serviceProcessUser, flowRunnerUserId);

      int jobId = getCurrentJob().getId();
      // A missing run record throws NOT_FOUND; the finally block still runs.
      Optional<IFlowRun> flowRunOpt = m_runFlowWorkerHelper.getFlowRunForJobId(serviceProcessUser, jobId, true);
      if (!flowRunOpt.isPresent()) {
        throw new TableauRuntimeException("Flow run was not found. Job ID: " + jobId,
          new ServerStatusInfo(new TableauErrorCode(-1896435271), TableauErrorSource.Client,
            TableauStatusCode.NOT_FOUND, RUN_FLOW_WORKER_SERVICE_NAME));
      }

      IFlowRun flowRun = flowRunOpt.get();
      int flowRunId = flowRun.getId();
      List<IFlowOutputStepRun> flowOutputStepRuns = m_flowService.getFlowOutputStepRunsForFlowRuns(
        serviceProcessUser, ImmutableSet.of(flowRunId)).get(flowRunId);
      int flowId = flowRun.getFlowId();

      int flowOwnerId = flowRun.getFlowRunSpec().getFlow().getOwnerId();
      // Stops the remote run, acting as the current flow owner, so it stops using resources after
      // the job ended.
      runWithFlowOwnerActor(serviceProcessUser, flowOwnerId, () -> tryCancelFlow(flowRun.getFlowProcessorRunId()));

      // The error type and status code follow the throttled flag: RESOURCE_EXHAUSTED for
      // throttling and DEADLINE_EXCEEDED for a timeout.
      RunFlowWorkerHelper.BackgrounderError backgrounderError = throttled
        ? RunFlowWorkerHelper.BackgrounderError.ThrottleError
        : RunFlowWorkerHelper.BackgrounderError.TimeoutError;
      String errorMessage = throttled
        ? String.format("Execution of flow with ID %s throttled (flow run ID: %s)", flowRun.getFlowId(), flowRunId)
        : String.format("Execution of flow with ID %s timed out (flow run ID: %s)", flowRun.getFlowId(), flowRunId);
      // The status code is chosen from the error type, which is itself chosen by the throttled
      // flag.
      FlowRunErrorInfo errorInfo = new FlowRunErrorInfo.Builder()
        .setMessage(errorMessage)
        .setErrorSource(TableauErrorSource.Client)
        .setFlowRunErrorType(backgrounderError.name())
        .setStatusCode(backgrounderError == RunFlowWorkerHelper.BackgrounderError.ThrottleError
          ? TableauStatusCode.RESOURCE_EXHAUSTED
          : TableauStatusCode.DEADLINE_EXCEEDED)
        .build();
      // Only a run or output step below 100 percent progress is overwritten with FAILURE and this
      // error.
      markRunAsFailedOrCancelledIfNecessary(flowRunId, flowRunSpecId, taskId, flowRun, flowOutputStepRuns, errorInfo);
      // Passes true, the forced form, unlike the false used in requestFlowRunAndWaitForCompletion.
      m_runFlowWorkerHelper.markFlowForReindexingOnComplete(flowRun.getFlowId(), m_currentJob.getSiteId(), true);

      // The e-mail is gated by flowRunNotificationsEnabledLegacy for the job creator on this site.
      if (m_flowService.flowRunNotificationsEnabledLegacy(siteId, flowRunnerUserId)) {
        // Reloaded because the marking above may have changed the run and its output step runs.
        flowRunOpt = m_runFlowWorkerHelper.getFlowRunForJobId(serviceProcessUser, jobId, true);
        flowOutputStepRuns = m_flowService.getFlowOutputStepRunsForFlowRuns(
          serviceProcessUser, ImmutableSet.of(flowRun.getId())).get(flowRun.getId());

        FlowRunFailureNotificationHelper notification;
        // The task-aware notification, with failure counts and schedule names, is used only for
        // task runs when auto-suspension is active.
        if (taskId != null && m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0) {
          notification = getNotificationForTask(serviceProcessUser, flowRunnerUser, taskId, flowId, flowRunOpt.get(),
            flowOutputStepRuns, throttled);
        } else {
          // Without a task or auto-suspension, the notification carries a zero failure count and
          // no tasks or schedule names.
          notification = m_runFlowWorkerHelper.newFlowRunFailureNotificationHelper(getLanguageCode(), flowRunnerUser,
            siteId, flowRunOpt.get(), flowOutputStepRuns, 0, new ArrayList<>(), new HashMap<>(), throttled);
        }
        boolean hasOnPremiseGovernanceEnabled = m_serverLicenseService.hasOnPremiseGovernanceEnabled();
        // Under on-premises governance a throttled run gets no e-mail here; a timeout or
        // throttling without governance does.
        boolean shouldNotify = !hasOnPremiseGovernanceEnabled || !throttled;
        if (shouldNotify) {
          m_runFlowWorkerHelper.sendNotification(notification, flowRunnerUser, flowRunId);
        }
      }
    } finally {
      // Runs even when the body threw, so observers hear of the failure unless it was a governance
      // throttle.
      if (!onPremGovThrottle) {
        sendNotification(FlowLifeCycleEventType.Completed, IFlowService.FinishCode.Failure, taskId, null, null);
      }
    }
  }

  /**
   * Sends a throttle e-mail to each listed user, but only when on-premises governance is enabled;
   * otherwise it returns at once.
   */
  public void sendNotificationOnThrottle(
    SystemUserId creatorId,
    Set<SystemUserId> systemUserIdsToNotify,
    String contentName,
    String projectName,
    String scheduleName)
    throws Exception {
    boolean hasOnPremiseGovernanceEnabled = m_serverLicenseService.hasOnPremiseGovernanceEnabled();
    if (!hasOnPremiseGovernanceEnabled) {
      return;
    }
    int flowRunnerUserId = getCurrentJob().getCreatorId();
    // Uses the site-less form of the service process user.
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    IUser flowRunnerUser = m_userService.getUserForId(serviceProcessUser, flowRunnerUserId);
    // The creator is passed as both the notified and the triggering user of the helper.
    ISystemUser creatorSystemUser = CheckedExceptionHandler.wrapUserVisibilityException(
      () -> m_systemUserService.findSystemUserById(serviceProcessUser, creatorId));
    // The job type is passed so the helper can describe the throttled job.
    INotificationHelper notificationHelper = new JobOnPremGovThrottleNotificationHelper(
      m_localizedStrings,
      m_app,
      m_userService,
      m_siteService,
      creatorSystemUser,
      creatorSystemUser,
      m_currentJob,
      null,
      contentName,
      projectName,
      scheduleName,
      m_currentJob.getJobType());
    // The finally block always calls cleanUp on the helper, even if sending fails.
    try {
      List<SystemUserId> emailFailedUsers = new ArrayList<>();
      // A failed template build is only logged; sending is still attempted for each user.
      if (!notificationHelper.buildTemplate()) {
        m_logger.warn("Failed to build throttle email template for extract job [id={}]", m_currentJob.getId());
      }

      // Each user is handled separately, so one failed lookup or send does not stop the rest.
      for (SystemUserId systemUserId : systemUserIdsToNotify) {
        try {
          IUser userToNotify = m_userService.getSiteUser(serviceProcessUser, m_currentJob.getSiteId(), systemUserId);
          m_runFlowWorkerHelper.sendNotification(notificationHelper, userToNotify, m_currentJob.getId());
          m_logger.info("Email throttle notification sent for job[id={}] to system user[id={}].", m_currentJob.getId(), systemUserId);
        } catch (Exception e) {
          // Every failure is metered and collected for the summary error below.
          Instrumentation.meter("singleSubscriptionWorker.sendNotificationOnThrottle.failedToSendEmail");
          emailFailedUsers.add(systemUserId);
          m_logger.warn("Failed to send throttle email for job[id={}] to system user[id={}].", m_currentJob.getId(), systemUserId, e);
        }
      }

      // One summary error lists every user whose e-mail failed.
      if (!emailFailedUsers.isEmpty()) {
        m_logger.error("Failed to send subscription throttle email for job[id={}], to system users[ids={}]", m_currentJob.getId(), emailFailedUsers);
      }
    } finally {
      // Always run, whether or not sending succeeded.
      notificationHelper.cleanUp();
    }
  }

  /**
   * Builds the failure notification for a task run. A suspended task lists every run task of the
   * flow with the threshold as its count; an active task lists itself with its own consecutive
   * failure count.
   */
  private FlowRunFailureNotificationHelper getNotificationForTask(
    IAuthenticatedUser serviceProcessUser,
    IUser flowRunnerUser,
    int taskId,
    int flowId,
    IFlowRun flowRun,
    List<IFlowOutputStepRun> flowOutputStepRuns,
    boolean throttled) {
    int siteId = serviceProcessUser.getSiteId();

    FlowRunFailureNotificationHelper notification;
    // Suspension is checked on the task that just failed.
    if (m_flowService.isRunFlowTaskSuspended(serviceProcessUser, taskId)) {
      // Only the first page of the flow's run tasks (itemsInPage) is used.
      List<ITask> tasks = m_flowService.getRunTasksForFlow(serviceProcessUser, flowId).itemsInPage;
      Collection<ISchedule> schedules = m_schedulingService.getSchedulesForIds(serviceProcessUser,
        tasks.stream().map(ITask::getScheduleId).collect(Collectors.toSet()));

      Map<Integer, ISchedule> scheduleIdToSchedule = new HashMap<>();
      for (ISchedule schedule : schedules) {
        scheduleIdToSchedule.put(schedule.getId(), schedule);
      }

      Map<Integer, String> taskIdToScheduleName = new HashMap<>();
      for (ITask t : tasks) {
        // Maps each task to its schedule's name through the schedule-id lookup built just above.
        taskIdToScheduleName.put(t.getId(), scheduleIdToSchedule.get(t.getScheduleId()).getName());
      }

      notification = m_runFlowWorkerHelper.newFlowRunFailureNotificationHelper(
        getLanguageCode(),
        flowRunnerUser,
        siteId,
        flowRun,
        flowOutputStepRuns,
        m_failureThresholdForRunPrevention,
        tasks,
        taskIdToScheduleName,
        throttled);
    } else {
      // The task is reloaded to read its current schedule and consecutive failure count.
      ITask task = m_schedulingService.gentlyFindTaskById(taskId);
      Map<Integer, String> taskIdToScheduleName = new HashMap<>();
      Collection<ISchedule> schedules = m_schedulingService.getSchedulesForIds(serviceProcessUser, ImmutableSet.of(task.getScheduleId()));

      // If the schedule is not found, the map stays empty and the notification has no schedule
      // name.
      if (schedules.size() > 0) {
        taskIdToScheduleName.put(taskId, schedules.iterator().next().getName());
      }

      // The task's own consecutive failure count is passed where the suspended branch passes the
      // threshold.
      notification = m_runFlowWorkerHelper.newFlowRunFailureNotificationHelper(
        getLanguageCode(),
        flowRunnerUser,
        siteId,
        flowRun,
        flowOutputStepRuns,
        task.getConsecutiveFailureCount(),
        ImmutableList.of(task),
        taskIdToScheduleName,
        throttled);
    }

    return notification;
  }

  /**
   * Writes a FAILURE status when the run, or any of its output step runs, is below 100 percent
   * progress; a fully complete run is left unchanged.
   */
  private void markRunAsFailedOrCancelledIfNecessary(int flowRunId, int flowRunSpecId, Integer taskId, IFlowRun flowRun,
                                                     List<IFlowOutputStepRun> flowOutputStepRuns,
                                                     FlowRunErrorInfo errorInfo) {
    m_logger.info("Marking flow run {} as failed or cancelled.", flowRun.getId());
    // For example, a run at 100 with one output step run at 40 is still marked failed. A null
    // output list is checked only on the run's own progress.
    if (flowRun.getProgress() < 100 ||
      flowOutputStepRuns != null && flowOutputStepRuns.stream().anyMatch(run -> run.getProgress() < 100)) {
      // A run that never started takes the current time as its start, so start and end are nearly
      // equal.
      long startedAt = flowRun.getStartedAt() == null ? System.currentTimeMillis() : flowRun.getStartedAt().getTime();
      // A generic message naming the run id is used when the caller supplied no error.
      if (errorInfo == null) {
        errorInfo = new FlowRunErrorInfo.Builder()
          .setMessage("An error in the flow caused flow run " + flowRunId + " to fail.").build();
      }

      // Passes the output step runs in place of output node statuses, which are null here.
      updateFlowRun(flowRun.getFlowProcessorRunId(), flowRunSpecId, flowRunId, startedAt, System.currentTimeMillis(),
        new TaskIdWrapper(taskId), FlowRunStatus.Status.FAILURE, errorInfo, null, flowOutputStepRuns,
        flowRun.getBackgroundJobId(), flowRun.getFlowId());
    }
  }

  /**
   * Ties this worker to RunFlow background jobs.
   */
  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.RunFlow;
  }

  /**
   * Converts a polled status into the stored form and writes it. It skips a status deeply equal to
   * the previous one and records a null status as FAILURE, falling back to the previous status for
   * its other fields.
   */
  private void updateFlowRun(IFlowRun flowRun, int flowRunSpecId, TaskIdWrapper taskIdWrapper, long startTime,
                             FlowRunStatus flowRunStatus, FlowRunStatus previousFlowRunStatus) {
    m_logger.info("Updating flow run: {} with status: {} and error message: {}",
      flowRun == null ? "" : flowRun.getId(),
      flowRunStatus == null ? "null" : flowRunStatus.getStatus(),
      flowRunStatus == null ? "null" : flowRunStatus.getErrorMsg());
    FlowRunStatus.Status status;
    // A null current status counts as a failure.
    if (flowRunStatus == null) {
      flowRunStatus = previousFlowRunStatus;
      status = FlowRunStatus.Status.FAILURE;
      m_logger.info("Updating null status for flow run {} to previous value of {} and current value of FAILURE",
        flowRun == null ? "" : flowRun.getId(),
        previousFlowRunStatus == null ? "null" : previousFlowRunStatus.getStatus());
    } else {
      status = flowRunStatus.getStatus();
      // Deep equality lets repeated identical polls skip the write and the helper call.
      if (Objects.deepEquals(flowRunStatus, previousFlowRunStatus)) {
        S_LOGGER.debug("Skip updating unchanged Flow Run. Spec ID: {}. Flow Run ID: {}. Task ID: {}.",
          flowRunSpecId, flowRun.getId(), taskIdWrapper.m_taskId);
        return;
      }
    }
    // The reported end time is used unless this is a FAILURE with end time 0 or there is no
    // status; in those cases the current time is used. For example, FAILURE with 0 gives now,
    // while SUCCESS with 1500 gives 1500.
    long endTime = flowRunStatus != null
      && (!FlowRunStatus.Status.FAILURE.equals(status) || flowRunStatus.getEndTime() != 0)
      ? flowRunStatus.getEndTime() : System.currentTimeMillis();
    // Prefers the remote run id from the status and falls back to the id stored on the run record.
    String flowProcessorRunId = flowRunStatus != null ? flowRunStatus.getFlowRunId() : flowRun.getFlowProcessorRunId();
    FlowRunErrorInfo errorInfo = new FlowRunErrorInfo.Builder().setMessage(flowRunStatus == null ? "" : flowRunStatus.getErrorMsg()).build();
    List<OutputNodeStatus> outputNodeStatuses = flowRunStatus == null ? new ArrayList<>() : flowRunStatus.getOutputNodeStatuses();

    updateFlowRun(flowProcessorRunId, flowRunSpecId, flowRun.getId(), startTime, endTime,
      taskIdWrapper, status, errorInfo, outputNodeStatuses, null, flowRun.getBackgroundJobId(), flowRun.getFlowId());
  }

  /**
   * Writes one status update through the helper, adding the current site and finish code, and adds
   * each returned message to the job as a note.
   */
  private void updateFlowRun(String flowProcessorRunId, int flowRunSpecId, int flowRunId, long startTime, long endTime,
                             TaskIdWrapper taskIdWrapper, FlowRunStatus.Status status, FlowRunErrorInfo errorInfo,
                             List<OutputNodeStatus> outputNodeStatuses, List<IFlowOutputStepRun> flowOutputStepRuns,
                             Integer backgroundJobId, int flowId) {
    m_logger.info("Updating flow run with flowProcessorRunId: {} flowRunId: {} status: {}", flowProcessorRunId, flowRunId, status);
    // Whatever the helper returns becomes job notes, so problems found while updating are shown on
    // the job.
    m_runFlowWorkerHelper.updateFlowRun(flowProcessorRunId, flowRunSpecId, flowRunId, startTime, endTime, taskIdWrapper,
      status, errorInfo, outputNodeStatuses, flowOutputStepRuns, backgroundJobId, getCurrentJob().getSiteId(), m_currentJob.getFinishCode(), flowId)
      .forEach(this::addNote);
  }

  /**
   * Refuses to queue a task when running flows is not enabled for it, logging that case before
   * delegating.
   */
  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(task.getSiteId());
    // The same check is repeated in addTaskToBackgroundJobQueueAndReturnJob, which is also reached
    // directly.
    if (!m_runFlowWorkerHelper.isRunningFlowsTaskEnabled(user, task)) {
      S_LOGGER.info("Flows are disabled on site {}, not adding job for task {} to background queue.", user.getSiteId(), task.getId());
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled on site.");
    }

    // The created job is discarded here.
    addTaskToBackgroundJobQueueAndReturnJob(task);
  }

  /**
   * Turns a RunFlowTask into a queued job and a flow run record. It replaces a missing task
   * creator with the flow owner and falls back to the configured run-now priority when the task
   * has none.
   */
  @Override
  public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(ITask task) {
    // Only RunFlowTask tasks are accepted; anything else throws IllegalArgumentException.
    Preconditions.checkArgument(task.getType() == ITask.TaskType.RunFlowTask, "Task was not of type RunFlowTask");
    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(task.getSiteId());
    if (!m_runFlowWorkerHelper.isRunningFlowsTaskEnabled(user, task)) {
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled on site.");
    }

    // For this task type the target id is the flow run spec id.
    int flowRunSpecId = task.getTargetId();
    IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(user, flowRunSpecId);
    IFlow flow = flowRunSpec.getFlow();

    // The creator may be null or refer to a user who no longer exists.
    Integer creatorId = task.getCreatorId();
    List<IUser> taskCreatorUser = getUser(user, creatorId);
    // update task to have owner as creator if the creator doesn't exist
    if (creatorId == null || CollectionUtils.isEmpty(taskCreatorUser)) {
      // The replacement creator is saved on the task, so later runs of the same task find a valid
      // creator.
      int flowOwner = flow.getOwnerId();
      m_logger.info("Task creator {} does not exist. Changing Task creator to flow owner {}", creatorId, flowOwner);
      creatorId = flowOwner;
      // Written before the job is queued, so the task is updated even if queuing later fails.
      m_schedulingService.setCreatorIdForTask(user, task.getId(), creatorId);
    }

    // Language and locale come from the effective localization with nothing defined, not from any
    // user.
    LocalizationInfo jobLocalizationInfo = m_i18nService.getEffectiveLocalizationInfo(null, LocalizationInfo.NOT_DEFINED);
    Integer serialId = task.getSerialCollectionId();
    // A serial collection id is recalculated for the task's site before being placed on the job.
    if (serialId != null) {
      serialId = m_schedulingService.calculateSerialCollectionId(serialId, task.getSiteId());
    }
    S_LOGGER.info("Adding run flow job to job queue: Flow Id: {}, Flow run spec ID: {}", flow.getId(), flowRunSpecId);
    BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.RunFlow);
    // The argument order is flow run spec id, task id, owner id, which execute and the
    // notification hooks read by position. The task id is also the correlation id.
    builder
      .withTitle(flow.getName())
      .withSubtitle(FLOW)
      .withSiteId(task.getSiteId())
      .withPriority(task.getPriority() == null ? m_app.getInt(DEFAULT_RUN_NOW_PRIORITY_KEY) : task.getPriority())
      .withArgs(flowRunSpecId, task.getId(), flow.getOwnerId())
      .withLanguageCode(jobLocalizationInfo.getLanguageCode())
      .withLocaleCode(jobLocalizationInfo.getLocaleCode())
      .withCorrelationId(task.getId())
      .withTaskId(task.getId())
      .withCreatorId(creatorId)
      .withRunNow(task.isRunNow());

    // The serial collection id is set only when the task has one.
    if (serialId != null) {
      builder.withSerialCollectionId(serialId);
    }

    BackgroundJobParams backgroundJobParams = builder.build();

    return enqueueJobAndCreateFlowRun(user, creatorId, backgroundJobParams, flowRunSpecId, task, flow);
  }

  /**
   * Returns the users for the creator id, or an empty list when the id is null. A visibility
   * denial is turned into an internal server error.
   */
  private List<IUser> getUser(IAuthenticatedUser user, Integer creatorId) {
    List<IUser> taskCreatorUser = new ArrayList<IUser>();
    // A null id returns the empty list without a query.
    if (creatorId == null) {
      return taskCreatorUser;
    }
    // Looks up exactly one id, so the list has at most one entry.
    try {
      taskCreatorUser = m_userService.getUsers(user, Lists.newArrayList(creatorId));
    } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
      m_logger.error("getUsers call failed for user {}, this shouldn't happen because user is serviceProcessUser", creatorId);
      throw new InternalServerErrorException(String.format("getUsers(userId=%d) call failed", creatorId), e);
    }
    return taskCreatorUser;
  }

  /**
   * Returns true when a task may run. It blocks only when auto-suspension is on, the threshold is
   * above zero and the consecutive failure count has reached the threshold.
   */
  @Override
  public boolean precheckAndAuditHistoricalFailure(ITask task) {
    S_LOGGER.info("precheckAndAuditHistoricalFailure received with: task id: {}, m_autoSuspendFlows: {}, m_failureThresholdForRunPrevention: {}, task.getConsecutiveFailureCount(): {}",
      task.getId(), m_autoSuspendFlows, m_failureThresholdForRunPrevention, task.getConsecutiveFailureCount());

    // For example, with a threshold of 3, counts 0 to 2 pass and 3 or more block; a threshold of 0
    // or less, or the feature off, lets every count pass.
    return !m_autoSuspendFlows || m_failureThresholdForRunPrevention <= 0
      || task.getConsecutiveFailureCount() < m_failureThresholdForRunPrevention;
  }

  /**
   * Marked to roll back on any exception, so the job and the run record are meant to be created
   * together.
   */
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  IBackgroundJob enqueueJobAndCreateFlowRun(IAuthenticatedUser svcUser, int userId, BackgroundJobParams backgroundJobParams,
                                            int flowRunSpecId, ITask task, IFlow flow) {
    // Calls precheckAndAuditHistoricalFailure only when suspension can apply, repeating its first
    // two conditions.
    if (m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0
      && !precheckAndAuditHistoricalFailure(task)) {
      // If the consecutive failure count reaches the threshold, record a failed job
      // instead of enqueueing a new one.
      S_LOGGER.info("Marking suspended job as failed for RunFlow job with args {}", backgroundJobParams.getArgs());
      // A suspended task gets a job recorded as already complete and failed, with no flow run
      // record.
      IBackgroundJob failedJob = m_backgroundJobService.
        addFailedJobAsComplete(backgroundJobParams, "Suspended: skipped", new Date());

      // Observers get a SuspendedSkipped event built from the failed job rather than the current
      // job.
      sendSuspensionNotification(FlowLifeCycleEventType.SuspendedSkipped, IFlowService.FinishCode.Failure, task.getId(),
        flow.getId(), failedJob);
      return failedJob;
    }
    // The queue may return no job, which is reported as JobBulkedException so the caller knows the
    // flow was not run.
    IBackgroundJob job = m_backgroundJobService.queueJob(backgroundJobParams);

    if (job == null) {
      throw new JobBulkedException(String.format(
        "Failed to enqueue RunFlow job with flow run spec ID %s. The flow was not run.", flowRunSpecId));
    }

    S_LOGGER.info("Creating flow run record: Flow Run Spec ID: {} Task ID: {} Job ID: {}",
            flowRunSpecId, task.getId(), job.getId());
    // The run record is created with the new job's id and an ERROR finish code, and that job id is
    // how execute and the hooks find it later.
    IFlowRun flowRun = m_runFlowWorkerHelper.createFlowRunRecord(svcUser, userId, flowRunSpecId, task.getId(),
            job.getId(), backgroundJobParams.getSiteId(), IBackgroundJob.FinishCode.ERROR);
    S_LOGGER.info("Finished creating flow run record: Flow Run Spec ID: {} Task ID: {} Job ID: {} Flow Run ID: {}",
            flowRunSpecId, task.getId(), job.getId(), flowRun.getId());
    // Marks the flow for reindexing only after the run record exists.
    m_runFlowWorkerHelper.markFlowForReindexingOnEnqueue(flow.getId());

    return job;
  }

}
