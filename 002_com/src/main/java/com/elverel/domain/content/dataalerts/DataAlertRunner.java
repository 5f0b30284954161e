/*
 * Evaluates a data alert for its recipients and sends the resulting notifications. checkDataAlert
 * either takes one recipient id or pages through every subscriber id, impersonates each
 * subscriber, and passes them to evaluateDataAlertForUser. That method checks licence, datasource
 * and export-image permissions, email address and send interval. The first recipient who passes
 * runs the shared evaluation, which is stored in a DataAlertCheckResults that later recipients
 * reuse. Recipients whose condition holds are emailed and get their recipient row updated, and a
 * user-specific viz causes the other subscribers to be queued as separate background jobs. The
 * owner-status and suspend paths build notification helpers, mail them through
 * sendNotificationMail and record audit entries.
 */
package com.elverel.domain.content.dataalerts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;
import com.elverel.domain.content.dataalerts.util.DataAlertFailureNotificationHelper;
import com.elverel.domain.content.dataalerts.util.DataAlertSuccessNotificationHelper;
import com.elverel.domain.content.dataalerts.util.DataAlertSuspendNotificationHelper;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.util.HelpUrlBuilder;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs a Data Alert - evaluates data condition and sends notifications
 */
@Component
class DataAlertRunner {

    /**
     * This is a config key, not the suffix itself; createSuspendNotificationHelper reads its value
     * from app config and hands it to the help URL builder.
     */
    private static final String DATA_ALERTS_SUSPEND_HELP_LINK_SUFFIX = "dataAlerts.suspend.help_link_suffix";

    /**
     * Named after the runtime class, so log lines carry this runner's class name.
     */
    private Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Passed to newDataAlertSubscriberIterable as the page size; each call of its fetch lambda
     * asks the recipient DAO for up to this many subscriber ids from a start id.
     */
    private static final int DEFAULT_PAGE_SIZE = 10000;
    /**
     * Divisor that turns elapsed milliseconds into whole minutes for the timing log; for example
     * 150,000 ms gives 2.
     */
    private static final int MILLIS_IN_MINUTE = 60 * 1000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. Lateness above this is logged as a warning, while smaller
     * lateness is only sampled as a metric.
     */
    private static final int DATA_ALERT_CHECK_DELTA_LOG_THRESHOLD = 30 * 60 * 1000; // 30 minutes in millis
    private static final String ERROR_CODE_PREFIX = "dataalerts.failure.error.";

    /**
     * Sends the per-recipient emails and the aggregated message-bus notification.
     */
    private final IDataAlertNotifier m_dataAlertNotifier;
    /**
     * Source of subscriber ids, recipient counts and the per-recipient rows that hold last state
     * and last-sent time.
     */
    private final IDataAlertsRecipientDao m_dataAlertsRecipientDao;

    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;
    /**
     * Evaluates the alert's data condition against a view and produces the image and measure
     * details used in notifications.
     */
    private final IDataAlertEvaluator m_dataAlertsEvaluator;
    private final ILocalizedStrings m_localizedStrings;
    private final IBackgroundJobService m_backgroundJobService;
    private final IUrlProvider m_viewUrlProvider;
    /**
     * Delivers the emails that sendNotificationMail assembles for owner and suspend notifications.
     */
    private ISendEmailService m_emailSender;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final IUserEmailAddressRetriever m_emailAddressRetriever;
    private final HelpUrlBuilder m_helpUrlBuilder;
    private final ISystemUserService m_systemUserService;
    private final IUserManagementService m_userManagementService;
    private final IAuditService m_auditService;
    private final IFeatureActivationService m_featureActivationService;
    private final UserNotificationsAttachmentService m_attachmentService;

