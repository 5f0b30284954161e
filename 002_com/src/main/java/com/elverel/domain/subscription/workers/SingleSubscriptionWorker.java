/*
 * Runs one subscription as a background job, and decides before queuing whether a scheduled
 * subscription task should run at all. For a scheduler task, addTaskToBackgroundJobQueue drops
 * orphan and extract-refresh subscriptions, builds job parameters from the subscription and its
 * schedule, and either queues the job or records it as a completed skip when the recipient is
 * unlicensed or the task is past the failure threshold. When the job runs, executeWithDataengine
 * calls the subscription runner, logs timing, stores the result on the subscription and throws on
 * failure. For a runner-reported failure it throws the exception whose error source occurs most
 * often. Cancel and throttle notifications build templated emails and send them through the shared
 * email writer. Run-time methods dereference the inherited m_currentJob, and most lookups run as
 * the site's service process user.
 */
package com.elverel.domain.subscription.workers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.workers.DataengineDependentWorker;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionRunner;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.util.JobCancelNotificationHelper;
import com.elverel.model.workgroup.util.JobOnPremGovThrottleNotificationHelper;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptionutils.ExceptionTransformer;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This background job sends a single subscription
 *
 */
@Component
public class SingleSubscriptionWorker extends DataengineDependentWorker {
	/**
	 * Note stored on a job recorded as skipped because precheckAndAuditHistoricalFailure refused
	 * its task.
	 */
	@VisibleForTesting
  static final String SUSPENDED_SKIPPED = "[skipped] Suspended";
	/**
	 * Note stored on a job recorded as skipped because the subscription's recipient is unlicensed.
	 */
	@VisibleForTesting
	static final String UNLICENSED_USER_SKIPPED = "[skipped] Unlicensed user";

	private ISubscriptionRunner m_subscriptionRunner;
	private ISubscriptionService m_subscriptionService;
	/**
	 * Read once at construction. A value of zero or less turns the consecutive-failure check off.
	 * With 5, a task with 5 or more consecutive failures is blocked unless it qualifies for
	 * seamless resume.
	 */
	private int m_failureThresholdForRunPrevention;
	private final IUserService m_userService;
	private final ISiteService m_siteService;
	private final ISendEmailService m_sendEmailService;
	private final ISchedulingService m_schedulingService;
	private final IAuthorizationService m_authorizationService;
	private final ISystemUserService m_systemUserService;
	private final IProjectService m_projectService;
	private final IEmailWriterFactory m_emailWriterFactory;
	protected Logger m_logger = LoggerFactory.getLogger(SingleSubscriptionWorker.class);

	@Autowired
	@SuppressWarnings("checkstyle:ParameterNumber")
	public SingleSubscriptionWorker(IBackgroundJobService backgroundJobService,
								   ISubscriptionRunner subscriptionRunner,
								   ISubscriptionService subscriptionService,
								   IDataEngineService dataEngineService,
								   IUserService userService,
								   IAppConfig app,
								   IInternationalizationService i18nService,
								   ISiteService siteService,
								   ISendEmailService sendEmailService,
								   ILocalizedStrings localizedStrings,
								   IEmailWriterFactory emailWriterFactory,
								   ISchedulingService schedulingService,
								   IAuthorizationService authorizationService,
								   ISystemUserService systemUserService,
								   IProjectService projectService) {
		super(backgroundJobService, dataEngineService, app, i18nService);
		m_subscriptionRunner = subscriptionRunner;
		m_subscriptionService = subscriptionService;
		m_userService = userService;
		m_siteService = siteService;
		m_sendEmailService = sendEmailService;
		m_emailWriterFactory = emailWriterFactory;
		m_systemUserService = systemUserService;
		m_localizedStrings = localizedStrings;
		m_schedulingService = schedulingService;
		m_authorizationService = authorizationService;
		m_projectService = projectService;

		// The config key comes from the job type, so every worker of this type shares the same
		// threshold; it uses the inherited m_app.
		m_failureThresholdForRunPrevention =
		  m_app.getInt(BackgroundJobType.SendSingleSubscription.getUpdateTaskFailureCountConfigName());
	}

