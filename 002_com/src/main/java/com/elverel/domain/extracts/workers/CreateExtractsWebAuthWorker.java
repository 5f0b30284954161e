/*
 * Runs the background job that carries out one extract operation for web authoring and sends email
 * about how it ended. The job's only argument is the operation id. executeWithDataengine passes it
 * to createExtractsForWorkbookWebAuth, which loads the operation and runs ExtractCreator as the
 * operation's owner. That run is wrapped in failure handling that marks a still-pending operation
 * as JOB_FAILED. Afterwards the method logs timing, audits any failure and, in a finally step,
 * clears the workbook's extract-creation-pending flag. The notification callbacks and the execute
 * path all read m_currentJob from the base class, so each one needs the framework to have set the
 * current job first.
 */
package com.elverel.domain.extracts.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.extracts.ExtractCreator;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.IExtractOperation;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.OperationData;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends DataengineDependentWorker, whose m_currentJob, m_app, getLanguageCode and getLocaleCode
 * are used throughout; every field declared here is final, so all per-job state comes from the
 * base class.
 */
@Component
public class CreateExtractsWebAuthWorker extends DataengineDependentWorker
{
    /**
     * Logger named after the runtime class, shared by every method and passed into the
     * ExtractsWorkerUtils helpers.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ILocalizedStrings m_localizedStrings;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final ISystemUserService m_systemUserService;
    private final IWorkbookService m_workbookService;
    private final IExtractOperationService m_extractOperationService;
    private final IUserService m_userService;
    private final IAuthenticationService m_authenticationService;
    private final IFeatureActivationService m_featureActivationService;
    private final ExtractCreator m_extractCreator;
    private final IAuditService m_auditService;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final ISendEmailService m_sendEmailService;
    private final IExtractRefreshAlertService m_alertService;
    private final IDatasourceService m_datasourceService;
    private final IServerLicenseService m_serverLicenseService;

    /**
     * Job, data-engine, config and internationalization services go to the base class; the rest
     * are kept for extract creation, notifications, auditing and logging.
     */
    @Autowired
    public CreateExtractsWebAuthWorker(IBackgroundJobService backgroundJobService, IDataEngineService dataEngineService,
        ILocalizedStrings localizedStrings, final IAppConfig app, IAuditService auditService,
        IAuthorizationService authorizationService, ISiteService siteService,
        ISystemUserService systemUserService,
        IWorkbookService workbookService, IInternationalizationService i18nService,
        IExtractOperationService extractOperationService, IUserService userService,
        IAuthenticationService authenticationService,
        IFeatureActivationService featureActivationService,
        IExtractRefreshAlertService alertService, IEmailWriterFactory emailWriterFactory,
        ISendEmailService sendEmailService,
        ExtractCreator extractCreator,
        IDatasourceService datasourceService,
        IServerLicenseService serverLicenseService)
    {
        super(backgroundJobService, dataEngineService, app, i18nService);
        m_localizedStrings = localizedStrings;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_systemUserService = systemUserService;
        m_workbookService = workbookService;
        m_extractOperationService = extractOperationService;
        m_userService = userService;
        m_authenticationService = authenticationService;
        m_featureActivationService  = featureActivationService;
        m_extractCreator = extractCreator;
        m_auditService = auditService;
        m_alertService = alertService;
        m_emailWriterFactory = emailWriterFactory;
        m_sendEmailService = sendEmailService;
        m_datasourceService = datasourceService;
        m_serverLicenseService = serverLicenseService;
    }

    /**
     * The job's single argument is the extract operation id
     */
    private int getExtractOperationId() {
        // Every entry point calls this, so each one needs the current job set. For example, args
        // [42] gives 42, while [], ["42"] or [42, 7] throw IllegalArgumentException.
        List<?> args = m_currentJob.getArgs();
        if (args.size() != 1  || !(args.get(0) instanceof  Integer )) {
            throw  new IllegalArgumentException("invalid job arguments, expected a single integer");
        }
        Integer extractOperationId;
        extractOperationId = (Integer) args.get(0);
        return extractOperationId.intValue();
    }
    /**
     * Answers false to the base class whatever arguments are passed.
     */
    @Override
    public boolean runIfSiteSuspended(Object ...args){
        return false;
    }

