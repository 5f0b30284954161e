package com.elverel.domain.extracts.workers;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.extracts.ExtractManagementTelemetry;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.ExtractActionUtil;
import com.elverel.domain.extracts.ExtractServerStatusInfoMapper;
import com.elverel.domain.extracts.ExtractTelemetryReporter;
import com.elverel.domain.extracts.IExtractOperation;
import com.elverel.domain.extracts.notifications.ExtractJobCancelNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobFailureNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobSuccessNotificationHelper;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.model.workgroup.util.JobCancelNotificationHelper;
import com.elverel.model.workgroup.util.JobOnPremGovThrottleNotificationHelper;
import com.elverel.model.workgroup.util.JobThrottleNotificationHelper;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;

/**
 * Common utilities used by methods in task schedulers and workers
 */
public class ExtractsWorkerUtils {

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static ExtractManagementTelemetry createExtractManagementTelemetry(
      String actionTypeName,
      String contentType,
      String contentLuid,
      String jobType,
      String scheduleName,
      DateTime createdDateTime,
      DateTime startedDateTime,
      DateTime endDateTime,
      int totalTime,
      int runTime,
      boolean success,
      long extractsSizeBytes,
      IErrorInfo errorInfo) {
    ExtractManagementTelemetry extractManagementTelemetry = new ExtractManagementTelemetry();
    extractManagementTelemetry.content_type = contentType;
    extractManagementTelemetry.content_luid = contentLuid;
    extractManagementTelemetry.job_type = jobType;
    extractManagementTelemetry.schedule_type = actionTypeName;
    extractManagementTelemetry.schedule_name = scheduleName;
    extractManagementTelemetry.queued_time = createdDateTime;
    extractManagementTelemetry.start_time = startedDateTime;
    extractManagementTelemetry.end_time = endDateTime;
    extractManagementTelemetry.total_time_seconds = totalTime;
    extractManagementTelemetry.run_time_seconds = runTime;
    extractManagementTelemetry.status = success ? "ExtractTimingSuccess" : "ExtractTimingFailure";
    extractManagementTelemetry.extract_size_bytes = extractsSizeBytes;
    // Each missing piece of error info becomes an empty string rather than null. On success, or on
    // a failure without a TableauException, all three error fields are empty.
    extractManagementTelemetry.tableau_error_source =
        errorInfo == null || errorInfo.getErrorSource() == null
            ? ""
            : errorInfo.getErrorSource().name();
    // The code is written as at least eight upper-case hex digits, zero-padded, matching the
    // tableau_error_code field in the warning log line. For example, 255 becomes "000000FF".
    extractManagementTelemetry.tableau_error_code =
        errorInfo == null || !errorInfo.getErrorCode().isPresent()
            ? ""
            : String.format("%08X", errorInfo.getErrorCode().get().getCode());
    extractManagementTelemetry.tableau_status_code =
        errorInfo == null || errorInfo.getStatusCode() == null
            ? ""
            : errorInfo.getStatusCode().name();
    return extractManagementTelemetry;
  }

