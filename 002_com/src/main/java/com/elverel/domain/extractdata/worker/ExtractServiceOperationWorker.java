/*
 * Runs extract-service background jobs: it queues a job for a create, full-refresh or incremental
 * extract task, and later executes that job by issuing an extract command (or resuming one whose
 * id the task already carries) and polling its status until it reaches COMPLETED or FAILED or a
 * configured deadline passes. The job arguments built in addTaskToBackgroundJobQueueAndReturnJob
 * are rebuilt into ExtractOperationTaskArguments by execute and by the notification methods. The
 * current command id is kept in m_commandId so that executeOnCancel can cancel the running
 * command. Status polls, cancels and notification lookups all act as the job's creator or as the
 * site's service process user. Outcomes are reported afterwards through lifecycle events and user
 * notifications tied to the published connection named by the extractable object id.
 */
package com.elverel.domain.extractdata.worker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionNotFoundException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extractdata.ExtractOperationTaskArguments;
import com.elverel.domain.extractdata.IExtractDataService;
import com.elverel.domain.extractdata.dao.ICommandJobMappingDao;
import com.elverel.domain.extractdata.model.ExtractCommand;
import com.elverel.domain.extractdata.model.ExtractCommandStatus;
import com.elverel.domain.extractdata.model.ExtractOperation;
import com.elverel.domain.extractdata.model.ExtractStatus;
import com.elverel.domain.extractdata.model.ExtractableResourceType;
import com.elverel.domain.extractdata.model.TransactionLevel;
import com.elverel.domain.extracts.ExtractChangeMetadata;
import com.elverel.domain.extracts.notifications.ExtractUserNotificationData;
import com.elverel.domain.extracts.notifications.ExtractUserNotificationType;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.observers.ExtractUserNotificationObservationSupport;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.persistence.NoResultException;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The implementation is a base class of extract service worker. Each type of extract service job worker is
 * implemented as a subclass. The base class provides a complete implementation of functions such as adding background
 * job, setting timer for polling extra command status, and handling issues such as user, project, etc.
 */
public abstract class ExtractServiceOperationWorker extends AbstractWorker {

  /**
   * Built from getClass() rather than this class literal, so log lines carry the concrete subclass
   * name.
   */
  private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Used as the subtitle of every job queued by this worker.
   */
  private static final String EXTRACT_SERVICE = "Extract Service";

  // Configuration property names
  @VisibleForTesting
  static final String INITIAL_POLLING_INTERVAL_IN_MILLIS_PROPERTY = "backgrounder.extractservice.polling_interval_in_millis.initial";

  /**
   * Together with the initial interval, this sets the upper bound of the exponential backoff
   * between status polls inside a single refresh attempt.
   */
  @VisibleForTesting
  static final String MAX_POLLING_INTERVAL_IN_MILLIS_PROPERTY = "backgrounder.extractservice.polling_interval_in_millis.max";

  /**
   * Declared for configuration and tests; the retry loop below reads only the polling and timeout
   * properties.
   */
  @VisibleForTesting
  static final String BACKGROUNDER_EXTRACTSERVICE_JOB_MAX_TRANSIENT_RETRY_PROPERTY = "backgrounder.extractservice_job.max_transient_retry";

  /**
   * Read in seconds and converted to milliseconds to form the absolute deadline for one job run.
   */
  @VisibleForTesting
  static final String BACKGROUNDER_EXTRACTSERVICE_TIMEOUT = "backgrounder.default_timeout.extractservice_operation";

  /**
   * Statuses that end polling; the retry predicate keeps polling while the returned command is
   * null or its status is outside this set.
   */
  private static final EnumSet<ExtractStatus> OPERATION_TERMINAL_STATUS = EnumSet
      .of(ExtractStatus.FAILED, ExtractStatus.COMPLETED);