    /**
     * Get the extract operation for a notification
     * @param extractOperationId
     * @return extract operation if we should send a notification
     *      null if we should not send a notification
     */
    private IExtractOperation getExtractOperationInactiveWebAuth(final int extractOperationId)
    {
        // A missing operation is logged at warn level and turned into null, so callers skip the
        // notification instead of failing.
        IExtractOperation op = m_extractOperationService.findById(extractOperationId);
        if (op == null) {
            m_logger.warn("Extract operation (id = {}) no longer exists, skipping notification.", extractOperationId);
            return null;
        }

        OperationData operationData = op.getOperationData();
        // Operations whose data has no save options get null here, which suppresses every
        // notification that goes through this check.
        if (operationData.getSaveOptions() == null) {
            return null;
        }

        return op;
    }


    /**
     * Extract the extract operation id from the job and look up the extract operation.
     * Checks if all the privileges and configuration is OK for sending an email notification
     *
     * @param notificationType
     * @return true if need to send notification, false otherwise
     */
    private boolean shouldSendNotification(NotificationType notificationType) {
        // The job name comes from the implemented job type and is passed to the shared helper,
        // which uses it in its decision and logging.
        String taskName = this.getImplementedJobType().getJobName();
        int extractOperationId = getExtractOperationId();
        IExtractOperation op = getExtractOperationInactiveWebAuth(extractOperationId);
        if (op == null) {
            return false;
        }
        // The final yes or no is left to the shared helper, keyed on the operation's site and
        // owner plus the app configuration and feature activation.
        return ExtractsWorkerUtils.shouldSendNotification(notificationType, op.getSiteId(), op.getOwnerId(), taskName, m_logger,
                m_app, m_authorizationService, m_siteService, m_userService, m_featureActivationService);
    }

    /**
     * Sends the failure email to the operation owner once shouldSendNotification agrees; anything
     * thrown inside the try is only logged, so a mail problem cannot replace the job's own
     * outcome.
     */
    @Override
    public void sendNotificationOnFailure(Object ...objects) {
        if (shouldSendNotification(NotificationType.Failed)) {
            try {
                // The operation is fetched again because shouldSendNotification returns only a
                // boolean, not the operation it found.
                IExtractOperation op = m_extractOperationService.findById(getExtractOperationId());
                ExtractsWorkerUtils.sendEmailForExtractOperation(
                    getUser(op.getSiteId(), op.getOwnerId()), NotificationType.Failed, m_currentJob, op, m_logger,
                    m_authorizationService, m_userService, m_emailWriterFactory, m_app, m_sendEmailService,
                    m_localizedStrings, m_siteService, m_alertService, m_workbookService);
            } catch (Exception ex) {
                m_logger.error("Failed to email failure notification: ", ex);
            }
        }
    }

