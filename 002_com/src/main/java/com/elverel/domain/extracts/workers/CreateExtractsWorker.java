/*
 * Spring-managed worker for the CreateExtracts background job, with the real work done by the
 * ExtractsWorker base class. The constructor receives every collaborator by injection and passes
 * it unchanged to the superclass. The two observation-support beans are injected lazily. At run
 * time executeWithDataengine forwards the arguments to the base class, tagged with the
 * CreateExtracts job type. Tasks can also be queued through addTaskToBackgroundJobQueue, which
 * rejects any task that is not a create-extract task. getImplementedJobType reports the same
 * CreateExtracts type that executeWithDataengine passes on.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CreateExtractsWorker extends ExtractsWorker {

    @Autowired
    public CreateExtractsWorker(IBackgroundJobService backgroundJobService,
            IExtractActionService extractActionService,
            ILocalizedStrings localizedStrings,
            IDataEngineService dataEngineService,
            IAppConfig appConfig,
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
            IInternationalizationService internationalizationService,
            ITokenBucketFactory tokenBucketFactory,
            ISendEmailService sendEmailService,
            IEmailWriterFactory emailWriterFactory,
            ISchedulingService schedulingService,
            IWebDataConnectorService webDataConnectorService,
            IExtractRefreshAlertService extractRefreshAlertService,
            IUserService userService,
            IDataConnectionService dataConnectionService,
            @Lazy ExtractChangeObservationSupport extractChangeObservationSupport,
            @Lazy ExtractUserNotificationObservationSupport extractUserNotificationObservationSupport,
            MostRecentRefreshServiceImpl mostRecentRefreshService,
            IHistoricalEventService historicalEventService,
            ExtractJobPrePauseWorkbookNotificationHelper extractJobPrePauseWorkbookNotificationHelper,
            IFeatureActivationService featureActivationService,
            IProjectService projectService,
            IServerLicenseService serverLicenseService) {
        // Arguments go to the ExtractsWorker constructor by position. Here dataEngineService comes
        // before localizedStrings, the reverse of this constructor's own parameter order, to match
        // the superclass signature. Any reordering must follow that signature, not the list above.
        super(backgroundJobService,
              extractActionService,
              dataEngineService,
              localizedStrings, 
              appConfig, 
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
              internationalizationService, 
              tokenBucketFactory,
              sendEmailService, 
              emailWriterFactory, 
              schedulingService,
              webDataConnectorService,
              extractRefreshAlertService, 
              userService,
              dataConnectionService,
              extractChangeObservationSupport,
              extractUserNotificationObservationSupport,
              mostRecentRefreshService,
              historicalEventService,
              extractJobPrePauseWorkbookNotificationHelper,
              featureActivationService,
              projectService,
              serverLicenseService);
    }

    /**
     * The instrumentation and trace annotations record each call under the create-extracts metric
     * name. dispatcher=true makes the New Relic agent treat the call as the start of a
     * transaction.
     */
    @Override
    @Instrumented("worker.createExtracts.execute")
    @Trace(dispatcher=true, metricName="worker.createExtracts.execute")
    public void executeWithDataengine(Object... args) {
        // Fixing the job type here tells the shared base-class logic which kind of job it is
        // running, so any callers' arguments pass through untouched.
        executeWithDataengine(BackgroundJobType.CreateExtracts, args);
    }
    
    /**
     * extractsTask must not be null, because getType is called on it before the precondition can
     * report anything.
     */
    public void addTaskToBackgroundJobQueue(ITask extractsTask) {
        // Guava's checkArgument throws IllegalArgumentException with this message for any other
        // task type, so nothing is queued in that case.
        Preconditions.checkArgument(extractsTask.getType() == ITask.TaskType.CreateExtractsTask, "task type must be create_extract");
        addExtractTaskToBackgroundJobQueue(extractsTask);
    }

    /**
     * Keep this in step with the type passed in executeWithDataengine, so the job type the worker
     * claims and the one it runs with agree.
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.CreateExtracts;
    }
}