  /**
   * Filter and log specific parts of the finished job for use in the logs
   * This can be used for general statistics on the job pipelines
   * Reports telemetry as well for tracking
   *
   * @param workerType        to get proper logging format for encryption worker
   * @param entityInformation the formatted entity information of the entity being processed
   * @param contentType      human readable label for job type (for example 'extract refresh')
   * @param contentLuid      id of the entity being refreshed
   * @param actionTypeName      the name of the action
   * @param summary           a user or log friendly summary of the job's result
   * @param success           indicates whether the job was successful
   * @param scheduleName      the user friendly  name of the schedule
   * @param extractsSizeBytes the total size in bytes of extracts refresh
   * @param nativeSessionId   native session id of the job
   * @param currentJob        task we want to log information on
   * @param logger            the worker log for posting the timing data with
   * @param appConfig         the appConfig to determine if telemetry reporter should be sent
   * @param ex                the exception thrown during the execution of the task
   */
  @SuppressFBWarnings(
    value = {"LO_APPENDED_STRING_IN_FORMAT_STRING"},
    justification = "by design, tricky code"
  )
  public static void logTimingInformation(
      ExtractWorkerType workerType,
      String entityInformation,
      String contentType,
      String contentLuid,
      String actionTypeName,
      String summary,
      boolean success,
      String scheduleName,
      long extractsSizeBytes,
      String nativeSessionId,
      IBackgroundJob currentJob,
      Logger logger,
      IAppConfig appConfig,
      Exception ex) {
    // Joda reads a null Date as the current instant. A job lacking a created, started or completed
    // time is therefore timed against the moment this runs rather than failing.
    DateTime createdDateTime = new DateTime(currentJob.getCreatedAt());
    DateTime startedDateTime = new DateTime(currentJob.getStartedAt());
    DateTime endDateTime = new DateTime(currentJob.getCompletedAt());
    // Total time covers queueing plus running, while run time starts at pickup. For example,
    // created 10:00:00, started 10:00:30 and completed 10:02:00 give total 120 and run 90. Partial
    // seconds are truncated.
    Seconds totalTime = Seconds.secondsBetween(createdDateTime, endDateTime);
    Seconds runTime = Seconds.secondsBetween(startedDateTime, endDateTime);

    String prettyPrintSummary = "null";
    if (summary != null) {
      // Clean up the summary so we can print it.
      prettyPrintSummary = summary.replaceAll("[\\n\\r\\t]+", " ").replaceAll("\"", "\'").trim();
    }

    // Nullable values print as the literal "null" so every key keeps a value and the field order
    // stays fixed.
    String toLog =
        String.format(
            "jobId=%d|jobLuid=%s|%s|sessionId=%s|scheduleName=\"%s\"|scheduleType=\"%s\"|jobName=\"%s\"|jobType=\"%s\"|totalTimeSeconds=%d|runTimeSeconds=%d|queuedTime=\"%s\"|startedTime=\"%s\"|endTime=\"%s\"|correlationId=%s|priority=%s|serialId=%s|extractsSizeBytes=%d|jobNotes=\"%s\"",
            currentJob.getId(),
            currentJob.getLuidUUID(),
            entityInformation == null ? "null" : entityInformation,
            nativeSessionId,
            scheduleName == null ? "null" : scheduleName,
            actionTypeName,
            currentJob.getJobName(),
            currentJob.getJobType(),
            totalTime.getSeconds(),
            runTime.getSeconds(),
            createdDateTime.toString(),
            startedDateTime.toString(),
            endDateTime.toString(),
            currentJob.getCorrelationId() == null ? "null" : currentJob.getCorrelationId(),
            currentJob.getPriority(),
            currentJob.getSerialCollectionId() == null ? "null" : currentJob.getSerialCollectionId(),
            extractsSizeBytes,
            prettyPrintSummary);

    // Only a TableauException fills this, so only that kind of failure carries error details into
    // telemetry. Other exceptions add ServerStatusInfo fields to the log line alone.
    IErrorInfo errorInfo = null;
    if (success) {
      logger.info(getStatusString(workerType, true) + toLog);
    } else {
      // The failure line is the status token, then any tableau_* error fields, then the shared
      // record. This keeps the error fields ahead of the job fields.
      StringBuilder warningMsg = new StringBuilder(getStatusString(workerType, false));
      if (ex != null) {
        if (ex instanceof TableauException) {
          TableauException nativeException = (TableauException) ex;
          errorInfo = nativeException.getErrorInfo();
          if (errorInfo != null) {
            warningMsg
                .append("tableau_error_source=")
                .append(errorInfo.getErrorSource())
                .append('|');
            warningMsg
                .append("tableau_status_code=")
                .append(errorInfo.getStatusCode())
                .append('|');
            if (errorInfo.getErrorCode().isPresent()) {
              warningMsg
                  .append("tableau_error_code=")
                  .append(String.format("%08X", errorInfo.getErrorCode().get().getCode()))
                  .append('|');
            }
          }
        } else {
          ServerStatusInfo serverStatusInfo = ExtractServerStatusInfoMapper.getServerStatusInfo(ex);
          if (serverStatusInfo != null) {
            warningMsg
                .append("tableau_error_source=")
                .append(serverStatusInfo.getTableauErrorSource())
                .append('|');
            warningMsg
                .append("tableau_status_code=")
                .append(serverStatusInfo.getTableauStatusCode())
                .append('|');
            warningMsg
                .append("tableau_error_code=")
                .append(serverStatusInfo.getTableauErrorCode())
                .append('|');
          }
        }
      }
      warningMsg.append(toLog);

      // Passing ex as the throwable attaches its stack trace; the message itself is not run
      // through placeholder substitution.
      logger.warn(warningMsg.toString(), ex);
    }

    // Timing Event for Telemetry Log
    ExtractManagementTelemetry extractManagementTelemetry =
        createExtractManagementTelemetry(
            actionTypeName,
            contentType,
            contentLuid,
            currentJob.getJobTypeStr(),
            scheduleName,
            createdDateTime,
            startedDateTime,
            endDateTime,
            totalTime.getSeconds(),
            runTime.getSeconds(),
            success,
            extractsSizeBytes,
            errorInfo);
    // Telemetry is reported after logging on both the success and the failure path.
    ExtractTelemetryReporter extractTelemetryReporter = new ExtractTelemetryReporter(appConfig);
    extractTelemetryReporter.reportExtractManagementEventOnPremOnly(extractManagementTelemetry);
  }