    @Override
    public void sendNotificationOnCancel(SystemUserId systemUserToNotifyId, SystemUserId systemUserCancellingId,
                                         String cancellationReason, String scheduleName, ITask task)
    {
        // The service process user is the identity used for the user and system-user lookups
        // below.
        IAuthenticatedUser automationUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        int extractOperationId = getExtractOperationId();
        try {
            IExtractOperation op = m_extractOperationService.findById(extractOperationId);
            int notificationUserId = op.getOwnerId();

            // The pending flag is cleared before the owner check, so it is reset even when no
            // email goes out.
            unsetExtractCreationPending(op);
            // If the owner cancelled the operation, no email is sent.
            IUser cancellingUser = m_userService.getSiteUser(automationUser, m_currentJob.getSiteId(), systemUserCancellingId);
            // The cancelling system user is resolved to a site user so it can be compared with the
            // owner's site user id. For example, owner 5 cancelled by user 5 sends nothing, while
            // owner 5 cancelled by user 9 sends mail if the helper allows it.
            int cancellingUserid = cancellingUser.getId();

            if (notificationUserId != cancellingUserid)
            {
                if (shouldSendNotification(NotificationType.Canceled)) {
                    IUser user = m_userService.getUserForId(automationUser, notificationUserId);
                    // The owner's system user is looked up again, and mail is sent only when that
                    // lookup returns a value.
                    ISystemUser userToNotify = m_systemUserService.findSystemUserById(automationUser, user.getSystemUser().getSystemUserId());
                    if (userToNotify != null) {
                        ExtractsWorkerUtils.sendEmailForExtractOperation(
                            getUser(op.getSiteId(), notificationUserId), NotificationType.Canceled, m_currentJob, op, m_logger,
                            m_authorizationService, m_userService, m_emailWriterFactory, m_app, m_sendEmailService,
                            m_localizedStrings, m_siteService, m_alertService, m_workbookService);
                    }
                    else {
                        m_logger.error("Failed to find system user[id={}] to notify", notificationUserId);
                    }
                }
            }
        } catch (Exception ex) {
            // Covers the lookups and the send; the cancel callback never throws from inside this
            // block.
            m_logger.error("Failed to email cancel notification", ex);
        }
    }

    @Override
    public void sendNotificationOnThrottle(SystemUserId creatorId, Set<SystemUserId> systemUserIdsToNotify, String contentName,
                                           String projectName, String scheduleName)
    {
        // Throttle mail is sent only for an operation that still exists and has save options; the
        // recipients come from the caller's set, not from the operation owner.
        IExtractOperation op = getExtractOperationInactiveWebAuth(getExtractOperationId());
        if (op == null) {
            return;
        }
        try {
            // Content, project and schedule names come from the caller, and failures while sending
            // are logged at error level only.
            ExtractsWorkerUtils.sendThrottleEmail(creatorId, systemUserIdsToNotify, contentName, projectName, scheduleName, m_authorizationService,
                m_systemUserService, m_localizedStrings, m_app,
                m_userService, m_siteService, m_currentJob, m_logger,
                m_emailWriterFactory, m_sendEmailService,
                m_serverLicenseService);
        } catch (Exception ex) {
            m_logger.error("Failed to email throttle notification: ", ex);
        }
    }

    @Override
    public void sendNotificationOnSuccess(Object ...objects) {
        // Follows the same path as the failure notification but with the Succeeded type.
        if (shouldSendNotification(NotificationType.Succeeded)) {
            try{
                IExtractOperation op = m_extractOperationService.findById(getExtractOperationId());
                ExtractsWorkerUtils.sendEmailForExtractOperation(
                    getUser(op.getSiteId(), op.getOwnerId()), NotificationType.Succeeded, m_currentJob, op, m_logger,
                    m_authorizationService, m_userService, m_emailWriterFactory, m_app, m_sendEmailService,
                    m_localizedStrings, m_siteService, m_alertService, m_workbookService);
            } catch (Exception ex) {
                m_logger.error("Failed to email success notification: ", ex);
            }
        }
    }

    /**
     * Entry point the framework calls; both annotations record the run under the same metric name.
     */
    @Override
    @Instrumented("worker.createExtractsWebAuth.execute")
    @Trace(dispatcher = true, metricName="worker.createExtractsWebAuth.execute")
    public void executeWithDataengine(final Object ...args)
    {
        createExtractsForWorkbookWebAuth(getExtractOperationId());
    }