  private final IExtractDataService m_extractDataService;
  private final ISchedulingService m_schedulingService;
  private final IAppConfig m_app;
  private final ISiteService m_siteService;
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;
  private final IAuthenticationService m_authenticationService;
  private final IPublishedConnectionService m_publishedConnectionService;
  private final IFeatureActivationService m_featureActivationService;
  private final ExtractChangeObservationSupport m_extractChangeObservable;
  private final IEmailWriterFactory m_emailWriterFactory;
  private final ISendEmailService m_sendEmailService;
  private final IExtractRefreshAlertService m_alertService;
  private final ExtractUserNotificationObservationSupport m_userNotificationObservable;
  private final IProjectService m_projectService;
  private final ISystemUserService m_systemUserService;

  /**
   * Holds the id of the command issued or resumed by the current run, so a later cancel can reach
   * it; stays null until a command exists.
   */
  private String m_commandId;

  /**
   * Creates the ExtractServiceOperationWorker
   */
  @Autowired
  public ExtractServiceOperationWorker(IBackgroundJobService backgroundJobService,
      ILocalizedStrings localizedStrings,
      IInternationalizationService i18nService,
      IExtractDataService extractDataService,
      ISchedulingService schedulingService,
      IAppConfig app,
      ICommandJobMappingDao commandJobMappingDao,
      ISiteService siteService,
      IUserService userService,
      IAuthorizationService authorizationService,
      IAuthenticationService authenticationService,
      IPublishedConnectionService publishedConnectionService,
      IFeatureActivationService featureActivationService,
      ExtractChangeObservationSupport extractChangeObservable,
      IEmailWriterFactory emailWriterFactory,
      ISendEmailService sendEmailService,
      IExtractRefreshAlertService alertService,
      ExtractUserNotificationObservationSupport userNotificationObservable,
      IProjectService projectService,
      ISystemUserService systemUserService) {
    super(backgroundJobService, localizedStrings, i18nService);
    this.m_extractDataService = extractDataService;
    this.m_schedulingService = schedulingService;
    this.m_app = app;
    this.m_siteService = siteService;
    this.m_userService = userService;
    this.m_authorizationService = authorizationService;
    this.m_authenticationService = authenticationService;
    this.m_publishedConnectionService = publishedConnectionService;
    this.m_featureActivationService = featureActivationService;
    this.m_extractChangeObservable = extractChangeObservable;
    this.m_emailWriterFactory = emailWriterFactory;
    this.m_sendEmailService = sendEmailService;
    this.m_alertService = alertService;
    this.m_userNotificationObservable = userNotificationObservable;
    this.m_projectService = projectService;
    this.m_systemUserService = systemUserService;

    // Starts null so a cancel that arrives before any command is issued does nothing.
    this.m_commandId = null;
  }

  /**
   * Extract service operation handler is invoked to do all the processing for extract operations. This
   * includes sending the request to the extract service, handling the polling period and updating the status
   *
   * @param args the job arguments created when the job is added to the queue
   */
  @Override
  public void execute(Object... args) {
    // The job service is expected to pass the queued argument list as the first element; any other
    // shape fails here with a ClassCastException.
    List<Object> params = (List<Object>) args[0];
    final ExtractOperationTaskArguments arguments = ExtractOperationTaskArguments.createFromArguments(params);
    final Integer taskId = arguments.getTaskId();
    final String objectID = arguments.getExtractableObjectId();
    final ExtractableResourceType resourceType = arguments.getExtractableResourceType();
    final ExtractOperation operation = arguments.getExtractOperation();
    // The starting item ids travel as one delimited string; String.split treats the delimiter as a
    // regular expression, and an empty string yields a one-element list holding "". The list
    // returned by Arrays.asList is fixed-size.
    final List<String> startingItemIDs =
        Arrays.asList(arguments.getStartingItemIds().split(m_schedulingService.getFieldDelimiter()));
    final TransactionLevel level = arguments.getTransactionLevel();
    final String commandId = arguments.getCommandId();

    requestExtractOperationAndWaitForCompletion(taskId, objectID, resourceType, operation, startingItemIDs, level,
        commandId);
  }