  /**
   * The encryption worker gets its own status token so its timing lines can be told apart from
   * refresh timing lines.
   */
  private static String getStatusString(ExtractWorkerType workerType, boolean success) {
    if (success) {
      if (workerType == ExtractWorkerType.ExtractEncryptionWorker) {
        return "|status=ExtractEncryptionTimingSuccess|";
      }
      return "|status=ExtractTimingSuccess|";
    } else {
      if (workerType == ExtractWorkerType.ExtractEncryptionWorker) {
        return "|status=ExtractEncryptionTimingFailure|";
      }
      return "|status=ExtractTimingFailure|";
    }
  }

  /**
   * Check if should send notification for the given notification type
   *
   * @param notificationType notification type
   * @param siteId           site id
   * @param ownerId          owner id
   * @param jobName          job name
   * @param logger
   * @param appConfig
   * @param authorizationService
   * @param siteService
   * @param userService
   * @param featureActivationService
   * @return boolean whether we should send notification or not
   */
  public static boolean shouldSendNotification(
      NotificationType notificationType,
      Integer siteId,
      Integer ownerId,
      String jobName,
      Logger logger,
      IAppConfig appConfig,
      IAuthorizationService authorizationService,
      ISiteService siteService,
      IUserService userService,
      IFeatureActivationService featureActivationService) {
    logger.debug("Preparing email notification for {} {}", jobName, notificationType);
    // The checks run from broadest to narrowest: server config, site existence, site setting,
    // feature flag, then the owner's own setting. The first one that blocks logs why and returns
    // false.
    if (!appConfig.getBool("backgrounder.notifications_enabled")) {
      logger.debug("Email notification disabled for {} job.", jobName);
      return false;
    }

    IAuthenticatedUser processUser = authorizationService.getAuthenticatedServiceProcessUser();

    // The site is looked up as the service process user, not as the job owner.
    ISite site = siteService.getSite(processUser, siteId);
    if (site == null) {
      logger.warn(
          "Email notification for {} {} failed since site (id={}) doesn't exist",
          jobName,
          notificationType,
          siteId);
      return false;
    }

    if (!site.isNotificationEnabled()) {
      logger.debug(
          "Email notification for {} {} is disabled for site: {}",
          jobName,
          notificationType,
          site.getName());
      return false;
    }

    // Pause notifications and web authoring extract creation are still sent when
    // traditional extract email notifications are disabled.
    boolean isPauseNotification =
        notificationType == NotificationType.Pause
            || notificationType == NotificationType.PrePause;
    // jobName is dereferenced only for non-pause types, so it must be non-null for those. The web
    // authoring match is an exact, case-sensitive string comparison.
    if (!isPauseNotification
        && !jobName.equals("Create Extracts from Web Authoring")
        && featureActivationService.isFeatureActive(
            "DisableTraditionalExtractEmailNotifications")) {
      logger.debug("Traditional email notifications for {} {} are disabled.", jobName, notificationType);
      return false;
    }

    if (!userService.getNotificationEnabledForSiteUser(processUser, ownerId)) {
      logger.debug(
          "Email notification for {} {} is disabled for user (id = {} on site {})",
          jobName,
          notificationType,
          ownerId,
          site.getName());
      return false;
    }

    return true;
  }