    /**
     * Gives the workbook's luid for timing logs, or null when the operation, its workbook id or
     * the workbook itself is missing.
     */
    private String getWorkbookLuId(IExtractOperation operation) {
        if (operation == null) {
            return null;
        }
        Integer workbookId = operation.getWorkbookId();
        if (workbookId == null) {
            return null;
        }
        // Looks up the workbook through a service process user scoped to the operation's site.
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(operation.getSiteId());
        IContentItem workbook = m_workbookService.findById(authenticatedUser, workbookId);
        if (workbook == null) {
            return null;
        }
        return workbook.getLuid();
    }

    /**
     * Clears the extract-creation-pending flag for those datasources of the operation's workbook
     * whose hidden name equals the operation's datasource name. Throwable is caught because this
     * runs from finally and from the cancel path, and it must not replace the error already in
     * flight.
     */
    private void unsetExtractCreationPending(IExtractOperation op) {
        try {
            if (op.getWorkbookId() != null) {
                IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(op.getSiteId());
                List<IDatasource> datasources = m_datasourceService.getDatasourcesForWorkbook(authenticatedUser, op.getWorkbookId());
                // If nothing matches, an empty id-to-name map is passed on; operations without a
                // workbook id skip the update entirely.
                Map<Integer, String> dsIdNames = datasources.stream().filter(d->d.getHiddenName().equals(op.getOperationData().getDatasourceName()))
                                                .collect(Collectors.toMap(IDatasource::getId, IContentItem::getName));

                // false is the value that unsets the pending flag for the listed datasources and
                // their workbook.
                m_workbookService.setExtractCreationPendingAndUpdateSolr(op.getWorkbookId(), dsIdNames, false);
            }
        } catch (Throwable ex){
            m_logger.error("failed to unset creation pending flag on workbook id={}", op.getWorkbookId(), ex);
        }
    }


    /**
     * This function wraps the operation execution with a general exception handler.
     * When an exception is thrown, it marks a still pending operation as failed in the DB, in all cases except
     * OperationCanceledException, which is re-raised as is.
     * If an exception is raised during the failure handling, that exception is swallowed and the original
     * exception is re-raised to be sent up to the background job framework.
     *
     * @param func function that runs an operation
     * @param <T> return type of the function
     * @return result of the function
     */
    private <T> T executeOperationWithFailureHandling(final int extractOperationId, Supplier<T> func) {
        // Runs the supplier on the caller's thread and returns its result unchanged on success.
        try {
            return func.get();
        } catch (ExtractCreator.OperationCanceledException ex) {
            throw ex;
        }
        catch (Throwable ex) {
            try {
                m_logger.warn("extract operation job id={} extractOperationId={} failed", m_currentJob.getId(), extractOperationId);
                IExtractOperation op = m_extractOperationService.findById(extractOperationId);
                // Only a PENDING operation is moved to JOB_FAILED with the exception message; an
                // operation already marked with another status keeps it, and a deleted one is
                // ignored.
                if (op != null && op.getStatus() == IExtractOperation.Status.PENDING) {
                    m_extractOperationService.setOperationStatus(extractOperationId,
                            IExtractOperation.Status.JOB_FAILED, ex.getMessage());
                }
            } catch (Throwable e2) {
                // Cleanup errors are logged and dropped so that the original exception is the one
                // rethrown below.
                m_logger.error("failed to clean up", e2);
            }
            // we're swallowing it above, so make sure we actually re-raise it
            throw ex;
        }
    }

