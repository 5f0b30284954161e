/*
 * Queues and runs extract refresh jobs of the RefreshExtracts background job type as a Spring
 * component. The constructor only hands its collaborators to the ExtractsWorker base class, which
 * holds the shared refresh machinery. This class adds the job type, the entry point and a queuing
 * guard. A refresh task passes through addTaskToBackgroundJobQueue, which rejects other task types
 * and drops disabled or suspended tasks before the inherited queuing step. The queued job later
 * comes back through executeWithDataengine, which forwards it with the RefreshExtracts type.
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

@Component
public class RefreshExtractsWorker extends ExtractsWorker {

    @Autowired
    public RefreshExtractsWorker(final IBackgroundJobService backgroundJobService,
    		final IExtractActionService extractActionService, final ILocalizedStrings localizedStrings,
    		final IDataEngineService dataEngineService, final IAppConfig app, final WebDataConnectorHelper helper,
    		final IAuditService auditService, final IAuthorizationService authorizationService, final ISiteService siteService,
    		final ISystemUserService systemUserService, final IWorkbookService workbookService,
    		final IDatasourceService datasourceService, final IMostRecentRefreshDao mostRecentRefreshDao,
    		final IContentUsageService contentUsageService, final IDataAlertService dataAlertService,
    		final IMetricUsageService metricUsageService, final IInternationalizationService i18nService,
    		final ITokenBucketFactory tokenBucketFactory, final ISendEmailService sendEmailService,
    		final IEmailWriterFactory emailWriterFactory, final ISchedulingService schedulingService,
    		final IWebDataConnectorService webDataConnectorService, final IExtractRefreshAlertService alertService,
    		final IUserService userService, final IDataConnectionService dataConnectionService,
    		@Lazy final ExtractChangeObservationSupport extractChangeObservable,
    		@Lazy final ExtractUserNotificationObservationSupport userNotificationObservable,
            final MostRecentRefreshServiceImpl mostRecentRefreshService, final IHistoricalEventService historicalEventService,
            final ExtractJobPrePauseWorkbookNotificationHelper extractJobPrePauseWorkbookNotificationHelper,
            final IFeatureActivationService featureActivationService, final IProjectService projectService,
            final IServerLicenseService serverLicenseService) {
    	// The base constructor takes the data engine service before the localized strings, so
    	// those two arguments go in a different order from the parameters above; keep this list
    	// matched to the base constructor when adding or moving a collaborator.
    	super(backgroundJobService,
    			extractActionService,
    			dataEngineService,
    			localizedStrings,
    			app,
    			helper,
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
     * This is the entry point for a dequeued refresh job. The annotations publish each run under
     * the worker.refreshExtracts.execute metric, and dispatcher = true makes New Relic treat each
     * call as the start of a transaction.
     */
    @Override
    @Instrumented("worker.refreshExtracts.execute")
    @Trace(dispatcher = true, metricName = "worker.refreshExtracts.execute")
    public void executeWithDataengine(final Object... job)
    {
		// Delegates to the inherited overload with the job arguments unchanged, so the base class
		// processes them as a RefreshExtracts job.
		executeWithDataengine(BackgroundJobType.RefreshExtracts, job);
    }

	/**
	 * A null task fails with a NullPointerException on the type check, and a task of any other
	 * type fails with IllegalArgumentException before its state is read.
	 */
	public void addTaskToBackgroundJobQueue(final ITask task) {
		Preconditions.checkArgument(task.getType() == ITask.TaskType.RefreshExtractTask, "task type must be refresh_extract");

		// Disabled and suspended tasks are skipped with only an info log, so the caller gets no
		// signal that nothing was queued.
		if (task.getState() == ITask.TaskState.DISABLED) {
			m_logger.info("TaskId={} has been disabled. Refresh will not be queued.", task.getId());
			return;
		}

		if (task.getState() == ITask.TaskState.SUSPENDED) {
			m_logger.info("TaskId={} has been suspended. Refresh will not be queued.", task.getId());
			return;
	}

		// Every other state, including any not tested above, reaches the inherited queuing step.
		addExtractTaskToBackgroundJobQueue(task);
	}

    /**
     * Reports the same type that executeWithDataengine passes to the base class.
     */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.RefreshExtracts;
    }

    /**
     * Uses getClass(), so a subclass would log under its own name; as an instance field it is
     * assigned only after the base constructor returns.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
}