  /**
   * Send email to notification to the item (workbook or published connection) owner
   *
   * @param notification         notification template
   * @param object               content object
   * @param objectType           object type
   * @param objectId             object id
   * @param logger
   * @param authorizationService
   * @param userService
   * @param emailWriterFactory
   * @param appConfig
   * @param sendEmailService
   */
  public static void sendNotificationToObjectOwner(
      INotificationHelper notification,
      IContentItemWithSize object,
      ITask.TargetType objectType,
      Integer objectId,
      Logger logger,
      IAuthorizationService authorizationService,
      IUserService userService,
      IEmailWriterFactory emailWriterFactory,
      IAppConfig appConfig,
      ISendEmailService sendEmailService) {
    // cleanUp runs on every exit, including the early returns and any exception from building or
    // sending, and send exceptions are not caught here.
    try {
      if (!notification.buildTemplate()) {
        logger.warn(
            "Failed to build email template for {} (id={} on site {}), stop sending",
            objectType.name(),
            objectId,
            object.getSiteId());
        return;
      }

      // The owner is resolved as the service process user of the object's own site.
      IAuthenticatedUser serviceProcessUser =
          authorizationService.getAuthenticatedServiceProcessUser(object.getSiteId());
      IUser owner =
          CheckedExceptionHandler.wrapUserVisibilityException(
              () -> userService.getUserForId(serviceProcessUser, object.getOwnerId()));

      if (owner == null) {
        logger.warn(
            "Failed to send email for {} (id={} on site {}) since we can't find its owner",
            objectType.name(),
            objectId,
            object.getSiteId());
        return;
      }

      String objectOwnerEmail = owner.getEmail();
      // This covers both a null and an empty address. The email is skipped and only a warning is
      // logged.
      if (StringUtils.isEmpty(objectOwnerEmail)) {
        logger.warn(
            "Failed to send email to owner (id={}) of {} (id={} on site {}) since we can't find email address",
            object.getOwnerId(),
            objectType.name(),
            objectId,
            object.getSiteId());
        return;
      }

      sendNotificationEmail(
          String.valueOf(object.getSiteId()),
          notification.getSubject(),
          objectOwnerEmail,
          ExtractActionUtil.wrapIOException(notification::getHtml),
          notification.getText(),
          notification.getImages(),
          emailWriterFactory,
          appConfig,
          sendEmailService);

      // objectId is used only for logging, so it may be null, as it is for extract operations
      // without a workbook id.
      logger.info("Email notification sent for {} (id={}).", objectType.name(), objectId);
    } finally {
      notification.cleanUp();
    }
  }

  /**
   * Build an email and hand it over to send email service to send it out
   *
   * @param orgId              organization id the email is sent for
   * @param subject            email subject
   * @param toAddress          email of the user who will receive the email
   * @param html               email html body
   * @param text               email plain text body
   * @param images             email attached images that can be referenced in body
   * @param emailWriterFactory email writer factory service
   * @param appConfig          app configuration
   * @param sendEmailService   service handling sending email
   */
  public static void sendNotificationEmail(
      String orgId,
      String subject,
      String toAddress,
      String html,
      String text,
      List<ImageEmailAttachment> images,
      IEmailWriterFactory emailWriterFactory,
      IAppConfig appConfig,
      ISendEmailService sendEmailService) {
    // The sender always comes from the server-wide SMTP from-address setting, and each email has
    // exactly one To recipient.
    IEmailAddress sender =
        emailWriterFactory.newAddress(
            appConfig.getString("svcmonitor.notification.smtp.from_address"));
    IEmailAddress recipient = emailWriterFactory.newAddress(toAddress);

    IEmail email =
        emailWriterFactory
            .writeEmail()
            .withOrgId(orgId)
            .withSender(sender)
            .withToRecipient(recipient)
            .withSubject(subject)
            .withHtmlBody(html)
            .withTextBody(text)
            .withAttachments(images)
            .createEmail();

    sendEmailService.sendEmail(email);
  }

