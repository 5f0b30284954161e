/*
 * Declares a Spring component for the full-refresh extract background job type, with all of its
 * work done by the inherited ExtractServiceOperationWorker logic. Construction, execution and
 * cancellation each forward straight to the base class. The execute and cancel overrides exist
 * only to attach metric names under worker.extractServiceFullRefresh. The job type returned by
 * getImplementedJobType is what separates this worker from the create worker, which is otherwise
 * the same code with different metric names.
 */
package com.elverel.domain.extractdata.worker;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.extractdata.IExtractDataService;
import com.elverel.domain.extractdata.dao.ICommandJobMappingDao;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.observers.ExtractUserNotificationObservationSupport;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Background Worker for processing a full extract refresh.
 */
@Component
public class ExtractServiceFullRefreshExtractWorker extends ExtractServiceOperationWorker
{

    /**
     * All twenty collaborators are injected by Spring through this constructor; the class itself
     * keeps no fields or state of its own.
     */
    @Autowired
    public ExtractServiceFullRefreshExtractWorker(
        IBackgroundJobService backgroundJobService, 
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
        ISystemUserService systemUserService)
    {
        // Dependencies are forwarded positionally in declaration order. Any change to what the
        // base worker needs must be mirrored both here and in the parameter list above.
        super(backgroundJobService, localizedStrings, i18nService, 
            extractDataService, schedulingService, app,
            commandJobMappingDao, siteService, userService,
            authorizationService, authenticationService, publishedConnectionService, 
            featureActivationService, extractChangeObservable, emailWriterFactory, 
            sendEmailService, alertService, userNotificationObservable, projectService,
            systemUserService);
    }

    /**
     * Executes full refresh; the work itself is done by the base worker.
     */
    @Override
    @Instrumented("worker.extractServiceFullRefresh.execute")
    @Trace(dispatcher = true, metricName = "worker.extractServiceFullRefresh.execute")
    public void execute(Object... args)
    {
        // The Object varargs go to the base execute as they are, with no checks here. The
        // dispatcher Trace starts a New Relic transaction named
        // worker.extractServiceFullRefresh.execute, and the Instrumented tag reports under that
        // same name.
        super.execute(args);
    }
    
    /**
     * Only the Instrumented tag is applied to cancellation; unlike execute, there is no New Relic
     * Trace, so no separate transaction is started.
     */
    @Override
    @Instrumented("worker.extractServiceFullRefresh.executeOnCancel")
    public void executeOnCancel()
    {
        // All cancel behaviour comes from the base worker; changes to it belong there, not in this
        // override.
        super.executeOnCancel();
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        // Returns the constant ExtractServiceFullRefreshExtractTask. Apart from metric names, this
        // value is what distinguishes this worker from ExtractServiceCreateWorker.
        return BackgroundJobType.ExtractServiceFullRefreshExtractTask;
    }
}