  /**
   * Cancels the extract commands when the job is cancelled by the user
   */
  @Override
  public void executeOnCancel() {
    if (m_commandId != null) { // do nothing if the job is cancelled before the command has been issued.
      tryCancelExtractCommand(m_commandId, CANCEL_REASON.USER_CANCEL.toString());
    }
  }

  /**
   * Extract service operations do not run while the site is suspended, so always return false
   *
   * @param args       the job arguments created when the job is added to the queue
   * @return false - the job does not run if the site is suspended
   */
  @Override
  public boolean runIfSiteSuspended(Object... args) {
    return false;
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // Same as the job-returning variant, with the queued job dropped.
    addTaskToBackgroundJobQueueAndReturnJob(task);
  }

  /**
   * Adds task and its corresponding schedule to the BackgroundJobQueue
   *
   * @param task the task that is being run
   * @return the IBackgroundJob that will run this task on the queue
   */
  public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(ITask task) {
    m_logger.info("ExtractServiceOperationWorker:addTaskToBackgroundJobQueueAndReturnJob");
    // Only the three extract-service task types are accepted; any other type raises
    // IllegalArgumentException before anything is queued.
    Preconditions.checkArgument((task.getType() == ITask.TaskType.ExtractServiceCreateExtractTask
        || task.getType() == ITask.TaskType.ExtractServiceFullRefreshExtractTask
        || task.getType() == ITask.TaskType.ExtractServiceIncrementExtractTask),
        "Task was not of ExtractServiceOperation task type");

    final BackgroundJobType jobType = task.getType().getBackgroundJobType();

    final List<Object> params = task.getArgs();
    final ExtractOperationTaskArguments arguments = ExtractOperationTaskArguments.createFromArguments(params);
    // Task arguments created before the task was saved may lack the id, so the task's own id fills
    // the gap.
    if (arguments.getTaskId() == null) {
      arguments.setTaskId(task.getId());
    }

    final String taskTitle = arguments.getTaskTitle();
    final String objectId = arguments.getExtractableObjectId();
    final ExtractableResourceType resourceType = arguments.getExtractableResourceType();
    final ExtractOperation operation = arguments.getExtractOperation();
    final String startingItemIds = arguments.getStartingItemIds();
    final TransactionLevel level = arguments.getTransactionLevel();
    final String commandId = arguments.getCommandId();

    // A missing schedule is normal: run-now tasks have no schedule id, or their id no longer
    // resolves, and both leave schedule null.
    ISchedule schedule = null;
    try {
      final Integer schId = task.getScheduleId();
      if (schId != null) {
        schedule = m_schedulingService.findScheduleById(task.getScheduleId());
      }
    } catch (NotFoundException nfe) {
      // can reach here for run job now
      m_logger.info("No schedule for task {}, run now task", task.getId());
    }

    m_logger.info(
        "Adding extract operation job to job queue: Extract operation: {}, Extractable resource type: {}, Extractable object id: {}, Starting item ids: {}, Transaction level: {}",
        operation.toString(), resourceType.toString(), objectId, startingItemIds, level.toString());

    BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType);

    // The schedule's priority wins when it exists and is set; otherwise the task's own priority is
    // used, for example a run-now task with no schedule.
    boolean useTaskPriority = schedule == null || schedule.getPriority() == null;
    // Enums are stored as their toString forms and the starting ids as the original delimited
    // string; execute and the notification methods read this argument list back through
    // ExtractOperationTaskArguments.createFromArguments. The task id also serves as the
    // correlation id.
    builder.withTitle(taskTitle).withSubtitle(EXTRACT_SERVICE).withPriority(
        useTaskPriority ? task.getPriority() : schedule.getPriority())
        .withArgs(task.getId(), taskTitle, objectId, resourceType.toString(),
            operation.toString(), startingItemIds, level.toString(), commandId).withCorrelationId(task.getId())
        .withTaskId(task.getId()).withSiteId(task.getSiteId()).withCreatorId(task.getCreatorId())
        .withRunNow(task.isRunNow());

