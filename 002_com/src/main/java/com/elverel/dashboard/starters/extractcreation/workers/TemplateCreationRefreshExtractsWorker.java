/*
 * Runs the template-creation extract refresh job. Before handing the job to the inherited
 * ExtractsWorker refresh path, it impersonates the requesting user as system admin, attaches a
 * given credential to every data connection of the target workbook, and checks that the server can
 * refresh those connections. Job arguments arrive as a List in args[0].
 * StartersExtractTaskArguments reads them for the refresh, and the nested NotificationObject reads
 * them as a type name and an id for emails. On completion the success and failure hooks look up
 * the workbook across all sites, record monitoring, build a jumpstart helper and email the
 * workbook owner, logging send errors rather than propagating them.
 */
package com.elverel.dashboard.starters.extractcreation.workers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.dashboard.starters.extractcreation.JumpstartFailureNotificationHelper;
import com.elverel.dashboard.starters.extractcreation.JumpstartNotificationFailureMonitoring;
import com.elverel.dashboard.starters.extractcreation.JumpstartNotificationSuccessMonitoring;
import com.elverel.dashboard.starters.extractcreation.JumpstartSuccessNotificationHelper;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.IServerRefreshabilityService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.metrics.service.IMetricUsageService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.MostRecentRefreshServiceImpl;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.notifications.ExtractJobPrePauseWorkbookNotificationHelper;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.observers.ExtractUserNotificationObservationSupport;
import com.elverel.domain.extracts.workers.ExtractsWorker;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.auditing.IHistoricalEventService;
import com.elverel.model.workgroup.extracts.StartersExtractTaskArguments;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemplateCreationRefreshExtractsWorker extends ExtractsWorker
{
    /**
     * getClass() names the logger after the runtime class, so a subclass logs under its own name.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * This provider and m_sheetExportService are not passed to the superclass and are used only by
     * the success notification helper.
     */
    private final IUrlProvider m_viewUrlProvider;
    private final IDataConnectionService m_dataConnectionService;
    private final IServerRefreshabilityService m_serverRefreshabilityService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final ISheetExportService m_sheetExportService;
    private final IUserService m_userService;
    private final IExtractRefreshAlertService m_alertService;
    private final ILocalizedStrings m_localizedStrings;
    private final ISiteService m_siteService;


    /**
     * Spring injects every collaborator. Most are forwarded to ExtractsWorker in that
     * constructor's own parameter order, which differs from this one, and a subset is kept here
     * for the credential and notification steps. The m_app used later is not assigned in this
     * class, so it is inherited.
     */
    @Autowired
    public TemplateCreationRefreshExtractsWorker(final IBackgroundJobService backgroundJobService,
            final IExtractActionService extractActionService,
            final ILocalizedStrings localizedStrings,
            final IDataEngineService dataEngineService,
            final IAppConfig app,
            final WebDataConnectorHelper webDataConnectorHelper,
            final IAuditService auditService,
            final IAuthorizationService authorizationService,
            final ISiteService siteService,
            final ISystemUserService systemUserService,
            final IWorkbookService workbookService,
            final ISheetExportService sheetExportService,
            final IDatasourceService datasourceService,
            final IMostRecentRefreshDao mostRecentRefreshDao,
            final IContentUsageService contentUsageService,
            final IDataAlertService dataAlertService,
            final IMetricUsageService metricUsageService,
            final IInternationalizationService i18nService,
            final ITokenBucketFactory tokenBucketFactory,
            final IWorkerIdentityService workerIdentityService,
            final IUrlProvider viewUrlProvider,
            final ISendEmailService sendEmailService,
            final IEmailWriterFactory emailWriterFactory,
            final IDataConnectionService dataConnectionService,
            final ISchedulingService schedulingService,
            final IServerRefreshabilityService serverRefreshabilityService,
            final IWebDataConnectorService webDataConnectorService,
            final IExtractRefreshAlertService alertService,
            final IUserService userService,
            final ExtractChangeObservationSupport extractChangeObserver,
            final ExtractUserNotificationObservationSupport userNotificationObservable,
            final IAuthenticationService authenticationService,
            final MostRecentRefreshServiceImpl mostRecentRefreshService,
            final IHistoricalEventService historicalEventService,
            final ExtractJobPrePauseWorkbookNotificationHelper extractJobPrePauseWorkbookNotificationHelper,
            final IFeatureActivationService featureActivationService,
            final IProjectService projectService,
            final IServerLicenseService serverLicenseService)
    {
        super(backgroundJobService, extractActionService, dataEngineService, localizedStrings, app, webDataConnectorHelper,
                auditService, authorizationService, siteService, systemUserService, workbookService, datasourceService,
                mostRecentRefreshDao, contentUsageService, dataAlertService, metricUsageService, i18nService,
                tokenBucketFactory, sendEmailService, emailWriterFactory, schedulingService,
                webDataConnectorService, alertService, userService, dataConnectionService, extractChangeObserver,
                userNotificationObservable, mostRecentRefreshService, historicalEventService,
                extractJobPrePauseWorkbookNotificationHelper, featureActivationService, projectService,
                serverLicenseService);

        m_viewUrlProvider = viewUrlProvider;
        m_dataConnectionService = dataConnectionService;
        m_serverRefreshabilityService = serverRefreshabilityService;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_sheetExportService = sheetExportService;
        m_userService = userService;
        m_siteService = siteService;
        m_alertService = alertService;
        m_localizedStrings = localizedStrings;
    }

    @Instrumented("worker.templateCreationRefreshExtracts.execute")
    @Trace(dispatcher = true, metricName = "worker.templateCreationRefreshExtracts.execute")
    @Override
    public void executeWithDataengine(final Object ... args)
    {
        // Credentials are attached first; if updateCredentials throws, the exception escapes and
        // the refresh on the next line never runs.
        updateCredentials(args);
        // Delegates to the inherited overload with this worker's job type, the same value that
        // getImplementedJobType reports.
        executeWithDataengine(BackgroundJobType.TemplateCreationRefreshExtracts, args);
    }

    /**
     * Public for tests. args[0] must hold the task argument List, otherwise parseArguments fails
     * with an index or cast exception.
     */
    @VisibleForTesting
    public void updateCredentials(Object ... args)
    {
        try
        {
            StartersExtractTaskArguments taskArgs = parseArguments(args);
            Integer userId = taskArgs.getUserId();
            Integer workbookId = taskArgs.getTargetId();
            Integer credentialId = taskArgs.getCredentialsId();
            // The service process user is the caller of the impersonation, which yields an
            // identity acting as system admin on behalf of userId. The workbook lookup and the
            // credential association below both run with that identity.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            m_logger.info("Impersonating as system admin for user {}", userId);
            IAuthenticatedUser impersonationUser = m_authorizationService.impersonateUserAsSystemAdmin(
                    serviceProcessUser, userId, "impersonating as system admin");

            m_logger.info("Getting data connections for user {} and workbook {}", impersonationUser.getUserId(),
                    workbookId);
            // All data connections of the workbook are taken without filtering, and this list is
            // passed as is to both the association and the refreshability check.
            List<IDataConnection> dataConnections = m_workbookService.getDataConnectionsForWorkbook(
                impersonationUser, workbookId);

            m_logger.info("Associating credential {} for data connections {}", credentialId, dataConnections);
            // Attaches credentialId to all of those connections under the WORKBOOK resource type,
            // using the null progress handler so no progress is reported.
            m_dataConnectionService.associateCredentialWithConnections(IJobProgressHandler.NULL_PROGRESS_HANDLER,
                    impersonationUser, credentialId, workbookId, dataConnections,
                             IKeychainService.ResourceType.WORKBOOK);

            // The check runs only after the association, so a connection that cannot be refreshed
            // fails the job after the credential has already been associated.
            m_serverRefreshabilityService.checkCanServerRefreshDataConnection(dataConnections);
        }
        catch (Exception e)
        {
            // Only the message is logged, without the stack trace. The same exception is rethrown,
            // which compiles because nothing in the try block throws a checked exception.
            m_logger.error(e.getMessage());
            throw e;
        }
    }

    public void addTaskToBackgroundJobQueue(final ITask task)
    {
        // Any task of another type is rejected with IllegalArgumentException before it reaches the
        // queue.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.TemplateCreationRefreshExtractTask,
                "task type must be refresh_extract");
        addExtractTaskToBackgroundJobQueue(task);
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.TemplateCreationRefreshExtracts;
    }

    @Override
    public void sendNotificationOnFailure(Object ... args)
    {
        m_logger.debug("Email notification for failed jumpstart extract refresh completion, preparing...");
        // The type name and id are parsed before the workbook check, so malformed arguments throw
        // here instead of being logged and skipped.
        NotificationObject notificationObj = new NotificationObject(args);
        if(isExpectedNotificationObject(notificationObj))
        {
            // Lookups run as the service process user through findByIdAllSites, so the workbook is
            // found whichever site it belongs to.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

            IContentItemWithSize publishedResource = m_workbookService.findByIdAllSites(serviceProcessUser, notificationObj.getId());
            AlertData mostRecentAlert = getMostRecentAlert(serviceProcessUser, publishedResource);

            // Monitoring is recorded before the email is attempted, so it still happens when
            // sending later fails; only the send step is guarded.
            JumpstartNotificationFailureMonitoring.create().monitorFailure(getCurrentJob(), publishedResource, mostRecentAlert);
            INotificationHelper notificationHelper = createFailureNotificationHelper(publishedResource, mostRecentAlert);

            sendNotificationIgnoreExceptions(notificationHelper, notificationObj, publishedResource);
        }
    }

    /**
     * Resolves the workbook owner through the user service and builds a Locale from that owner's
     * system-user locale string. It then asks the alert service for the workbook's extract event
     * alerts for that owner in that locale, passing 1 as the numeric argument.
     */
    private AlertData getMostRecentAlert(IAuthenticatedUser serviceProcessUser, IContentItemWithSize publishedResource)
    {
        IUser publisherUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, publishedResource.getOwnerId()));
        // Locale(String) treats the whole string as the language code, e.g. "fr" gives French.
        Locale userLocale = new Locale(m_userService.getLocaleForSystemUser(publisherUser.getSystemUser().getSystemUserId()));

        AlertData mostRecentAlert = m_alertService.getExtractEventAlertsForWorkbook(publishedResource.getId(), publisherUser.getId(), 1, userLocale);
        return mostRecentAlert;
    }

    @Override
    public void sendNotificationOnSuccess(Object ... args)
    {
        m_logger.debug("Email notification for successful jumpstart extract refresh completion, preparing...");
        // Follows the failure path without the alert lookup; the success helper instead receives
        // the current job's creation time.
        NotificationObject notificationObj = new NotificationObject(args);
        if(isExpectedNotificationObject(notificationObj))
        {
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            IContentItemWithSize publishedResource = m_workbookService.findByIdAllSites(serviceProcessUser, notificationObj.getId());

            JumpstartNotificationSuccessMonitoring.create().monitorSuccess(getCurrentJob(), publishedResource);
            INotificationHelper notificationHelper = createSuccessNotificationHelper(publishedResource);

            sendNotificationIgnoreExceptions(notificationHelper, notificationObj, publishedResource);
        }
    }

    private boolean isExpectedNotificationObject(NotificationObject notificationObject)
    {
        // Only workbook targets get emails. Any other target type is logged as an error, and the
        // notification is dropped without an exception.
        if(! notificationObject.isWorkbook())
        {
            m_logger.error("Email notifcation: jumpstart extract refresh completion wasn't a workbook");
            return false;
        }
        return true;
    }

    private INotificationHelper createSuccessNotificationHelper(IContentItemWithSize publishedResource)
    {
        // getCurrentJob() must return the running job here, because its creation time is handed to
        // the helper along with the URL provider and the sheet export service.
        return new JumpstartSuccessNotificationHelper(m_localizedStrings, m_app, m_userService,
            publishedResource,
            m_siteService, m_authorizationService, getCurrentJob().getCreatedAt(),
            m_workbookService, m_sheetExportService, m_viewUrlProvider);
    }

    private INotificationHelper createFailureNotificationHelper(IContentItemWithSize publishedResource, AlertData mostRecentAlert2)
    {
        // Unlike the success helper, this one receives the alert found by getMostRecentAlert and
        // gets neither a URL provider nor a sheet export service.
        return new JumpstartFailureNotificationHelper(m_localizedStrings, m_app, m_userService,
            m_authorizationService, m_siteService, publishedResource,
            mostRecentAlert2);
    }

    private void sendNotificationIgnoreExceptions(INotificationHelper notificationHelper,
        NotificationObject notificationObj, IContentItemWithSize publishedResource)
    {
        // Sends to the owner of the published resource using the parsed type and id. A
        // RuntimeException is logged with its stack trace and swallowed, so a failed email does
        // not fail the hook; Errors are not caught.
        try
        {
            sendNotificationToObjectOwner(notificationHelper, publishedResource, notificationObj.getType(), notificationObj.getId());
        }
        catch (RuntimeException e)
        {
            m_logger.error("Could not send notification!", e);
        }
    }

    /** Job arguments are expected as a List<Object> in args[0]. */
    private StartersExtractTaskArguments parseArguments(final Object[] args)
    {
        // Unchecked cast: a non-List in args[0] fails with ClassCastException, and
        // createFromArguments decides how the list's elements are read.
        @SuppressWarnings("unchecked")
        List<Object> taskArgs = (List<Object>)args[0];
        return StartersExtractTaskArguments.createFromArguments(taskArgs);
    }


    /**
     * Reads the notification form of the job arguments: args[0] is a List whose element 0 is a
     * TargetType constant name and whose element 1 is the Integer id. For example, ["Workbook",
     * 42] gives type Workbook and id 42.
     */
    static class NotificationObject
    {
        private final ITask.TargetType m_type;
        private final Integer m_id;


        NotificationObject(Object ... args)
        {
            @SuppressWarnings("unchecked")
            List<Object> taskArgs = (List<Object>) args[0];
            // valueOf accepts only an exact constant name and throws IllegalArgumentException for
            // any other string; a non-String or non-Integer element throws ClassCastException.
            m_type = ITask.TargetType.valueOf((String) taskArgs.get(0));
            // A null at index 1 casts without error, so getId can return null.
            m_id = (Integer) taskArgs.get(1);
        }

        ITask.TargetType getType()
        {
            return m_type;
        }

        boolean isWorkbook()
        {
            return m_type == ITask.TargetType.Workbook;
        }

        Integer getId() { return m_id; }
    }
}