  /**
   * Sends an email notification for a throttled job to the given system users
   * @param creatorId             the creator of extract or flow to be throttled
   * @param systemUserIdsToNotify the ids of the users that need to be notified on this event
   * @param contentName           the name of the  extract or flow
   * @param projectName           the project name the content is part of
   * @param scheduleName          the name of the schedule the content is part of
   * @param authorizationService
   * @param systemUserService
   * @param localizedStrings
   * @param appConfig             the appConfig for reading params from
   * @param userService
   * @param siteService
   * @param currentJob            the background job object to be used by the notification template
   * @param logger                worker logger
   * @param emailWriterFactory
   * @param sendEmailService
   * @param serverLicenseService
   */
  public static void sendThrottleEmail(
      SystemUserId creatorId,
      Set<SystemUserId> systemUserIdsToNotify,
      String contentName,
      String projectName,
      String scheduleName,
      IAuthorizationService authorizationService,
      ISystemUserService systemUserService,
      ILocalizedStrings localizedStrings,
      IAppConfig appConfig,
      IUserService userService,
      ISiteService siteService,
      IBackgroundJob currentJob,
      Logger logger,
      IEmailWriterFactory emailWriterFactory,
      ISendEmailService sendEmailService,
      IServerLicenseService serverLicenseService) {
    // The creator lookup happens before the helper exists, so a failure here leaves nothing to
    // clean up.
    IAuthenticatedUser serviceProcessUser =
        authorizationService.getAuthenticatedServiceProcessUser();
    ISystemUser creatorSystemUser =
        CheckedExceptionHandler.wrapUserVisibilityException(
            () -> systemUserService.findSystemUserById(serviceProcessUser, creatorId));

    final JobCancelNotificationHelper notificationHelper;
    // The on-prem governance variant also receives the job type. Both variants are passed the
    // creator twice.
    if (serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      notificationHelper =
          new JobOnPremGovThrottleNotificationHelper(
              localizedStrings,
              appConfig,
              userService,
              siteService,
              creatorSystemUser,
              creatorSystemUser,
              currentJob,
              /* sender */ null,
              contentName,
              projectName,
              scheduleName,
              currentJob.getJobType());
    } else {
      notificationHelper =
          new JobThrottleNotificationHelper(
              localizedStrings,
              appConfig,
              userService,
              siteService,
              creatorSystemUser,
              creatorSystemUser,
              currentJob,
              /* sender */ null,
              contentName,
              projectName,
              scheduleName);
    }
    // cleanUp also runs when template building fails, so the helper is released without any email
    // sent.
    try {
      List<SystemUserId> emailFailedUsers = new ArrayList<>();
      if (!notificationHelper.buildTemplate()) {
        logger.warn("Failed to build throttle email template for extract job [id={}]", currentJob.getId());
        return;
      }
      // One template, built around the creator, is reused for every recipient, so all recipients
      // get the same subject and body. An empty set sends nothing and logs no error.
      for (SystemUserId systemUserId : systemUserIdsToNotify) {
        // Any exception for one recipient, including a missing user or address, is caught so the
        // remaining recipients are still tried.
        try {
          ISystemUser userToNotify =
              systemUserService.findSystemUserById(serviceProcessUser, systemUserId);
          sendNotificationEmail(
              String.valueOf(currentJob.getSiteId()),
              notificationHelper.getSubject(),
              userToNotify.getEmail(),
              notificationHelper.getHtml(),
              notificationHelper.getText(),
              notificationHelper.getImages(),
              emailWriterFactory,
              appConfig,
              sendEmailService);
          logger.info(
              "Email notification sent for job[id={}] to system user[id={}].",
              currentJob.getId(),
              systemUserId);
        } catch (Exception e) {
          Instrumentation.meter("extractsWorker.sendNotificationOnThrottle.failedToSendEmail");

          // Need to keep track users of failures to report
          emailFailedUsers.add(systemUserId);
        }
      }

      // Failures are reported in one error line at the end instead of once per user.
      if (!emailFailedUsers.isEmpty()) {
        logger.error(
            "Failed to send throttle email for job[id={}], to system users[ids={}]",
            currentJob.getId(),
            emailFailedUsers);
      }
    } finally {
      notificationHelper.cleanUp();
    }
  }