	@Instrumented("worker.singleSubscription.execute")
	@Trace(dispatcher = true, metricName = "worker.singleSubscription.execute")
	@Override
	public void executeWithDataengine(Object... args) throws Exception {
		// The first argument is a list whose element 0 must be the subscription id as an Integer;
		// any other type makes the cast throw.
		List<?> argsAsList = (List<?>) args[0];
		int subscriptionId = (Integer.class.cast(argsAsList.get(0))).intValue();

		boolean extractFailed = false;
		// optional third argument flags a failed extract
		if (argsAsList.size() >= 3) {
			// Element 2 must be a Boolean; element 1 is not read here.
			extractFailed = (Boolean.class.cast(argsAsList.get(2))).booleanValue();
		}

		boolean failed;
		boolean isOrphanSubscription;
		String message;
		String displayMessage;
		// Holds a runner exception so the note, the timing log and the stored run result are still
		// written before it propagates.
		RuntimeException exceptionToRethrow = null;
		ISubscriptionStatus subResult = null;
		try {
			subResult =
			  m_subscriptionRunner.runSubscription(subscriptionId,
			                                      m_currentJob.getCreatedAt(),
			                                      extractFailed,
			                                      m_currentJob.getLuidUUID());
			failed = !subResult.getSucceeded();
			message = subResult.getLogMessage();
			displayMessage = subResult.getUiMessage();
			// An orphan result later skips the result update and the suspension email, and never
			// throws.
			isOrphanSubscription = isOrphanSubscription(subResult);
		} catch (RuntimeException e) {
			failed = true;
			isOrphanSubscription = false;
			// A thrown exception is wrapped as an unknown-error result so both messages are
			// produced the same way as for runner-reported failures; subResult stays null on this
			// path.
			SubscriptionErrorResult subscriptionErrorResult =
			  new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_UNKNOWN_ERROR, e);
			message = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
			displayMessage =
			  m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), m_i18nService.getDefaultLanguage());
			exceptionToRethrow = e;
		}

		// The note is added before any of the lookups below, so it survives if one of them throws.
		addNote(message);

		// find out how long the job is in the queue so we can send it to Monitoring
		DateTime queuedDateTime = new DateTime(m_currentJob.getCreatedAt());
		DateTime startedDateTime = new DateTime(m_currentJob.getStartedAt());
		// With no completion time yet, the current time is used. Queued 10:00:00, started 10:00:30
		// and evaluated at 10:02:00 gives queue 30, total 120 and run 90 seconds.
		Date completedAt = Optional.ofNullable(m_currentJob.getCompletedAt()).orElse(new Date());
		DateTime endDateTime = new DateTime(completedAt);
		Seconds queueTime = Seconds.secondsBetween(queuedDateTime, startedDateTime);
		Seconds totalTime = Seconds.secondsBetween(queuedDateTime, endDateTime);
		Seconds runTime = Seconds.secondsBetween(startedDateTime, endDateTime);

		String toLog = "";
		// Only queue time goes to Monitoring; total and run time go into the log line.
		Monitoring.setAttribute("JobQueueTime", queueTime.getSeconds());
		int siteId = m_currentJob.getSiteId();
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		ISubscription sub = m_subscriptionService.findById(authContext, subscriptionId);
		// The subscription can be gone after running; user, site and schedule then stay null and
		// the log prints "null" for them.
		if (sub == null) {
			m_logger.warn("Subscription {} is null after running.", subscriptionId);
		}

		// For normal subscription recipient is present
		IUser user = sub != null ? CheckedExceptionHandler.wrapUserVisibilityException(() ->
			m_userService.getUserForId(authContext, sub.getUserId()))
			: null;
		// The site looked up is the user's own site, taken from the user record rather than from
		// the job.
		ISite userSite = (user != null ? m_siteService.getSite(authContext, user.getSiteId()) : null);
		ISchedule schedule = (sub != null ? m_schedulingService.getSchedule(authContext, sub.getScheduleId()) : null);
		toLog =
			getFormattedLogMessage(message, queuedDateTime, startedDateTime, endDateTime, totalTime, runTime, sub,
			                       schedule,
			  user,
			  userSite, subResult);

		if (!failed) {
			m_logger.info("|status=SubscriptionTimingSuccess|" + toLog);
		}

		try {
			// Orphan subscriptions have no run result to store. A SUBSCRIPTION_NOT_FOUND from this
			// update or the email step is caught below and only logged.
			if (!isOrphanSubscription) {
				m_subscriptionService
				  .updateMostRecentSubscriptionRunResult(authContext, siteId, subscriptionId,
				                                         failed, displayMessage, completedAt);
			}
			if (failed) {
				m_logger.info("|status=SubscriptionTimingFailed|" + toLog);
				if (!isOrphanSubscription) {
					// subResult is still null here when the runner threw.
					m_subscriptionService.sendSuspendSubscriptionEmailIfNecessary(authContext, subscriptionId, subResult);
					if (exceptionToRethrow != null) {
						m_logger.warn("Uncaught exception from SubscriptionRunner", exceptionToRethrow);
						// The runner's own exception is rethrown unchanged, after the run result
						// has been stored.
						throw exceptionToRethrow;
					}
					// m_subscriptionRunner.runSubscription should already throw an exception on failure.
					//However, if there is misbehaving worker, make sure we throw an exception.
					String errorMessage = "Some subscriptions were not sent successfully. Details: " + toLog;
					// Reached when the runner reported failure without throwing. With no error
					// entries, a generic server exception is thrown instead of one chosen by
					// frequency.
					Exception reportedException = getMostCommonException(subResult);
					m_logger.error("{} with exception ", errorMessage, reportedException);
					throw reportedException;
				}
			}
		} catch (NotFoundException nfe) {
			// we just warn if subscription does not exist. If already gone.
			if (nfe.getErrorCode() != CommonErrorCode.SUBSCRIPTION_NOT_FOUND) {
				throw nfe;
			}
			m_logger.warn("Subscription id {} no longer exists.", subscriptionId);
		}
	}

	/* An orphan subscription is flagged by an error result under the subscription ID -1
	 * with the error type ORPHAN_SUBSCRIPTION. This procedure just looks for that flag.
	 */
	private boolean isOrphanSubscription(ISubscriptionStatus subResult) {
		// A null error map counts as not orphan, but subResult itself must be non-null.
		return subResult.getSubscriptionErrorResults() != null && subResult.getSubscriptionErrorResults().containsKey(-1)
		  && subResult.getSubscriptionErrorResults().get(-1).getSubscriptionErrorType()
			  == ISubscriptionErrorResult.SubscriptionErrorType.ORPHAN_SUBSCRIPTION;
	}

	/**
	 * A null status and a null or empty error map each give a fixed server exception built from
	 * its own code. Any other status is passed to the frequency count.
	 */
	private Exception getMostCommonException(ISubscriptionStatus subResult) {
		if (subResult == null) {
			return ExceptionTransformer.createTableauServerException(-283746866);
		}

		Map<Integer, ISubscriptionErrorResult> errors = subResult.getSubscriptionErrorResults();
		if (errors == null || errors.size() == 0) {
			return ExceptionTransformer.createTableauServerException(-1355539729);
		}

		return findMostCommonAmongErrors(errors);
	}

	@VisibleForTesting
	protected Exception findMostCommonAmongErrors(Map<Integer, ISubscriptionErrorResult> errors) {
		Map<String, Integer> occurrences = Maps.newHashMap();
		int mostCommonBusinessCount = 0;
		// Returned unchanged only if every entry is skipped for having neither an exception nor
		// status info.
		Exception mostCommon =
			ExceptionTransformer.createTableauServerException(-853560883);

		for (ISubscriptionErrorResult subErrorResult : errors.values()) {
			Throwable ex = subErrorResult.getOriginalException();
			ServerStatusInfo serverStatusInfo = subErrorResult.getServerStatusInfo();
			// With no original exception, one is built from the server status info. With neither,
			// the entry is skipped and not counted.
			if (ex == null) {
				if (serverStatusInfo != null) {
					ex = new TableauRuntimeException(serverStatusInfo);
					m_logger.warn("Exception is null. Adding exception from {}", subErrorResult.getErrorCode());
				} else {
					m_logger.warn("Exception is null. Could not extract exception from serverStatusInfo/errorType {}",
					  subErrorResult.getErrorCode());
					continue;
				}
			}


			// The original throwable must be an Exception for this cast to succeed.
			Exception converted = ExceptionTransformer.getExceptionWithErrorMetadata((Exception) ex,
			  -1362032129);

			// Lower-casing makes sources that differ only in case count together.
			String errorSource = getErrorSource(converted).toLowerCase();
			int currentCount = occurrences.getOrDefault(errorSource, 0) + 1;
			occurrences.put(errorSource, currentCount);

			if (currentCount > mostCommonBusinessCount) {
				mostCommonBusinessCount = currentCount;
				mostCommon = converted;
			}
		}

		return mostCommon;
	}

	@VisibleForTesting
	public static String getErrorSource(Exception exception) {
		if (exception instanceof IErrorInfoSource) {
			return ((IErrorInfoSource) exception).getErrorInfo().getErrorSource().name();
		}

		if (exception instanceof IStatusException) {
			return ((IStatusException) exception).getServerStatusInfo().getTableauErrorSource().name();
		}
		return TableauErrorSource.NeedsClassification.name();
	}

	/**
	 * Builds the pipe-separated key=value line used for both the success and failure log entries.
	 * Each lookup that can be null prints as "null".
	 */
	private String getFormattedLogMessage(String message,
	                                      DateTime queuedDateTime,
	                                       DateTime startedDateTime,
	                                       DateTime endDateTime,
	                                       Seconds totalTime,
	                                       Seconds runTime,
	                                       ISubscription sub,
	                                       ISchedule schedule,
	                                       IUser user,
	                                       ISite userSite,
	                                       ISubscriptionStatus subResult) {
		String toLog;
		toLog = String.format("subscriptionId=\"%s\"|jobId=%d|siteName=\"%s\"|subject=\"%s\"|"
		    + "scheduleName=\"%s\"|scheduleType=\"%s\"|userEmail=\"%s\"|jobName=\"%s\"|jobType=\"%s\"|"
		    + "totalTimeSeconds=%d|runTimeSeconds=%d|nextRun=\"%s\"|queuedTime=\"%s\"|"
		    + "startedTime=\"%s\"|endTime=\"%s\"|correlationId=%s|priority=%s|serialId=%s|attachImage=%s|attachPdf=%s",
		  sub != null ? sub.getId() : "null",
		  m_currentJob.getId(),
		  userSite != null ?
		    userSite.getName() : "null",
		  sub != null ? sub.getSubject() : "null",
		  schedule != null ? schedule.getName() : "null",
		  schedule != null ?
		    schedule.getScheduleType().toString()
		    : "null",
		  user != null ? user.getEmail() : "null",
		  m_currentJob.getJobName(),
		  m_currentJob.getJobType(),
		  totalTime.getSeconds(),
		  runTime.getSeconds(),
		  schedule != null ?
		    new DateTime(schedule.getRunNextAt())
		      .toString() : "null",
		  queuedDateTime.toString(),
		  startedDateTime.toString(),
		  endDateTime.toString(),
		  m_currentJob.getCorrelationId() == null ? "null" : m_currentJob.getCorrelationId().toString(),
		  m_currentJob.getPriority(),
		  m_currentJob.getSerialCollectionId() == null ? "null" : m_currentJob.getSerialCollectionId().toString(),
		  sub != null ? sub.getAttachImage() : "null",
		  sub != null ? sub.getAttachPdf() : "null");
		// Failure details are chosen by getMostCommonException, so they name the same exception
		// the failure path later throws.
		if ((subResult == null) || (!subResult.getSucceeded())) {
			Exception reportedException = getMostCommonException(subResult);
			toLog += ExceptionTransformer.getErrorDetails(reportedException);
		}
		// The job note always goes last, after any error details.
		toLog += String.format("|jobNotes=\"%s\"", message);
		return toLog;
	}

	@Override
	public boolean runIfSiteSuspended(Object... args) {
		// Tells the base worker not to run this job type while its site is suspended.
		return false;
	}

	@Override
	public void addTaskToBackgroundJobQueue(ITask task) {
		// The type check only runs when Java assertions are enabled.
		assert task.getType() == ITask.TaskType.SingleSubscriptionTask;

		//skip running subscriptions that do not exist and currently failing and suspend their tasks.
		// this call is permission-free, operating in the context of the service process user.
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser(task.getSiteId());
		// deleteIfOrphan both tests and deletes. When it returns true, nothing is queued and no
		// skipped job is recorded.
		if (m_subscriptionService.deleteIfOrphan(authContext, task.getTargetId())) {
			m_logger.info("Deleting orphan subscription for task {}. No job queued.", task.getTargetId());
			return;
		}

		// Extract-refresh subscriptions are dropped with only a debug log and no skipped-job
		// record.
		if (m_subscriptionService.isExtractRefreshSubscription(authContext, task.getTargetId())) {
			m_logger.debug("Subscription {} is based of extract refresh. Can't be run by scheduler. No job queued.",
			                task.getTargetId());
			return;
		}
		conditionallyQueueJob(task, authContext);
	}

	@VisibleForTesting
	void conditionallyQueueJob(ITask task, IAuthenticatedUser authenticatedUser) {
		BackgroundJobParams backgroundJobParams = buildSubscriptionBackgroundJobParamsFromTask(task);

		if (isUserUnlicensed(backgroundJobParams, authenticatedUser)) {
			skipJob(backgroundJobParams, UNLICENSED_USER_SKIPPED);
		} else if (!precheckAndAuditHistoricalFailure(task)) {
			skipJob(backgroundJobParams, SUSPENDED_SKIPPED);
		} else {
			m_backgroundJobService.queueJob(backgroundJobParams);
		}
	}

	private boolean isUserUnlicensed(BackgroundJobParams backgroundJobParams, IAuthenticatedUser authUser) {
		// Argument 0 is the subscription id set through withArgs when the parameters are built;
		// the subscription and its user are expected to exist.
		ISubscription subscription = m_subscriptionService.findById(authUser, ((int) backgroundJobParams.getArgs().get(0)));
		IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, subscription.getUserId()));
		return targetUser.isUnlicensed();
	}

	private void skipJob(BackgroundJobParams backgroundJobParams, String skipMsg) {
		m_backgroundJobService.addFailedJobAsComplete(backgroundJobParams, skipMsg, new Date());
	}

	/**
	 * Correlation id and task id are both the task id. A serial collection id is set only when the
	 * subscription service returns one. The priority comes from the subscription's schedule.
	 */
	private BackgroundJobParams buildSubscriptionBackgroundJobParamsFromTask(ITask task) {
		int taskId = task.getId();
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser(task.getSiteId());
		ISubscription subscription = m_subscriptionService.findById(authContext, task.getTargetId());
		Integer serialId = m_subscriptionService.getSubscriptionSerialId(authContext, subscription.getScheduleId(),
		                                                                task.getTargetId());
		ISchedule schedule = m_schedulingService.getSchedule(authContext, subscription.getScheduleId());
		BackgroundJobParams.Builder builder =
		  BackgroundJobParams.builder(BackgroundJobType.SendSingleSubscription);
		if (serialId != null) {
			builder.withSerialCollectionId(serialId);
		}
		if (task.getCreatorId() == null) {
			// Backfills a missing creator on the task from the subscription, even if the job is
			// later skipped.
			m_schedulingService.setCreatorIdForTask(authContext, taskId, subscription.getCreatorId());
		}
		builder.withPriority(schedule.getPriority())
				.withSiteId(subscription.getSiteId())
				.withArgs(subscription.getId())
				.withCorrelationId(taskId)
				.withTaskId(taskId)
				.withCreatorId(subscription.getCreatorId())
				.withRunNow(task.isRunNow());
		return builder.build();
	}

	@Override
	public BackgroundJobType getImplementedJobType() {
		return BackgroundJobType.SendSingleSubscription;
	}

	@Override
	public void sendNotificationOnCancel(SystemUserId systemUserToNotifyId, SystemUserId systemUserCancellingId,
										   String cancellationReason, String scheduleName, ITask task) throws Exception {
		m_logger.debug("Email notification for cancel, preparing to send");
		ISite site = m_siteService.getSite(m_currentJob.getSiteId());
		if (!site.isNotificationEnabled()) {
			m_logger.debug("Email notification on failures is disabled for site: " + site.getName());
			return;
		}

		// Permission free because Core Worker
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser(m_currentJob.getSiteId());
		ISystemUser userToNotify = m_systemUserService.findSystemUserById(authContext, systemUserToNotifyId);
		if (userToNotify == null) {
			m_logger.error(String.format("Failed to find system user[id=%s] to notify", systemUserToNotifyId));
			return;
		}

		// the user to notify must also exist as a user on the site
		IUser siteUserToNotify = m_userService.getSiteUser(authContext, site.getId(), systemUserToNotifyId);
		if (siteUserToNotify == null) {
			m_logger.error(String.format("Failed to find site user for system user[id=%s] on site: %s to notify",
			                            systemUserToNotifyId, site.getName()));
			return;
		}

		ISystemUser userCancelling = m_systemUserService.findSystemUserById(authContext, systemUserCancellingId);
		if (userCancelling == null) {
			m_logger.error(String.format("Failed to find system user[id=%s] cancelling", systemUserCancellingId));
			return;
		}

		boolean notificationEnabledForSiteUser = m_userService
		  .getNotificationEnabledForSiteUser(m_authorizationService.getAuthenticatedServiceProcessUser(),
		  siteUserToNotify.getId());
		if (!notificationEnabledForSiteUser) {
			m_logger.debug(String.format("Email notification on failures is disabled for user (id = %s on site %s) ",
				systemUserToNotifyId, site.getName()));
			return;
		}

		Optional<IContentItem> contentOption = getWorkbookContentFromTask(authContext, task);
		// contentName is null when the task or its target is missing, or when the workbook is not
		// found.
		String contentName = contentOption.map(IContentItem::getName).orElse(null);

		String projectName = null;
		try {
			// getParentProjectForContentItem() will throw a NFE if project not found.
			projectName = contentOption.map(c -> m_projectService.getParentProjectForContentItem(authContext, c)
					.getName()).orElse(null);
		} catch (NotFoundException notFoundException) {
			m_logger.warn(String.format("Project for workbook or view with name {%s} not found.", contentName),
					notFoundException);
		}

		INotificationHelper notification =
			new JobCancelNotificationHelper(
					m_localizedStrings, m_app, m_userService, m_siteService, userToNotify,  userCancelling,
					m_currentJob, cancellationReason, contentName, projectName, scheduleName);

		// Reads the subscription id from element 0 of the job's arguments, the same layout
		// executeWithDataengine reads.
		int subscriptionId = (int) m_currentJob.getArgs().get(0);
		// permission-free because Core Worker
		ISubscription subscription = m_subscriptionService
			.findById(m_authorizationService.getAuthenticatedServiceProcessUser(), subscriptionId);
		sendNotification(notification, subscription, userToNotify);
	}

	private Optional<IContentItem> getWorkbookContentFromTask(IAuthenticatedUser authenticatedUser, ITask task) {
		// A null task, a null target or a missing workbook all give an empty Optional; only the
		// not-found case is logged.
		if (task == null || task.getTargetId() == null) {
			return Optional.empty();
		}
		IContentItem contentItem = null;
		try {
			contentItem = m_subscriptionService.getTargetWorkbook(authenticatedUser, task.getTargetId(), task.getSiteId());
		} catch (NotFoundException notFoundException) {
			m_logger.warn(String.format("Workbook or View for subscription task with ID {%d} not found.", task.getId()),
				notFoundException);
		}
		return Optional.ofNullable(contentItem);
	}

	/**
	 * Returns false for disabled tasks, and for tasks at or past the threshold unless seamless
	 * resume applies; an ACTIVE task in that case is also switched to SUSPENDED. With threshold 3:
	 * count 2 runs, count 3 without resume is suspended and skipped, and count 3 with resume runs
	 * even if the task stays SUSPENDED.
	 */
	public boolean precheckAndAuditHistoricalFailure(ITask task) {
		if (task.getState() == ITask.TaskState.DISABLED) {
			return false;
		}

		if (m_failureThresholdForRunPrevention > 0) {
			if (task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention) {
					if (!shouldSeamlessResume(task)) {
					suspendTaskIfActive(task);
					return false;
				}
			}
		}
		warnIfInvalidSuspendedState(task);
		return true;
	}

	@Override
	public void sendNotificationOnThrottle(SystemUserId creatorId, Set<SystemUserId> systemUserIdsToNotify, String contentName, String projectName,
										   String scheduleName) {
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser();
		ISystemUser creatorSystemUser = CheckedExceptionHandler.wrapUserVisibilityException(() ->
		  m_systemUserService.findSystemUserById(authContext, creatorId));
		INotificationHelper notificationHelper =
		  new JobOnPremGovThrottleNotificationHelper(m_localizedStrings, m_app, m_userService, m_siteService,
		    creatorSystemUser, creatorSystemUser, m_currentJob, null,
		    contentName, projectName, scheduleName, m_currentJob.getJobType());

		try {
			List<SystemUserId> emailFailedUsers = new ArrayList<>();
			// Returns before sending anything, but the finally block still cleans the helper up.
			if (!notificationHelper.buildTemplate()) {
				m_logger.warn("Failed to build throttle email template for extract job [id={}]", m_currentJob.getId());
				return;
			}
			for (SystemUserId systemUserId : systemUserIdsToNotify) {
				try {
					ISystemUser userToNotify = m_systemUserService.findSystemUserById(authContext, systemUserId);
					sendNotificationEmail(String.valueOf(m_currentJob.getSiteId()), notificationHelper.getSubject(), userToNotify.getEmail(),
					  notificationHelper.getHtml(), notificationHelper.getText(),
					  notificationHelper.getImages());
					m_logger.info("Email throttle notification sent for job[id={}] to system user[id={}].", m_currentJob.getId(), systemUserId);
				} catch (Exception exOnSendEmail) {
					Instrumentation.meter("singleSubscriptionWorker.sendNotificationOnThrottle.failedToSendEmail");
					emailFailedUsers.add(systemUserId);
				}
			}

			if (!emailFailedUsers.isEmpty()) {
				m_logger.error("Failed to send subscription throttle email for job[id={}]," + " to system users[ids={}]",
				  m_currentJob.getId(), emailFailedUsers);
			}
		} finally {
			notificationHelper.cleanUp();
		}
	}

	@VisibleForTesting
	Date now() {
		return new Date();
	}

	/**
	 * Never resumes when the workbook sits in a personal space not owned by the recipient, and
	 * always resumes when no run is recorded. Otherwise it needs both a workbook change since the
	 * last run and more than a day elapsed: last run 30 hours ago with a change resumes, while 20
	 * hours ago does not.
	 */
	private boolean shouldSeamlessResume(ITask task) {
		int siteId = task.getSiteId();
		// Get the service process user since the actual user won't have permissions to access the
		// workbook in the space other than Proxy.
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		if (m_subscriptionService.isSubscriptionWorkbookInNonRecipientPersonalSpace(authContext, task.getTargetId())) {
			return false;
		}

		// resume if there is no recorded run, or if the workbook changed and the last run is more than a day old
		Optional<Date> updatedAt = m_subscriptionService.getMostRecentSubscriptionRun(authContext, task.getTargetId());
		if (updatedAt.isEmpty()) {
			return true;
		}

		long timeSinceLastUpdate = now().getTime() - updatedAt.get().getTime();
		// 86,400,000 fits in an int, so this multiplication does not overflow before widening to
		// long.
		long dayMillis = 1000 * 60 * 60 * 24;
		return m_subscriptionService.hasUnderlyingWorkbookBeenUpdated(task.getTargetId(), updatedAt.get())
		  && timeSinceLastUpdate > dayMillis;
	}

	private void warnIfInvalidSuspendedState(ITask task) {
		// Only logs. With a threshold of zero no count is below it, so this never warns.
		if (task.getConsecutiveFailureCount() < m_failureThresholdForRunPrevention && task.getState() == ITask.TaskState.SUSPENDED) {
			m_logger.warn("Found task in illegal state with failure_count {} < m_failureThresholdForRunPrevention {} and SUSPENDED state.",
			  task.getConsecutiveFailureCount(), m_failureThresholdForRunPrevention);
		}
	}

	private void suspendTaskIfActive(ITask task) {
		//we don't set the state to SUSPENDED blindly
		// since the state can be SUSPENDED instead of ACTIVE during seamless resume
		// we don't want to reset the state to active then.
		if (task.getState() == ITask.TaskState.ACTIVE) {
			m_logger.info("Suspending the task with id: {}, since the number of consecutive failures breached the threshold.", task.getId());
			setTaskState(task, ITask.TaskState.SUSPENDED);
		}
	}

	private void setTaskState(ITask task, ITask.TaskState state) {
		int siteId = task.getSiteId();
		// Get the service process user since the actual user won't have permissions to access the
		// workbook in the space other than Proxy.
		IAuthenticatedUser authContext = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		// The state is written as the site's service process user.
		m_schedulingService.setStateForTask(authContext, task.getId(), state);
	}

	/**
	 * Returns without sending if the template can't be built. Send errors propagate to the caller
	 * after the helper is cleaned up.
	 */
	protected void sendNotification(INotificationHelper notification, ISubscription subscription, ISystemUser userToNotify)
		throws Exception {
		try {
			if (!notification.buildTemplate()) {
				m_logger.error(
					"Unable to build the subscription job cancelled email. Not sending cancel email and continuing to process.");
				return;
			}

			String subject = notification.getSubject();
			String html = notification.getHtml();
			String text = notification.getText();

			sendNotificationEmail(String.valueOf(subscription.getSiteId()), subject, userToNotify.getEmail(), html, text,
					notification.getImages());
			m_logger.info(String.format(
				"Email notification sent for %s (id=%d).", subscription.getSubject(), subscription.getId()));
		} finally {
			notification.cleanUp();
		}
	}

	private void sendNotificationEmail(String orgId, String subject, String toAddress, String html, String text,
									   List<ImageEmailAttachment> images) {
		// The sender comes from the SMTP from-address config key; the org id passed in is the site
		// id as a string.
		IEmailAddress fromAddress =
			m_emailWriterFactory.newAddress(m_app.getString("svcmonitor.notification.smtp.from_address"));
		IEmailAddress toEmailAddress = m_emailWriterFactory.newAddress(toAddress);
		IEmail email = m_emailWriterFactory
				.writeEmail()
				.withSender(fromAddress)
				.withOrgId(orgId)
				.withToRecipient(toEmailAddress)
				.withSubject(subject)
				.withHtmlBody(html)
				.withTextBody(text)
				.withAttachments(images)
				.createEmail();

		m_sendEmailService.sendEmail(email);
	}

}