    /**
     * Loads the user through the service process user, then logs in as that user's system user on
     * the given site with default session parameters and an empty set, giving the identity the
     * extract work and emails run under.
     */
    private IAuthenticatedUser getUser(int siteId, int userId)
    {
        try {
            IUser user = m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), userId);
            return m_authenticationService.login(
                siteId, user.getSystemUser().getSystemUserId(), SessionParameters.builder().build(), Collections.emptySet());
        }
        catch (MissingDataException |  QueryUserDeniedBecauseOfLimitedUserVisibilityException e){
            // A missing user, or one hidden by limited visibility, becomes a localized runtime
            // exception whose message includes the user id and which keeps the cause.
            throw new TableauRuntimeException(
                m_localizedStrings.get(
                    "backgrounder.messages.fail_to_get_login_user", getLanguageCode(), userId),
                new ServerStatusInfo(new TableauErrorCode(420284170),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Logs success with the action summary and total extract size in bytes, then adds the summary
     * as a note on the current job.
     */
    private void logSuccess(IExtractOperation op, ExtractCreator.OperationResult rslt, String nativeSessionId) {
        String details = getEntityInformationToLog(op, op.getId());
        ExtractsWorkerUtils.logTimingInformation(
            ExtractWorkerType.CreateExtractsWebAuthWorker, details, "ExtractCreationWebAuth",
            getWorkbookLuId(op), EXTRACT_CREATION_ACTION_TYPE, rslt.m_actionResult.getSummary(),
            true, null, rslt.m_actionResult.getExtractsSizeBytes(), nativeSessionId, m_currentJob, m_logger, m_app, null
        );
        addNote(rslt.m_actionResult.getSummary());
    }

    private void logFailure(IExtractOperation operation, int extractOperationId, String nativeSessionId, Exception e) {
        // A blank message falls back to the class name. For example, an exception whose message is
        // "  " is logged as java.lang.IllegalStateException if that is its type.
        String msg = e.getMessage();
        if (msg == null || "".equals(msg.trim())) {
            msg = e.getClass().getName();
        }
        // Failure timing is logged with size 0 and the exception attached, and it still works when
        // operation is null because both helpers it calls handle that case.
        ExtractsWorkerUtils.logTimingInformation(
                ExtractWorkerType.CreateExtractsWebAuthWorker, getEntityInformationToLog(operation, extractOperationId),
                "ExtractCreationWebAuth", getWorkbookLuId(operation), EXTRACT_CREATION_ACTION_TYPE,
                msg, false, null, 0L, nativeSessionId, m_currentJob, m_logger, m_app, e
        );

    }

    /**
     * Action type shared by the success and failure timing logs; package-private and static.
     */
    static final String EXTRACT_CREATION_ACTION_TYPE = "create_extracts_web_authoring";

    /**
     * Collects the native session id that the extract action reports while it runs, so it can be
     * logged afterwards on success or failure; it stays null if never reported.
     */
    private static class OperationInfoConsumer implements IExtractActionService.IOperationInfoConsumer {
        private String m_nativeSessionId;

        @Override
        public void setNativeSessionId(final String nativeSessionId) {
            m_nativeSessionId = nativeSessionId;
        }

        String getNativeSessionId() {
            return m_nativeSessionId;
        }
    }

    /**
     * Runs one extract operation as its owner, logs the result and passes any failure on to the
     * framework, always clearing the pending flag at the end.
     */
    private void createExtractsForWorkbookWebAuth(final int extractOperationId)
    {
        // Created outside the try so the catch block can still read a session id reported before
        // the failure.
        OperationInfoConsumer operationInfoConsumer = new OperationInfoConsumer();
        // Fetched once, outside the failure handler, so the same instance serves the supplier, the
        // catch block and the finally block.
        IExtractOperation operation = m_extractOperationService.findById(extractOperationId);
        try {
            ExtractCreator.OperationResult rslt = executeOperationWithFailureHandling(extractOperationId, ()  -> {
                // A missing operation is raised inside the supplier so it goes through the same
                // failure handling, audit and logging as any other error.
                if (operation == null) {
                    throw new TableauRuntimeException(
                            m_localizedStrings.get(
                                    "backgrounder.messages.extract_operation_not_found", getLanguageCode(), extractOperationId),
                            new ServerStatusInfo(new TableauErrorCode(1666926036),
                                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN)
                    );
                }
                // The extract is created with the owner's logged-in identity, not the service
                // user's.
                IAuthenticatedUser user = getUser(operation.getSiteId(), operation.getOwnerId());
                return m_extractCreator.executeOperation(
                        extractOperationId, user, getLanguageCode(), getLocaleCode(), operationInfoConsumer);
            });
            // Reached only when the supplier returned normally.
            logSuccess(operation, rslt, operationInfoConsumer.getNativeSessionId());
        }
        catch (Exception e) {
            // Audit comes first, then timing logs; both return early or fall back on their own
            // when operation is null.
            auditCreateExtractActionFailure(operation, e);
            logFailure(operation, extractOperationId, operationInfoConsumer.getNativeSessionId(), e);
            // throw out to the framework to mark the task as failed
            throw new RuntimeException(ExtractsWorkerUtils.sanitizeDirectory(m_app, e.getMessage()), e);
        } finally {
            // Runs after success and after failure alike; a null operation has no workbook flag to
            // clear.
            if (operation != null) {
                unsetExtractCreationPending(operation);
            }
        }
    }

    /**
     * Records a CREATE_WORKBOOK_EXTRACTS audit event for the workbook, with no second id and the
     * exception that caused the failure.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void auditCreateExtractActionFailureTransactional(final int workbookId, Exception ex) {
        m_auditService.auditExtractAction("Workbook", workbookId, null, HistoricalEventType.CREATE_WORKBOOK_EXTRACTS.id, ex);
    }

    private void auditCreateExtractActionFailure(IExtractOperation operation, Exception ex) {
        // Nothing is audited for an operation that could not be loaded.
        if (operation == null) {
            return;
        }
        // only operations with save options on an existing workbook are audited
        if (operation.getOperationData().getSaveOptions() == null) {
            return;
        }
        if (operation.getWorkbookId() == null) {
            return;
        }
        try {
            auditCreateExtractActionFailureTransactional(operation.getWorkbookId(), ex);
        } catch (RuntimeException exA) {
            m_logger.warn("failure while trying to record a extract creation from web authoring audit event", exA);
        }
    }
    /**
     * Builds the pipe-separated key="value" string used in timing logs. For example, a deleted
     * operation 17 gives removedOperationId="17", and an existing one gives its site name, id,
     * updatedAt and workbook name.
     */
    private String getEntityInformationToLog(IExtractOperation operation, int extractOperationId){
        if (operation == null) {
            return String.format("removedOperationId=\"%d\"", extractOperationId);
        }
        // Site name is resolved through the service process user.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), operation.getSiteId());
        return String.format("siteName=\"%s\"|extractOperation=\"%s\"|updatedAt=\"%s\"|workbookName=\"%s\"",
                site.getName(),
                extractOperationId,
                new DateTime(operation.getUpdatedAt()).toString(),
                getWorkbookName(operation)
        );
    }
    /**
     * Uses the workbook name from save options first, then "<New Workbook>" when there is no
     * workbook id, and otherwise looks the workbook up by id. Any exception yields "<Unknown>", so
     * building a log line cannot fail.
     */
    private String getWorkbookName(IExtractOperation operation) {
        try {
            OperationData data = operation.getOperationData();
            if (data.getSaveOptions() != null && data.getSaveOptions().getWorkbookName() != null) {
                return data.getSaveOptions().getWorkbookName();
            } else if (operation.getWorkbookId() == null) {
                return "<New Workbook>";
            }

            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(operation.getSiteId());
            IWorkbook workbook = m_workbookService.findById(user, operation.getWorkbookId());
            return workbook.getName();
        }
        catch(Exception ex){
            m_logger.error("Failed to get the workbook name", ex);
            return "<Unknown>";
        }
    }

    /**
     * Binds this worker to the CreateExtractsWebAuth job type; the job name from this type is also
     * what shouldSendNotification passes to the helper.
     */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.CreateExtractsWebAuth;
    }
}