  /**
   * Sends an email notification for an extract operation and use the null pattern for extract action
   *
   * @param user               user to be notified
   * @param notificationType   the type of the notification
   * @param currentJob         job to be notified
   * @param extractOperation   extract operation data
   * @param logger
   * @param authorizationService
   * @param userService
   * @param emailWriterFactory
   * @param appConfig
   * @param sendEmailService
   * @param localizedStrings
   * @param siteService
   * @param alertService
   * @param workbookService
   */
  public static void sendEmailForExtractOperation(
      IAuthenticatedUser user,
      NotificationType notificationType,
      IBackgroundJob currentJob,
      IExtractOperation extractOperation,
      Logger logger,
      IAuthorizationService authorizationService,
      IUserService userService,
      IEmailWriterFactory emailWriterFactory,
      IAppConfig appConfig,
      ISendEmailService sendEmailService,
      ILocalizedStrings localizedStrings,
      ISiteService siteService,
      IExtractRefreshAlertService alertService,
      IWorkbookService workbookService) {
    INotificationHelper notification;
    Integer workbookId = extractOperation.getWorkbookId();
    IContentItemWithSize workbook;
    if (workbookId != null) {
      // If published workbook not null use what we got from backgrounder
      workbook = workbookService.findById(user, workbookId);
    } else {
      // otherwise need to create an IContentItem based on workbook name
      workbook = createContentFromOp(extractOperation);
    }
    // The operation's owner, not the passed-in user, is the one the templates address.
    int userId = extractOperation.getOwnerId();
    // Every branch uses the Creation job type and a null task id, since an extract operation only
    // creates extracts.
    switch (notificationType) {
      case Succeeded:
        // Extract operation only supports create extract refresh
        notification =
            new ExtractJobSuccessNotificationHelper(
                localizedStrings,
                appConfig,
                userService,
                ITask.TargetType.Workbook,
                authorizationService,
                siteService,
                workbook,
                new Date(),
                ExtractJobSuccessNotificationHelper.ExtractSuccessJobType.Creation,
                null /* id */,
                userId,
                currentJob.getCreatedAt());
        break;
      case Failed:
        notification =
            new ExtractJobFailureNotificationHelper(
                localizedStrings,
                appConfig,
                userService,
                alertService,
                ITask.TargetType.Workbook,
                workbook,
                authorizationService,
                siteService,
                null /* id */,
                ExtractJobFailureNotificationHelper.ExtractFailureJobType.Creation,
                userId,
                currentJob.getCreatedAt());
        break;
      case Canceled:
        notification =
            new ExtractJobCancelNotificationHelper(
                localizedStrings,
                appConfig,
                userService,
                ITask.TargetType.Workbook,
                authorizationService,
                siteService,
                new Date(),
                workbook,
                alertService,
                ExtractJobCancelNotificationHelper.ExtractCancellationJobType.Creation,
                null /* id */,
                userId,
                currentJob.getCreatedAt());
        break;
      // An unsupported type logs and throws before any email is attempted, so no helper needs
      // cleanup.
      default:
        logger.error(
            "Trying to create notification template for unknown {} type: {}",
            currentJob.getJobName(),
            notificationType);
        throw new IllegalArgumentException(notificationType.toString());
    }
    sendNotificationToObjectOwner(
        notification,
        workbook,
        ITask.TargetType.Workbook,
        workbookId,
        logger,
        authorizationService,
        userService,
        emailWriterFactory,
        appConfig,
        sendEmailService);
  }