    BackgroundJobParams backgroundJobParams = builder.build();
    return this.m_backgroundJobService.queueJob(backgroundJobParams);
  }

  /*
   * The real handler that issues the extract request and checks the status
   */
  private void requestExtractOperationAndWaitForCompletion(Integer taskId, final String objectID,
      final ExtractableResourceType resourceType,
      final ExtractOperation operation, final List<String> startingItemIds,
      final TransactionLevel level, final String commandId) {
    // Handles one job run in two phases: first obtain a command, then poll it against a deadline.
    // Every failure surfaces as an unchecked exception.
    m_logger
        .info("{} operation starts . Object ID: {}. Resource Type: {}.", operation.getOperationName(), objectID,
            resourceType.getResourceTypeName());

    ExtractCommand extractCommand;

    try {
      // The three supported operations share one path: a command id that is already present means
      // a command exists and is only tracked (starting as NONE), otherwise a new request is issued
      // as the job's creator.
      switch (operation) {
        case EXTRACT_SERVICE_CREATE:
        case EXTRACT_SERVICE_FULL_REFRESH:
        case EXTRACT_SERVICE_INCREMENT:
          if (commandId != null) {
            extractCommand = new ExtractCommand(commandId, ExtractStatus.NONE);
          } else {
            extractCommand = m_extractDataService
                .issueExtractRequest(operation, objectID, resourceType, startingItemIds, level, getUser());
          }
          break;
        default:
          // Any other operation value reaches the catch below, is logged with the object id and is
          // rethrown unchanged.
          final String operationNotSupport = String.format("%s operation is not supported.", operation.getOperationName());
          throw new UnsupportedOperationException(operationNotSupport);
      }
    } catch (Exception ex) {
      m_logger.error("Fails to {} for object id: {}", operation.getOperationName(), objectID, ex);
      throw ex;
    }
    // Recorded before polling starts, so a user cancel during the polling phase cancels this exact
    // command.
    m_commandId = extractCommand.getCommandId();

    m_logger.info("Extract command id: {}, status: {}", m_commandId, extractCommand.getStatus());

    try {
      // Example: a configured timeout of 3600 gives timeoutTime = now + 3,600,000 ms. A timeout of
      // 0 or less skips the loop entirely, leaves tryAgain true and goes straight to cancel and
      // timeout.
      long extractServiceTimeout = m_app.getLong(BACKGROUNDER_EXTRACTSERVICE_TIMEOUT);
      long currentTime = System.currentTimeMillis();
      long timeoutTime = currentTime + (extractServiceTimeout * 1000L);

      boolean tryAgain = true;
      // Each pass makes one refresh attempt, which itself retries with backoff; only a
      // still-pending result leads to the fixed 5-second sleep and another pass, until the
      // deadline.
      while (tryAgain && (currentTime < timeoutTime)) {
        tryAgain = tryRefreshExtractCommandStatus(extractCommand, taskId);
        if (!tryAgain)
          break;

        m_logger.info("Extract Command is still in process, Retrying the Status after polling period");
        // An interrupt here throws InterruptedException, which the catch below wraps like any
        // other checked exception.
        Thread.sleep(5000L);
        currentTime = System.currentTimeMillis();
      }

      // tryAgain can still be true only when the loop ended on the deadline, so the command is
      // cancelled with the TIMEOUT reason before the job fails.
      if (tryAgain) {
        // At this point, the timeout has exceeded so we should cancel the extract command
        m_logger.error("Backgrounder Timed out for Extract Command id: {}", extractCommand.getCommandId());
        m_logger.error("Cancelling Extract Command Status Job");
        tryCancelExtractCommand(extractCommand.getCommandId(), CANCEL_REASON.TIMEOUT.toString());
        throw new TimeoutException("Extract Service Timed out while Running Extract Command");
      }
    } catch (Exception ex) {
      m_logger.error("Fails to update the status for extract command id:{}", extractCommand.getCommandId(), ex);
      // Failsafe failures are unwrapped to their cause. Unchecked causes, including the
      // FAILED-status exception from the refresh, propagate unchanged, while checked ones such as
      // TimeoutException or InterruptedException are wrapped in a runtime exception with a fixed
      // error code.
      final Throwable rethrowable = (ex instanceof FailsafeException) ? ex.getCause() : ex;
      Throwables.throwIfUnchecked(rethrowable);
      final ServerStatusInfo errInfo = new ServerStatusInfo(new TableauErrorCode(-1008941902),
          TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
      throw new TableauRuntimeException(errInfo, rethrowable);
    }

    m_logger.info("{} operation ends. Extractable Object ID: {}. Resource Type: {}. Extract final status: {}",
        operation.getOperationName(), objectID, resourceType.getResourceTypeName(),
        extractCommand.getStatus().toString());
  }

  /*
   * Does a single attempt to update the status of the Extract Command. Returns a boolean indicating if there is a need
   * to try again or the status is COMPLETED or FAILED. Returns FALSE in case of COMPLETED or FAILED i.e. we're done and
   * no need for a retry. Returns TRUE otherwise. Additionally, throws a runtime exception when the extract status is
   * FAILED and does other clean up.
   */
  private boolean tryRefreshExtractCommandStatus(ExtractCommand extractCommand, Integer taskId) {
    // The intervals are read again on each attempt, so configuration changes take effect on the
    // next refresh.
    long initialPollingIntervalInMillis = m_app.getLong(INITIAL_POLLING_INTERVAL_IN_MILLIS_PROPERTY);
    long maxPollingIntervalInMillis = m_app.getLong(MAX_POLLING_INTERVAL_IN_MILLIS_PROPERTY);
    // Retries while the result is non-terminal. The delay grows from the initial to the max
    // interval, doubling each time (Failsafe's default factor); for example, with 1000 and 8000
    // the delays are 1000, 2000, 4000, 8000, 8000 ms. abortOn(Throwable) stops the cycle at the
    // first exception instead of retrying it.
    final RetryPolicy retryPolicy = new RetryPolicy()
        .retryIf((final ExtractCommand command) -> (command == null || !OPERATION_TERMINAL_STATUS.contains(command
            .getStatus())))
        .withBackoff(initialPollingIntervalInMillis, maxPollingIntervalInMillis, TimeUnit.MILLISECONDS)
        .abortOn(ImmutableList.of(Throwable.class));

    try {
      final ExtractCommandStatus updatedStatus = Failsafe.with(retryPolicy)
          .onAbort(failure -> m_logger.error("ExtractDataService.getExtractCommandStatus() retry cycle aborted",
              failure))
          .onFailedAttempt(failure -> m_logger.warn("ExtractDataService.getExtractCommandStatus() " +
                  "failed status attempt", failure))
          .get(() -> {
            // Each attempt fetches the status as the job's creator, which logs that user in again.
            final ExtractCommandStatus cmdStatus = m_extractDataService.getExtractCommandStatus(extractCommand,
                getUser());
            m_logger.info("Updating status for extract command id: {}, with status: {}" +
                    "with message: {}, in task {}", extractCommand.getCommandId(), cmdStatus.getStatus(),
                cmdStatus.getMessage(),
                taskId);
            return cmdStatus;
          });

      // The status is written back onto the shared command object so the caller's final log line
      // and the catch below see the latest value.
      extractCommand.setStatus(updatedStatus.getStatus());

      // FAILED is terminal for polling but fails the job. The exception passes through the catch
      // below without a cancel, because the status is no longer NONE.
      if (updatedStatus.getStatus() == ExtractStatus.FAILED) {
        final String msg = String
            .format("Extract Service returns the status of the extract command with id: %s, with " +
                    "message: %s, as FAILED, in the task: %s.", extractCommand.getCommandId(),
                updatedStatus.getMessage(),
                taskId);
        m_logger.warn(msg);

        final ServerStatusInfo statusInfo = new ServerStatusInfo(
            new TableauErrorCode(-1234154809),
            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
        throw new TableauRuntimeException(msg, statusInfo);
      }

    } catch (final Exception x) {
      // Send a cancel(task) message.
      if (ExtractStatus.NONE == extractCommand.getStatus()) {
        tryCancelExtractCommand(extractCommand.getCommandId(), CANCEL_REASON.UNKNOWN.toString());
      }
      throw x;
    }

    ExtractStatus currStatus = extractCommand.getStatus();
    // Decides whether the caller polls again; after FAILED this line is never reached.
    return currStatus.isPending(currStatus);
  }

  /*
   * Tries to cancel the Extract Command. Returns a boolean indicating if cancel was successful or not. Errors while
   * cancelling are logged and reported as an unsuccessful cancel.
   */
  private boolean tryCancelExtractCommand(String extractCommandId, String reason) {
    // A null or empty id returns false without contacting the service.
    if (!Strings.isNullOrEmpty(extractCommandId)) {
      boolean cancelled = false;
      try {
        // getUser runs inside this try, so a login failure also ends as a logged warning and a
        // false result; this method never throws from within the guarded block.
        cancelled = m_extractDataService.cancelExtractCommand(extractCommandId, reason, getUser());
      } catch (Exception ex) {
        m_logger.warn("Cancelling extract command {} has an error.", extractCommandId, ex);
      }
      return cancelled;
    }
    return false;
  }

  // Returns the valid authenticated user.
  private IAuthenticatedUser getUser() {
    // The creator comes from the current job, so this requires m_currentJob to be set; it is used
    // for every issue, status and cancel call.
    final int userId = m_currentJob.getCreatorId();
    try {
      // The user is looked up with the site's service process user, then logged in by system user
      // id with default session parameters and an empty set.
      IUser user =
          m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(m_currentJob.getSiteId().intValue()), userId);
      return m_authenticationService.login(m_currentJob.getSiteId(), user.getSystemUser().getSystemUserId(), SessionParameters
          .builder().build(), Collections.emptySet());
    } catch (MissingDataException | QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
      // A missing user or a visibility denial becomes a runtime exception with a localized message
      // that includes the creator's id.
      throw new TableauRuntimeException(m_localizedStrings.get("backgrounder.messages.fail_to_get_login_user", getLanguageCode(),
          userId), new ServerStatusInfo(new TableauErrorCode(420284170), TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN), ex);
    }
  }

  private IPublishedConnection getPublishedConnection(ExtractOperationTaskArguments arguments){
    // The extractable object id is parsed as a UUID; a malformed id throws
    // IllegalArgumentException, which is not caught here.
    final String pConnLuid = arguments.getExtractableObjectId();
    IPublishedConnection publishedConnection = null;
    try {
      publishedConnection = m_publishedConnectionService.getPublishedConnectionByLuid(m_authorizationService
          .getAuthenticatedServiceProcessUser(m_currentJob.getSiteId().intValue()), UUID.fromString(pConnLuid));
      return publishedConnection;
    } catch (NoResultException | PublishedConnectionNotFoundException e) {
      m_logger.warn("Published Connection (luid = {}) no longer exists, skipping notification.", pConnLuid);
      return null;
    }
  }

  private void sendExtractEvent(ExtractLifeCycleEventType eventType, IContentItem contentItem){
    // Events are dropped, with a warning, when the content item's site cannot be found.
    final ISite site = m_siteService.getSite(contentItem.getSiteId());
    if (site == null) {
      m_logger.warn("Fail to get site with siteId {}", contentItem.getSiteId());
      return;
    }
    final String siteLuid = site.getLuid();

    final ExtractChangeMetadata extractEventMetadata = new ExtractChangeMetadata()
        .withChangeEventType(eventType)
        .withContentItem(contentItem)
        .withSiteLuid(siteLuid)
        .withIsRunNowJob(m_currentJob.isRunNow() !=null && m_currentJob.isRunNow());
    m_extractChangeObservable.notifyObservers(extractEventMetadata);
  }

  private void sendNotificationEvent(ExtractUserNotificationType notificationType
      , ExtractOperationTaskArguments arguments
      , CancellationEvent cancellationEvent
      , Exception exc){
    // The connection is fetched again here without a not-found catch, so callers either check
    // existence first or wrap this call.
    IContentItem contentItem = m_publishedConnectionService.getPublishedConnectionByLuid(m_authorizationService
        .getAuthenticatedServiceProcessUser(m_currentJob.getSiteId().intValue()), UUID.fromString(arguments.getExtractableObjectId()));
    final String siteLuid = m_siteService.getSite(contentItem.getSiteId()).getLuid();
    final ExtractUserNotificationData data = new ExtractUserNotificationData()
        .withNotificationType(notificationType)
        .withContentItem(contentItem)
        .withSiteLuid(siteLuid)
        .withJobId(m_currentJob.getId())
        .withTaskId(arguments.getTaskId());

    // The failure exception and the cancellation details are optional; a null argument leaves that
    // part of the notification unset.
    if (exc != null) {
      data.withFailureException(exc);
    }

    if (cancellationEvent != null) {
      data.withUserId(cancellationEvent.m_userToNotifyId);
      data.withCancelRequesterId(cancellationEvent.m_cancelRequesterId);
      data.withCancellationReason(cancellationEvent.m_cancellationReason);
      data.withProjectName(cancellationEvent.m_projectName);
      data.withScheduleName(cancellationEvent.m_scheduleName);
    }

    m_userNotificationObservable.notifyObservers(data);
  }

  /**
   * Both the lifecycle event and the user notification are sent only while the published
   * connection still exists. The user notification is sent for creation jobs only; refresh jobs
   * send only the lifecycle event.
   */
  public void sendNotificationOnSuccess(Object... args) {
    List<Object> params = (List<Object>) args[0];
    final ExtractOperationTaskArguments arguments = ExtractOperationTaskArguments.createFromArguments(params);
    IPublishedConnection publishedConnection = getPublishedConnection(arguments);

    if(publishedConnection != null){
      // Create jobs report CREATE_JOB_SUCCEEDED; full-refresh and incremental jobs both report
      // REFRESH_JOB_SUCCEEDED.
      sendExtractEvent(
          getImplementedJobType() == BackgroundJobType.ExtractServiceCreateExtractTask
              ? ExtractLifeCycleEventType.CREATE_JOB_SUCCEEDED : ExtractLifeCycleEventType.REFRESH_JOB_SUCCEEDED
          , publishedConnection
      );
      if (getImplementedJobType() == BackgroundJobType.ExtractServiceCreateExtractTask) {
        sendNotificationEvent(ExtractUserNotificationType.CREATE_SUCCEEDED , arguments, null, null);
      }
    }
  }

  /**
   * Failure reports only the lifecycle event, picked by job type the same way as on success; no
   * user notification or exception is sent.
   */
  public void sendNotificationOnFailure(Object... args){
    List<Object> params = (List<Object>) args[0];
    final ExtractOperationTaskArguments arguments = ExtractOperationTaskArguments.createFromArguments(params);
    IPublishedConnection publishedConnection = getPublishedConnection(arguments);

    if (publishedConnection != null) {
      sendExtractEvent(
          getImplementedJobType() == BackgroundJobType.ExtractServiceCreateExtractTask
              ? ExtractLifeCycleEventType.CREATE_JOB_FAILED
              : ExtractLifeCycleEventType.REFRESH_JOB_FAILED
          , publishedConnection
      );
    }
  }

  /**
   * Reads the connection from the current job's arguments. If the connection is missing, the
   * lookup here fails before any try block, so that error reaches the caller.
   */
  public void sendNotificationOnCancel(SystemUserId systemUserToNotifyId, SystemUserId systemUserCancellingId, String cancellationReason, String scheduleName, ITask task) {
    final IAuthenticatedUser serviceProcessUser =
        m_authorizationService.getAuthenticatedServiceProcessUser(m_currentJob.getSiteId().intValue());
    final ExtractOperationTaskArguments extractParams = ExtractOperationTaskArguments.createFromArguments(m_currentJob.getArgs());
    IPublishedConnection publishedConnection = m_publishedConnectionService.getPublishedConnectionByLuid(
          serviceProcessUser, UUID.fromString(extractParams.getExtractableObjectId()));

    String projectName = null;
    try {
      // A missing parent project is not fatal; the notification is still sent with a null project
      // name.
      projectName = m_projectService.getParentProjectForContentItem(serviceProcessUser, publishedConnection).getName();
    } catch (NotFoundException e) {
        m_logger.warn(String.format("Project for published connection with name {%s} not found.", publishedConnection.getName()), e);
    }

    try {
      // Retrieve local user in the site
      int siteUserToNotifyId = m_userService.getSiteUser(serviceProcessUser, m_currentJob.getSiteId(), systemUserToNotifyId).getId();
      int siteUserCancellingId = m_userService.getSiteUser(serviceProcessUser, m_currentJob.getSiteId(), systemUserCancellingId).getId();
      final CancellationEvent cancellationEvent = new CancellationEvent(siteUserToNotifyId, siteUserCancellingId, cancellationReason, projectName, scheduleName);

      // Create jobs send CREATE_CANCELED; every other job type sends REFRESH_CANCELED.
      if(getImplementedJobType() == BackgroundJobType.ExtractServiceCreateExtractTask) {
        sendNotificationEvent(ExtractUserNotificationType.CREATE_CANCELED , extractParams, cancellationEvent, null);
      }
      else {
        sendNotificationEvent(ExtractUserNotificationType.REFRESH_CANCELED , extractParams, cancellationEvent, null);
      }

    } catch (Exception ex) {
      // Failures while sending the cancel notification are logged and not propagated
      m_logger.warn("Ignore the error: ", ex);
    }
  }

  /**
   * Carries the cancellation details that sendNotificationEvent copies into the user notification:
   * site-local user ids, reason, project and schedule names.
   */
  private static final class CancellationEvent {
    int m_userToNotifyId;
    int m_cancelRequesterId;
    String m_cancellationReason;
    String m_projectName;
    String m_scheduleName;

    private CancellationEvent(int userToNotifyId, int cancelRequesterId, String cancellationReason, String projectName, String scheduleName) {
      m_userToNotifyId = userToNotifyId;
      m_cancelRequesterId = cancelRequesterId;
      m_cancellationReason = cancellationReason;
      m_projectName = projectName;
      m_scheduleName = scheduleName;
    }
  }

  /**
   * Each value's toString returns its text, which is passed as the reason when a command is
   * cancelled on user request, on timeout, or after a failed first status check.
   */
  enum CANCEL_REASON {
    USER_CANCEL("Cancel by user"),
    TIMEOUT("Cancel by time out"),
    UNKNOWN("Cancel by unknonw reason");

    private String m_reason;

    CANCEL_REASON(String reason) {
      this.m_reason = reason;
    }

    @Override
    public String toString() {
      return m_reason;
    }
  }
}