    /**
     * Spring injects every collaborator through this constructor, and each one is stored unchanged
     * in its field.
     */
    @Autowired
    DataAlertRunner(
            IAppConfig app,
            ISiteService siteService,
            IDataAlertNotifier dataAlertNotifier,
            IDataAlertsRecipientDao dataAlertsRecipientDao,
            IUserService userService,
            IWorkbookService workbookService,
            IAuthorizationService authorizationService,
            IDataAlertEvaluator dataAlertsEvaluator,
            ILocalizedStrings localizedStrings,
            IBackgroundJobService backgroundJobService,
            IUrlProvider viewUrlProvider,
            ISendEmailService emailsSender,
            HelpUrlBuilder helpUrlBuilder,
            ISystemUserService systemUserService,
            IUserManagementService userManagementService,
            IAuditService auditService,
            IFeatureActivationService featureActivationService,
            UserNotificationsAttachmentService attachmentService,
            IEmailWriterFactory emailWriterFactory,
            IUserEmailAddressRetriever emailAddressRetriever) {
        m_app = app;
        m_siteService = siteService;
        m_dataAlertNotifier = dataAlertNotifier;
        m_dataAlertsRecipientDao = dataAlertsRecipientDao;
        m_userService = userService;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_dataAlertsEvaluator = dataAlertsEvaluator;
        m_localizedStrings = localizedStrings;
        m_backgroundJobService = backgroundJobService;
        m_viewUrlProvider = viewUrlProvider;
        m_emailSender = emailsSender;
        m_helpUrlBuilder = helpUrlBuilder;
        m_systemUserService = systemUserService;
        m_userManagementService = userManagementService;
        m_auditService = auditService;
        m_featureActivationService = featureActivationService;
        m_attachmentService = attachmentService;
        m_emailWriterFactory = emailWriterFactory;
        m_emailAddressRetriever = emailAddressRetriever;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Checks a data alert evaluating data condition for current user and notifying them if condition is satisfied
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Check specified data alert by evaluating its data condition and, if satisfied, notifying viewers
     * @param dependentAlert true if this is a dependent alert
     * @param dataAlert alert to check
     * @param recipientId user id to evaluate for, or -1 for all recipients
     * @param jobProgressHandler jobProgressHandler
     */
    @Trace
    @StructuredLogging("DataAlertRunner.checkDataAlert")
    public DataAlertCheckResults checkDataAlert(
        final boolean dependentAlert,
        final DataAlert dataAlert,
        final int recipientId,
        final IJobProgressHandler jobProgressHandler) {

        // Captured before any work, so the elapsed time logged at the end covers evaluation,
        // emails and message-bus notification.
        final long startTime = System.currentTimeMillis();

         // A recipientId of -1 is the sentinel for "all recipients", both here and in the branch
         // below.
         m_logger.info("Processing dataAlertId: " + dataAlert.getId() +
                (recipientId == -1 ? " for all recipients" : " for recipientId: " + recipientId));

        // Record when check was initiated
        final Date now = new Date();

        // Only measures and logs lateness; it never changes whether or how the alert is checked.
        warnIfAlertIsCheckedLate(dataAlert, dependentAlert, now);

        // The site's service-process identity is the base from which each subscriber is
        // impersonated below.
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(dataAlert.getSiteId());

        // Iterate over all recipients
        final Iterable<Integer> allSubscriberIds;
        // Used only as the progress denominator, so it must count the same subscribers the loop
        // visits.
        final int totalRecipientsCount;
        // A single-recipient call, for example a job queued by enqueueCheckDataAlertForUser,
        // iterates just that id and counts 1. Otherwise ids are fetched lazily in pages and the
        // total comes from a separate DAO count query.
        if (recipientId != -1) {
            allSubscriberIds = Arrays.asList(recipientId);
            totalRecipientsCount = 1;
        } else {
            allSubscriberIds = newDataAlertSubscriberIterable(DEFAULT_PAGE_SIZE, dataAlert.getId(), m_dataAlertsRecipientDao);
            // toIntExact throws ArithmeticException instead of silently truncating a count larger
            // than int range.
            totalRecipientsCount = Math.toIntExact(m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(dataAlert.getId(), null));
        }

        // Aggregated results across all recipients
        final DataAlertCheckResults results = new DataAlertCheckResults();
        // The title is carried in the results so the message-bus notification and the caller can
        // report it.
        results.title = dataAlert.getTitle();

        // Counts every subscriber visited, including skipped and failed ones; it drives progress
        // and the timing log.
        int recipientsCount = 0;
        // Holds ids of recipients whose email was sent; being a set, a repeated subscriber id
        // counts once for the message bus.
        final Set<Integer> recipientIds = new HashSet<>();

        for (int subscriberId : allSubscriberIds) {
            recipientsCount++;

            // Every later check and data evaluation for this subscriber runs under the
            // impersonated identity, so it reflects their permissions.
            final IAuthenticatedUser recipient =
                m_authorizationService.impersonateUser(user, subscriberId);

            try {
                if (evaluateDataAlertForUser(recipient, dataAlert, now, results)) {
                    recipientIds.add(recipient.getUserId());
                }
            } catch (PermissionDeniedException | UserCannotSeeException e) {
                // The user presumably could get access sometime in the future, but we'll treat it as though they
                // didn't qualify for now so that the job continues so other qualifying users will get it.
                m_logger.info("Exception while processing dataAlertId: " + dataAlert.getId() + " for userId: " + subscriberId, e);
            } catch (Exception x) {
                // Unexpected failure: record it and stop processing the remaining subscribers.
                m_logger.info("Exception while processing dataAlertId: " + dataAlert.getId() + " for userId: " + subscriberId, x);
                // The exception is stored so the caller sees the failure. Because it is non-null,
                // notifyViaMessageBus sends nothing even if some recipients were emailed before
                // the failure.
                results.exception = x;
                break;
            } catch (Throwable t) {
                m_logger.info("Error while processing dataAlertId: " + dataAlert.getId() + " for userId: " + subscriberId, t);
                // Errors that are not Exceptions are wrapped, because results.exception only holds
                // an Exception.
                results.exception = new Exception(t);
                break;
            }

            // Multiplying before dividing keeps integer precision; for example 3 of 8 recipients
            // gives 300 / 8 = 37 percent.
            jobProgressHandler.setProgress((recipientsCount * 100) / totalRecipientsCount);

            // isVizUserSpecific is only set once some subscriber reaches the shared evaluation.
            // When it turns true in an all-recipients run, the shared result cannot stand for
            // anyone else, so the loop hands every other subscriber to individual jobs and stops.
            if (isAlertUserSpecificAndForAllRecipients(results, recipientId)) {
                // Data alert is of user-specific type, so queue up evaluation for each remaining subscriber
                enqueueCheckDataAlertForAllRemainingSubscribers(dataAlert, dependentAlert, allSubscriberIds, subscriberId);
                break; // Stop processing current subscribers
            }
        }

        // The message bus is notified only when at least one recipient was emailed.
        if (!recipientIds.isEmpty()) {
            notifyViaMessageBus(dataAlert, recipientIds, results);
        }

        // Log how long processing took
        logElapsedTime(dataAlert, startTime, recipientsCount);
        // The returned results hold the counters, condition outcome, image details and any stored
        // exception for the caller.
        return results;
    }

    /**
     * Package-visible so tests can call it directly.
     */
    @VisibleForTesting
    void notifyViaMessageBus(DataAlert dataAlert, Set<Integer> recipientIds, DataAlertCheckResults results) {
        // Requires both feature flags and a run with no stored exception; otherwise recipients get
        // email only.
        if (m_featureActivationService.isFeatureActive("DataAlertsToUNP")
                && m_featureActivationService.isFeatureActive("UserNotificationSlackChannel")
                && results.exception == null) {
            m_dataAlertNotifier.notifyViaMessageBus(recipientIds, dataAlert, results);
        }
    }

    /**
     * Log if this alert is being checked too far after it is supposed to be checked.
     * This can be checked via the metric worker.checkDataAlert.checkIntervalDeltaInMillis
     */
    @StructuredLogging("DataAlertRunner.warnIfAlertIsCheckedLate")
    private void warnIfAlertIsCheckedLate(
            final DataAlert dataAlert,
            final boolean dependentAlert,
            final Date now) {
        // Dependent alerts and alerts never checked before have no schedule to compare against, so
        // nothing is sampled for them.
        if (!dependentAlert && dataAlert.getLastChecked() != null) {
            // For example, with lastChecked 10:00 and an interval of 60 minutes the expected check
            // is 11:00. A check at 11:45 gives a delta of 2,700,000 ms, which exceeds the
            // threshold and logs a delta of 45 minutes. An early check gives a negative delta that
            // is sampled but never warned about.
            int checkIntervalInMinutes = m_app.getInt("dataAlerts.checkIntervalInMinutes");
            final Date shouldCheck =
                    DateUtils.addMinutes(dataAlert.getLastChecked(), checkIntervalInMinutes);
            long checkIntervalDeltaInMillis = now.getTime() - shouldCheck.getTime();
            // Every delta, including small or negative ones, is sampled so the metric shows the
            // full distribution.
            Instrumentation.sample("worker.checkDataAlert.checkIntervalDeltaInMillis", checkIntervalDeltaInMillis);
            if (checkIntervalDeltaInMillis > DATA_ALERT_CHECK_DELTA_LOG_THRESHOLD) {
                m_logger.warn("Checked dataAlertId: " + dataAlert.getId() +
                        " at " + now + " instead of at " + shouldCheck + ". Delta in minutes: " + (checkIntervalDeltaInMillis / 60000));
            }
        }
    }

    /**
     * Enqueues a new check data alert job for all remaining recipients, except for the recipient already processed
     * @param dataAlert              the data alert
     * @param dependentAlert         whether or not it is a dependent alert
     * @param allSubscriberIds       all subscriber ids
     * @param subscriberId 'shared' subscriber id
     */
    @StructuredLogging("DataAlertRunner.enqueueCheckDataAlertForAllRemainingSubscribers")
    private void enqueueCheckDataAlertForAllRemainingSubscribers(
        DataAlert dataAlert,
        boolean dependentAlert,
            Iterable<Integer> allSubscriberIds,
            int subscriberId) {
        // Called after the current subscriber has been evaluated in this run; it queues one job
        // per other subscriber id.
        m_logger.debug("Queueing new check data alert jobs for dataAlertId: " + dataAlert.getId() +
                " since it is user specific");

        // This restarts iteration over the whole subscriber iterable, so ids visited earlier in
        // this run are queued as well, and only the current subscriberId is excluded.
        for (int newSubscriberId : allSubscriberIds) {
            if (subscriberId != newSubscriberId) {
                // Each enqueue catches its own failure, so one failed queueing does not stop the
                // rest.
                enqueueCheckDataAlertForUser(dependentAlert, dataAlert, newSubscriberId);
            }
        }
    }

    @StructuredLogging("DataAlertRunner.isAlertUserSpecificAndForAllRecipients")
    private boolean isAlertUserSpecificAndForAllRecipients(
            final DataAlertCheckResults results,
            final int recipientId) {
        // isVizUserSpecific is a Boolean that stays null until a subscriber reaches evaluation;
        // the null check prevents an unboxing NullPointerException. Single-recipient runs never
        // fan out.
        return results.isVizUserSpecific != null && results.isVizUserSpecific
                && recipientId == -1;
    }

    @StructuredLogging("DataAlertRunner.chlogElapsedTimeeckDataAlert")
    private void logElapsedTime(DataAlert dataAlert, long startTime, int recipientsCount) {
        long stopTime = System.currentTimeMillis();
        // Integer division truncates, so any run shorter than a minute logs 0.
        long elapsedTime = (stopTime - startTime) / MILLIS_IN_MINUTE;
        m_logger.debug("Time taken for checking dataAlertId: " + dataAlert.getId() +
                " for recipientsCount: " + recipientsCount + " minutes: " + elapsedTime);
    }

    /**
     * Enqueues a check data alert job for a user
     * @param dependentAlert if the alert is a dependant alert
     * @param dataAlert data alert checked as part of the user check
     * @param recipientId user id to evaluate for
     */
    @StructuredLogging("DataAlertRunner.enqueueCheckDataAlertForUser")
    private void enqueueCheckDataAlertForUser(boolean dependentAlert, DataAlert dataAlert, int recipientId) {
        // Any exception while building or queueing is logged and swallowed, so the caller keeps
        // queueing other subscribers.
        try {
            // The job carries the dependent flag, the alert id and this one recipient id, and is
            // scoped to the alert's site.
            BackgroundJobParams.Builder builder = BackgroundJobParams
                    .builder(BackgroundJobType.CheckDataAlert)
                    .withArgs(dependentAlert, dataAlert.getId(), recipientId)
                    .withSiteId(dataAlert.getSiteId());
            m_logger.debug("Adding check data alert job for dataAlertId: " +
                    dataAlert.getId() + " userId: " + recipientId + " to backgrounder queue");
            m_backgroundJobService.queueJob(builder.build());
        }
        catch (Exception e) {
            m_logger.error("Failed to add check data alert job for dataAlertId: " + dataAlert.getId() +
                    " userId: " + recipientId + " to backgrounder queue", e);
        }
    }

    /**
     * Evaluates data alert for the given recipient
     * @param recipient user to evaluate data condition for
     * @param dataAlert data alert to check
     * @param groupStartTime The time that all grouped alert jobs started checking
     * @param results Running results to report to the message bus later
     * @return true if data alert notification is sent for given user
     */
    @StructuredLogging("DataAlertRunner.evaluateDataAlertForUser")
    boolean evaluateDataAlertForUser(
            final IAuthenticatedUser recipient,
            final DataAlert dataAlert,
            final Date groupStartTime,
            DataAlertCheckResults results) {
        
        // Unlicensed users are rejected before any permission query and are not counted in any
        // results counter.
        if (recipient.getUser().isUnlicensed()) {
            m_logger.warn("Unlicensed user: " + recipient.getUserId() + " cannot receive dataAlertId: " + dataAlert.getId());
            return false;
        }

        // The view is loaded under the recipient's identity; if this throws
        // PermissionDeniedException or UserCannotSeeException, checkDataAlert treats the recipient
        // as not qualifying and continues.
        final IView view = m_workbookService.getView(recipient, dataAlert.getViewId());
        List<IDataConnection> dataConnections = m_workbookService.getDataConnectionsForWorkbook(recipient,
                                                        dataAlert.getWorkbookId());
        // allMatch is true for an empty list, so a workbook with no data connections skips the
        // datasource permission check.
        boolean allPasswordsEmbedded = dataConnections.stream().allMatch(dc -> dc.hasPassword());        
        if (!allPasswordsEmbedded) {
            // When any connection lacks an embedded password, the recipient must hold connect
            // capability on each datasource. The query runs as the service-process user on the
            // recipient's behalf, and a single false value in the map denies access.
            Map<?, Boolean> datasourcePermissions = m_authorizationService
                .getConnectCapabilityForUserAndWorkbook(m_authorizationService
                    .getAuthenticatedServiceProcessUser(recipient.getSiteId()), recipient.getUserId(), dataAlert.getWorkbookId());
            if (datasourcePermissions.containsValue(false)) {
                // This is caught in checkDataAlert as a non-qualifying recipient, so the other
                // subscribers are still processed.
                throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with id [%s].", recipient.getUserId(), dataAlert.getViewId()));
            }
        }
        // Throws PermissionDeniedException when the recipient cannot export the view as an image,
        // because the notification carries the rendered image.
        verifyExportImagePermission(dataAlert.getViewId(), recipient.getUserId());

        // Checked after the permission checks, so a recipient who lacks both access and an address
        // is logged through the exception path, not this warning.
        if (Strings.isNullOrEmpty(recipient.getEmail())) {
            m_logger.warn("Cannot send notification to userId: " + recipient.getUserId() + " - no email address");
            return false;
        }

        // Covers recipients removed from the alert and recipients still inside their notification
        // interval.
        if (shouldSkipEvaluation(recipient, dataAlert)) {
            // Evaluation is skipped and doesn't count against either filter threshold
            results.evaluationSkippedRecipientsCount++;
            return false;
        }

        // A null value means no recipient has been evaluated yet in this run. The first recipient
        // to pass every check evaluates the alert under their identity, and later recipients reuse
        // the stored outcome.
        if (results.dataConditionSatisfied == null) {
            // First person to get here will evaluate the whole alert; records results for subsequent recipients
            final ICustomizedView customizedView = getCustomizedView(recipient, dataAlert.getCustomizedViewId());

            IDataAlertEvaluator.IDataAlertEvaluation evaluateDataAlertResult;

            evaluateDataAlertResult =
                    m_dataAlertsEvaluator.evaluateDataAlert(
                            recipient,
                            view,
                            customizedView,
                            dataAlert.getDeviceType(),
                            dataAlert.getDataSpecification(),
                            groupStartTime,
                            dataAlert.getId());

            // Recorded so checkDataAlert can decide, after this recipient, whether the shared
            // result may be reused or per-user jobs are needed.
            results.isVizUserSpecific = evaluateDataAlertResult.isVizUserSpecific();
            m_logger.debug("viewId: " + view.getId()
                    + " customizedViewId: " + dataAlert.getCustomizedViewId()
                    + " in dataAlertId: " + dataAlert.getId()
                    + (results.isVizUserSpecific ? " is" : " isn't") + " specific for each user");

            results.dataConditionSatisfied = evaluateDataAlertResult.isDataConditionSatisfied();
            // The image, attachment and measure details are only captured when the condition
            // holds, so they stay null otherwise.
            if (results.dataConditionSatisfied) {
                results.imageFile = evaluateDataAlertResult.getImageFile();
                results.imageId = createAttachment(results.imageFile);
                IDataAlertEvaluator.IDataAlertEvaluationInfo evaluationInfo = evaluateDataAlertResult.getEvaluationInfo();
                results.alertMeasure = evaluationInfo.getAlertMeasure();
                results.alertOperation = evaluationInfo.getAlertOperation();
                results.alertThreshold = evaluationInfo.getAlertThreshold();
            }
        }

        // By this point dataConditionSatisfied is non-null, so unboxing it is safe.
        m_logger.debug("Data condition for viewId: " + view.getId() +
                " with applied customizedViewId: " + dataAlert.getCustomizedViewId() +
                " in dataAlertId: " + dataAlert.getId() +
                " userId: " + recipient.getUserId() + " is " +
                (results.dataConditionSatisfied ? "satisfied" : "not satisfied"));

        // Records a false last state. Passing null for lastSent keeps the existing last-sent time,
        // so the notification interval is still measured from the last real email.
        if (!results.dataConditionSatisfied) {
            // Nothing else to do if alert isn't triggered
            updateEntryForUser(recipient.getUserId(), dataAlert.getId(), false, null);
            results.evaluatedFalseRecipientsCount++;
            return false;
        }

        // The counter is raised before the email is sent, so a failing send still counts this
        // recipient as evaluated true.
        results.evaluatedTrueRecipientsCount++;
        notifyUserViaEmail(recipient, dataAlert, results);
        return true;
    }
    
    /**
     * If the data alert to UNP and Slack channel features are active, create an attachment
     * for the alert image.
     */
    private String createAttachment(File image) {
        // Attachments are only made when both notification features are active and the evaluation
        // produced an image; otherwise the image id stays null.
        if (m_featureActivationService.isFeatureActive("DataAlertsToUNP")
                && m_featureActivationService.isFeatureActive("UserNotificationSlackChannel")
                && image != null) {
            return m_attachmentService.createAttachment(image);
        }
        return null;
    }

    /**
     * Checks if the given recipient does not qualify yet.
     * @param user The recipient.
     * @param dataAlert The data alert.
     * @return true iff the recipient should be skipped
     */
    @StructuredLogging("DataAlertRunner.shouldSkipEvaluation")
    private boolean shouldSkipEvaluation(IAuthenticatedUser user, DataAlert dataAlert) {
        // A missing recipient row means the user was removed from the alert after the subscriber
        // list was read, so they are skipped.
        final DataAlertsRecipient dataAlertsRecipient = findEntryForUser(user.getUserId(), dataAlert.getId());
        if (dataAlertsRecipient == null) {
            m_logger.debug("userId: " + user.getUserId() + " is no longer a recipient for dataAlertId: " + dataAlert.getId());
            return true;
        }

        Date now = new Date();
        // For example, with lastSent 09:00 and an interval of 120 minutes, canSendAfter is 11:00;
        // a check at 10:30 is skipped. A recipient never sent to has a null canSendAfter and is
        // evaluated.
        Date canSendAfter = getCanSendAfter(dataAlertsRecipient.getLastSent(), dataAlert.getNotificationIntervalInMinutes());
        if (canSendAfter != null && now.before(canSendAfter)) {
            m_logger.info("Too soon to evaluate notification for userId: " + user.getUserId() + " about dataAlertId: " + dataAlert.getId());
            return true;
        }

        return false;
    }

    @StructuredLogging("DataAlertRunner.notifyOwnerOfAlertStatus")
    public void notifyOwnerOfAlertStatus(IAuthenticatedUser authenticatedUser, DataAlert dataAlert, boolean failing) {
        // Retrieve data alert creator to check that they can still view the viz. Impersonating the creator means
        // the authorization check will be done on their behalf.
        IAuthenticatedUser creator = m_authorizationService.impersonateUser(authenticatedUser, dataAlert.getCreatorId());
        
        // Unlicensed creators don't get the email
        if (creator.getUser().isUnlicensed()) {
            m_logger.info("Can't send email to unlicensed user " + creator.getUserId());
            return;
        }
        
        try {
            // Loaded as the creator, so a creator who can no longer see the view fails here and
            // the exception is logged instead of an email being sent.
            final ICustomizedView customizedView = getCustomizedView(creator, dataAlert.getCustomizedViewId());
            final IView view = m_workbookService.getView(creator, dataAlert.getViewId());
            // The same edit link is decorated differently by UrlHelper for the failure and success
            // emails.
            final String editDataAlertUrl = getEditDataAlertUrl(view, customizedView, dataAlert.getId());
            INotificationHelper notification;

            if (failing) {
                String finalUrl = UrlHelper.getFailureEmailUrl(editDataAlertUrl);
                notification = new DataAlertFailureNotificationHelper(m_localizedStrings, m_app, m_userService,
                        m_siteService, m_authorizationService, dataAlert, finalUrl);
            } else {
                String finalUrl = UrlHelper.getSuccessEmailUrl(editDataAlertUrl);
                notification = new DataAlertSuccessNotificationHelper(m_localizedStrings, m_app, m_userService,
                        m_siteService, m_authorizationService, dataAlert, finalUrl);
            }

            sendNotificationMail(creator, notification);
            m_logger.info(String.format("Alert %s email for dataAlertId: %d, userId: %d",
                    failing ? "failing" : "successful", dataAlert.getId(), creator.getUserId()));
            // Both outcomes use the same audit call, with the failing flag written into the detail
            // string to tell them apart.
            m_auditService.auditSendFailingDataAlertEmail(creator.getUserId(), view, String.format(
                    "dataAlertId:%d userId:%d siteId:%d failing:%b",
                    dataAlert.getId(), creator.getUserId(), dataAlert.getSiteId(), failing));
            
        } catch (Exception e) {
            m_logger.error(String.format("Failed to send alert %s email for dataAlertId: %d",
                    failing ? "failing" : "successful", dataAlert.getId()), e);
        }
    }

    @StructuredLogging("DataAlertRunner.getCustomizedView")
    private ICustomizedView getCustomizedView(IAuthenticatedUser authenticatedUser, Integer customizedViewId) {
        if (customizedViewId == null) {
            return null;
        }
        return m_workbookService.getCustomizedView(authenticatedUser, customizedViewId);
    }

    @StructuredLogging("DataAlertRunner.IAuthenticatedUser")
    private void sendNotificationMail(IAuthenticatedUser recipient, INotificationHelper notification) throws IOException {
        notification.buildTemplate();
        String subject = notification.getSubject();
        String html = notification.getHtml();
        String text = notification.getText();

        // The sender address is resolved from the recipient's user id, and the recipient address
        // is the impersonated user's email.
        IEmailAddress fromAddress = m_emailWriterFactory.newAddress(m_emailAddressRetriever.getFromAddressForSite(recipient.getUserId()));
        IEmailAddress recipientAddress = m_emailWriterFactory.newAddress(recipient.getEmail());

        // The recipient's site id, as a string, becomes the email's organisation id.
        IEmailWriter emailWriter = m_emailWriterFactory.writeEmail()
                .withOrgId(String.valueOf(recipient.getSiteId()))
                .withHtmlBody(html)
                .withTextBody(text)
                .withSubject(subject)
                .withToRecipient(recipientAddress)
                .withSender(fromAddress);
        m_emailSender.sendEmail(emailWriter.createEmail());

    }

    @StructuredLogging("DataAlertRunner.getEditDataAlertUrl")
    String getEditDataAlertUrl(IView view, ICustomizedView customizedView, int dataAlertId) {
        final String viewUrl = getViewUrl(view, customizedView);
        return UrlHelper.getEditDataAlertUrl(dataAlertId, viewUrl);
    }

    @StructuredLogging("DataAlertRunner.getViewUrl")
    private String getViewUrl(IView view, ICustomizedView customizedView) {
        String viewUrl = m_viewUrlProvider.getViewUrl(view, customizedView);
        if (customizedView == null) {
            viewUrl = UrlHelper.getOriginalViewUrl(viewUrl);
        }
        return viewUrl;
    }

    /**
     * Sends data alert notification to given user and updated the entry for the data alert recipient
     */
    @StructuredLogging("DataAlertRunner.notifyUserViaEmail")
    private void notifyUserViaEmail(final IAuthenticatedUser recipient, final DataAlert dataAlert, 
            DataAlertCheckResults results) {
        m_logger.info("Sending email notification to userId: " + recipient.getUserId() + " about dataAlertId: " + dataAlert.getId());
        m_dataAlertNotifier.notifyViaEmail(recipient, dataAlert, results);
        results.notificationSentCount++;
        final Date now = new Date();
        // Sets last state to true and lastSent to now, which starts the recipient's notification
        // interval checked in shouldSkipEvaluation.
        updateEntryForUser(recipient.getUserId(), dataAlert.getId(), true, now);
    }

    @StructuredLogging("DataAlertRunner.getCanSendAfter")
    private Date getCanSendAfter(Date lastSent, int notificationIntervalInMinutes) {
        if (lastSent == null) {
            return null;
        }
        return DateUtils.addMinutes(lastSent, notificationIntervalInMinutes);
    }

    @StructuredLogging("DataAlertRunner.findEntryForUser")
    private DataAlertsRecipient findEntryForUser(int recipientId, Integer dataAlertId) {
        DataAlertsRecipient dataAlertsRecipient =
            m_dataAlertsRecipientDao.findByAlertAndRecipient(DataAlertsRecipient.RecipientType.USER, recipientId, dataAlertId);

        if(dataAlertsRecipient == null) {
            m_logger.error("Unable to find entry for userId: " + recipientId + " dataAlertId: " + dataAlertId);
        }
        return dataAlertsRecipient;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @StructuredLogging("DataAlertRunner.updateEntryForUser")
    private void updateEntryForUser(int recipientId, Integer dataAlertId, boolean lastState, Date lastSent) {
        DataAlertsRecipient dataAlertsRecipient = findEntryForUser(recipientId, dataAlertId);

        if (dataAlertsRecipient == null) {
            return;
        }
        dataAlertsRecipient.setLastState(lastState);
        if (lastSent != null) {
            dataAlertsRecipient.setLastSent(lastSent);
        }
        m_dataAlertsRecipientDao.persist(dataAlertsRecipient);
    }

    @StructuredLogging("DataAlertRunner.verifyExportImagePermission")
    private void verifyExportImagePermission(int viewId, int userId) {
        boolean canExportImage =
            m_authorizationService.userHasCapabilityForContent(userId, AuthorizableType.VIEW, viewId, Cap.export_image);
        if (!canExportImage) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "ViewId: " + viewId);
        }
        m_logger.debug("userId: " + userId + " is capable of exporting viewId: " + viewId);
    }