  /**
   * Create an IContentItem based on workbook name
   * @param extractOperation extract operation data
   * @return an extract operation object
   */
  private static IContentItemWithSize createContentFromOp(
      IExtractOperation extractOperation) {
    // Only the name, dates, owner, site and id are backed by the operation; every other getter
    // throws NotImplementedException. Any helper or send path given this item must stick to those
    // getters. getId always returns -1 rather than a real id.
    return new IContentItemWithSize() {
      @Override
      public ContentType getType() {
        throw new NotImplementedException("This method should not be called by extract operation");
      }

      @Override
      public String getName() {
        // This requires the operation data and its save options to be present; a null in the chain
        // fails here.
        return extractOperation.getOperationData().getSaveOptions().getWorkbookName();
      }

      public Date getCreatedAt() {
        return extractOperation.getCreatedAt();
      }

      @Override
      public Date getUpdatedAt() {
        return extractOperation.getUpdatedAt();
      }

      @Override
      public int getOwnerId() {
        return extractOperation.getOwnerId();
      }

      //  Other getter methods aren't meaningful in the current context and therefore not
      // implemented

      @Override
      public Long getSize() {
        throw new NotImplementedException("This method should not be called by extract operation");

      }

      public String getLuid() {
        throw new NotImplementedException("This method should not be called by extract operation");
      }

      public String getContainerName() {
        throw new NotImplementedException("This method should not be called by extract operation");
      }

      public String getDescription() {
        throw new NotImplementedException("This method should not be called by extract operation");
      }

      public Integer getParentProjectId() {
        throw new NotImplementedException("This method should not be called by extract operation");
      }

      public Collection<String> getTags() {
        throw new NotImplementedException("This method should not be called by extract operation");
      }

      @Override
      public int getSiteId() {
        return extractOperation.getSiteId();
      }

      @Override
      public int getId() {
        return -1;
      }
    };
  }

  /**
   * Create an IContentItem based on published connection
   * @param publishedConnection published connection
   * @return a published connection object
   */
  public static IContentItemWithSize createContentFromPublishedConnection(
      IPublishedConnection publishedConnection) {
    // This wrapper adapts a published connection to the content item type used by the notification
    // helpers. Type, name, dates, owner, id and site delegate to the connection. Luid, container,
    // description, parent project, tags and size throw NotImplementedException, so callers must
    // not use them.
    return new IContentItemWithSize() {
      @Override
      public ContentType getType() {
        return publishedConnection.getType();
      }

      @Override
      public String getName() {
        return publishedConnection.getName();
      }

      public Date getCreatedAt() {
        return publishedConnection.getCreatedAt();
      }

      @Override
      public Date getUpdatedAt() {
        return publishedConnection.getUpdatedAt();
      }

      @Override
      public int getOwnerId() {
        return publishedConnection.getOwnerId();
      }

      @Override
      public int getId() {
        return publishedConnection.getId();
      }

      @Override
      public int getSiteId() {
        return publishedConnection.getSiteId();
      }

      //  Other getter methods aren't meaningful in the current context and therefore not
      // implemented
      public String getLuid() {
        throw new NotImplementedException("This method not available for published connection");
      }

      public String getContainerName() {
        throw new NotImplementedException("This method not available for published connection");
      }

      public String getDescription() {
        throw new NotImplementedException("This method not available for published connection");
      }

      public Integer getParentProjectId() {
        throw new NotImplementedException("This method not available for published connection");
      }

      public Collection<String> getTags() {
        throw new NotImplementedException("This method not available for published connection");
      }

      @Override
      public Long getSize() {
        throw new NotImplementedException("This method not available for published connection");
      }
    };
  }

  /**
   * Parse error message and remove extract path
   * @param appConfig appConfig
   * @param errorMsg raw error message
   * @return error message without extract path
   */
  public static String sanitizeDirectory(IAppConfig appConfig, String errorMsg) {
    if (appConfig.getProperty("saas.enabled", Boolean.class).orElse(false)
        || appConfig.getProperty("public.enabled", Boolean.class).orElse(false)) {
      errorMsg = errorMsg.replaceAll("\\/([^\\s]+\\/)+", "/***/");
    }
    return errorMsg;
  }
}
