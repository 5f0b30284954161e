/*
 * Worker for incremental extract refreshes, which hands nearly everything to ExtractsWorker. The
 * constructor only forwards its dependencies. Execution calls the shared executeWithDataengine
 * overload with the IncrementExtracts job type. Queueing first checks the task type, then skips
 * tasks that are disabled or suspended, leaving an info log, and passes any other task to the
 * shared addExtractTaskToBackgroundJobQueue.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.metrics.service.IMetricUsageService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.MostRecentRefreshServiceImpl;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.notifications.ExtractJobPrePauseWorkbookNotificationHelper;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.observers.ExtractUserNotificationObservationSupport;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.auditing.IHistoricalEventService;
import com.elverel.tokenbucket.ITokenBucketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Incremental Extract Refresh worker.
 */
@Component
public class IncrementExtractsWorker extends ExtractsWorker
{
    /**
     * Created per instance through getClass(), so log lines carry this class's name rather than
     * ExtractsWorker's.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Spring injects the two observation supports lazily, through a proxy resolved on first use,
     * instead of building them while this worker is constructed.
     */
    @Autowired
    public IncrementExtractsWorker(IBackgroundJobService jobService,
        IExtractActionService extractActionService,
        ILocalizedStrings localizedStrings,
        IDataEngineService dataEngineService,
        IAppConfig app,
        WebDataConnectorHelper webDataConnectorHelper,
        IAuditService auditService,
        IAuthorizationService authorizationService,
        ISiteService siteService,
        ISystemUserService systemUserService,
        IWorkbookService workbookService,
        IDatasourceService datasourceService,
        IMostRecentRefreshDao mostRecentRefreshDao,
        IContentUsageService contentUsageService,
        IDataAlertService dataAlertService,
        IMetricUsageService metricUsageService,
        IInternationalizationService i18nService,
        ITokenBucketFactory tokenBucketFactory,
        ISendEmailService sendEmailService,
        IEmailWriterFactory emailWriterFactory,
        ISchedulingService schedulingService,
        IWebDataConnectorService webDataConnectorService,
        IExtractRefreshAlertService alertService,
        IUserService userService,
        IDataConnectionService dataConnectionService,
        @Lazy ExtractChangeObservationSupport extractChangeObservable,
        @Lazy ExtractUserNotificationObservationSupport userNotificationObservable,
        MostRecentRefreshServiceImpl mostRecentRefreshService,
        IHistoricalEventService historicalEventService,
        ExtractJobPrePauseWorkbookNotificationHelper extractJobPrePauseWorkbookNotificationHelper,
        IFeatureActivationService featureActivationService,
        IProjectService projectService,
        IServerLicenseService serverLicenseService)
    {
        // The argument order here differs from this constructor's parameter order:
        // dataEngineService comes before localizedStrings. Keep the super call in ExtractsWorker's
        // order when adding parameters.
        super(jobService,
            extractActionService,
            dataEngineService,
            localizedStrings,
            app,
            webDataConnectorHelper,
            auditService,
            authorizationService,
            siteService,
            systemUserService,
            workbookService,
            datasourceService,
            mostRecentRefreshDao,
            contentUsageService,
            dataAlertService,
            metricUsageService,
            i18nService,
            tokenBucketFactory,
            sendEmailService,
            emailWriterFactory,
            schedulingService,
            webDataConnectorService,
            alertService,
            userService,
            dataConnectionService,
            extractChangeObservable,
            userNotificationObservable,
            mostRecentRefreshService,
            historicalEventService,
            extractJobPrePauseWorkbookNotificationHelper,
            featureActivationService,
            projectService,
            serverLicenseService);
    }

    /**
     * Traced by New Relic as a dispatcher transaction and instrumented under the same metric name.
     */
    @Trace(dispatcher = true, metricName = "worker.incrementExtracts.execute")
    @Override
    @Instrumented("worker.incrementExtracts.execute")
    public void executeWithDataengine(Object... args)
    {
        // Passes IncrementExtracts as the job type to the shared ExtractsWorker overload, leaving
        // the args unchanged.
        executeWithDataengine(BackgroundJobType.IncrementExtracts, args);
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // A wrong type throws IllegalArgumentException before the task's state is checked.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.IncrementExtractTask,
            "task type must be increment_extract");
        // Disabled and suspended tasks return without being queued and leave only an info log with
        // the task id. Every other state falls through to the shared queueing.
        if(task.getState() == ITask.TaskState.DISABLED)
        {
            m_logger.info("TaskId={} has been disabled. Increment refresh will not be queued.", task.getId());
            return;
        } else if (task.getState() == ITask.TaskState.SUSPENDED)
        {
            m_logger.info("TaskId={} has been suspended. Increment refresh will not be queued.", task.getId());
            return;
        }
        // Reached only for tasks whose state is neither DISABLED nor SUSPENDED.
        addExtractTaskToBackgroundJobQueue(task);
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        // Matches the job type passed to the shared execution path in executeWithDataengine.
        return BackgroundJobType.IncrementExtracts;
    }

}