    @StructuredLogging("DataAlertRunner.newDataAlertSubscriberIterable")
    private static Iterable<Integer> newDataAlertSubscriberIterable(
            int pageSize,
            int dataAlertId,
            IDataAlertsRecipientDao dataAlertsRecipientDao) {
        return DomainIterableUtil.newFlattenedIterable(
                pageSize,
                (startId, size) -> dataAlertsRecipientDao.getDataAlertSubscriberIds(dataAlertId, startId, size),
                Function.identity());
    }

    @StructuredLogging("DataAlertRunner.notifyOwnerAndAdminsOfAlertSuspendStatus")
    public void notifyOwnerAndAdminsOfAlertSuspendStatus(
            IAuthenticatedUser serviceProcessUser,
            DataAlert dataAlert) {
        // Retrieve data alert creator to check that they can still view the viz. Impersonating the creator means
        // the authorization check will be done on their behalf.
        IAuthenticatedUser creator = m_authorizationService.impersonateUser(serviceProcessUser, dataAlert.getCreatorId());

        // Notify site admins
        sendSuspendedAlertEmailToSiteAdmins(serviceProcessUser, dataAlert);

        // Notify system admins
        if (!m_app.getBool("saas.enabled")) {
            sendSuspendedAlertEmailToSystemAdmins(serviceProcessUser, dataAlert);
        }

        // Notify creator
        if (creator.getUser().isUnlicensed()) {
            m_logger.info("Can't send suspend email to unlicensed userId: " + creator.getUserId() + " dataAlertId: " + dataAlert.getId());
        } else {
            sendSuspendedAlertEmailToUser(dataAlert, creator);
        }
    }

    @StructuredLogging("DataAlertRunner.sendSuspendedAlertEmailToSystemAdmins")
    private void sendSuspendedAlertEmailToSystemAdmins(IAuthenticatedUser authenticatedUser, DataAlert dataAlert) {
        // Retrieve all system admins
        List<ISystemUser> sysAdmins = m_systemUserService.findAllSystemAdmins(authenticatedUser);
        for (ISystemUser admin : sysAdmins) {
            IUserPref prefs = m_userService.getUserPref(admin.getSystemUserId());
            // Fetched once per admin inside the loop, and only used for its URL namespace.
            ISite site = m_siteService.getSite(authenticatedUser, dataAlert.getSiteId());
            // If suspendedDataAlertNotificationEnabled is false, sysadmins will not receive email in any sites.
            if (prefs != null && prefs.getSuspendedDataAlertNotificationEnabled()) {
                // Check if this sysadmin is a hidden site user on this site
                // If not, create hidden site user for sysadmin
                // Getting user can throw checked exception
                // which we want to pass on to the caller of the sys service if necessary
                IUser sysAdminUser = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getSiteUser(authenticatedUser, site.getUrlNamespace(), admin.getSystemUserId()));
                // A system admin with no user on this site gets a hidden site user, so they can be
                // impersonated and emailed there.
                if (sysAdminUser == null) {
                    sysAdminUser = m_userManagementService.createHiddenSiteUserForSystemAdmin(
                            authenticatedUser, site.getUrlNamespace(), admin.getSystemUserId());
                }
                // Compares site-user ids, so a system admin who is also the creator is skipped
                // here and receives the creator email instead.
                if (sysAdminUser.getId() != dataAlert.getCreatorId()) {
                    // Impersonate recipient, so email has correct localization
                    IAuthenticatedUser impersonateAdmin = m_authorizationService.impersonateUser(
                        authenticatedUser, sysAdminUser.getId());
                    sendSuspendedAlertEmailToUser(dataAlert, impersonateAdmin);
                }
            }
        }
    }

    @StructuredLogging("DataAlertRunner.sendSuspendedAlertEmailToSiteAdmins")
    private void sendSuspendedAlertEmailToSiteAdmins(IAuthenticatedUser authenticatedUser, DataAlert dataAlert) {
        // Retrieve site admins
        List<IUser> admins = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getSiteAdmins(authenticatedUser, dataAlert.getSiteId()));
        for (IUser admin : admins) {
            if (admin.getId() != dataAlert.getCreatorId()) {
                IUserPref prefs = m_userService.getUserPref(admin.getSystemUser().getSystemUserId());
                // If suspendedDataAlertNotificationEnabled is false for this site admin
                // the site admin will not receive email for this site
                if (prefs != null && prefs.getSuspendedDataAlertNotificationEnabled()) {
                    // Impersonate recipient, so email has correct localization
                    IAuthenticatedUser impersonateAdmin = m_authorizationService.impersonateUser(
                        authenticatedUser, admin.getId());
                    sendSuspendedAlertEmailToUser(dataAlert, impersonateAdmin);
                }
            }
        }
    }

    @StructuredLogging("DataAlertRunner.sendSuspendedAlertEmailToUser")
    private void sendSuspendedAlertEmailToUser(DataAlert dataAlert, IAuthenticatedUser recipient) {
        try {
            final ICustomizedView customizedView = getCustomizedView(recipient, dataAlert.getCustomizedViewId());
            final IView view = m_workbookService.getView(recipient, dataAlert.getViewId());
            INotificationHelper notification = createSuspendNotificationHelper(
                    recipient, dataAlert, customizedView, view);

            sendNotificationMail(recipient, notification);
            m_logger.info("Suspend email sent for failing dataAlertId: " + dataAlert.getId() +
                    " userId: " + recipient.getUserId());
            m_auditService.auditSendSuspendedDataAlertEmail(recipient.getUserId(), view,
                    String.format("dataAlertId:%d userId:%d siteId:%d",
                            dataAlert.getId(), recipient.getUserId(), dataAlert.getSiteId()));
        } catch (Exception e) {
            m_logger.error("Failed to send suspend email for failing dataAlertId: " +
                    dataAlert.getId() + " userId: " + recipient.getUserId(), e);
        }
    }

    @StructuredLogging("DataAlertRunner.createSuspendNotificationHelper")
    private INotificationHelper createSuspendNotificationHelper(
            IAuthenticatedUser authenticatedUser, DataAlert dataAlert,
            ICustomizedView customizedView, IView view) {
        // Prepare inputs
        String viewUrl = getViewUrl(view, customizedView);
        // The canonical server URL from config is the base for the profile link and is also passed
        // to the helper.
        String serverUrl = m_app.getString("svcmonitor.notification.smtp.canonical_url");
        ISite site = m_siteService.getSite(authenticatedUser);
        String userProfileUrl = UrlHelper.getUserProfileUrl(
                serverUrl, authenticatedUser.getUser(), site.getUrlNamespace(), "dataAlerts");
        // The help URL is built for the alert creator's id, with the suffix read from config under
        // DATA_ALERTS_SUSPEND_HELP_LINK_SUFFIX.
        String helpLinkAlertSuspend = m_helpUrlBuilder.createHelpUrl(
                authenticatedUser,
                dataAlert.getCreatorId(),
                m_app.getString(DATA_ALERTS_SUSPEND_HELP_LINK_SUFFIX));

        // Create data alert suspend notification helper
        INotificationHelper notification = new DataAlertSuspendNotificationHelper(
                m_localizedStrings, serverUrl, m_userService, m_siteService, m_authorizationService, site,
                dataAlert, view.getName(), viewUrl, userProfileUrl, helpLinkAlertSuspend);

        return notification;
    }
}
