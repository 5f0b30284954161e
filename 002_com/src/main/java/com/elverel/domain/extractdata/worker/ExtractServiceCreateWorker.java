/*
 * Declares a Spring component for the create-extract background job type, with all of its work
 * handed to ExtractServiceOperationWorker. Spring builds it through the autowired constructor,
 * which passes every dependency unchanged to the base class. The two overridden entry points only
 * add metric annotations around the inherited calls. getImplementedJobType supplies the job type
 * that sets this worker apart from the full refresh worker, whose code otherwise matches it apart
 * from metric names.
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
 * Background Worker for async create extract processing.
 */
@Component
public class ExtractServiceCreateWorker extends ExtractServiceOperationWorker
{
    /**
     * Spring resolves each of the twenty parameters from the application context, so this
     * component cannot be created unless a bean of every listed type is available.
     */
    @Autowired
    public ExtractServiceCreateWorker(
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
        // The arguments go to the base constructor in the same order they are declared here.
        // Adding or removing a dependency means changing this call, the parameter list and the
        // base constructor together.
        super(backgroundJobService, localizedStrings, i18nService, 
            extractDataService, schedulingService, app, commandJobMappingDao,
            siteService, userService, authorizationService, authenticationService,
            publishedConnectionService, featureActivationService,
            extractChangeObservable, emailWriterFactory, sendEmailService,
            alertService, userNotificationObservable, projectService,
            systemUserService);
    }

    /**
     * Executes create extract; the work itself is done by the base worker.
     */
    @Override
    @Trace(dispatcher = true, metricName = "worker.extractServiceCreate.execute")
    @Instrumented("worker.extractServiceCreate.execute")
    public void execute(Object... args)
    {
        // The job arguments pass through untouched. The New Relic dispatcher trace starts a
        // transaction around the inherited work, and the Instrumented tag uses the same name, so
        // both report under worker.extractServiceCreate.execute.
        super.execute(args);
    }
    
    /**
     * Cancellation carries only the Instrumented tag and no New Relic Trace annotation, so no
     * dispatcher transaction is opened for it here.
     */
    @Override
    @Instrumented("worker.extractServiceCreate.executeOnCancel")
    public void executeOnCancel()
    {
        // Cancel handling is entirely inherited; this override adds nothing but the metric
        // annotation above.
        super.executeOnCancel();
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        // The fixed constant ExtractServiceCreateExtractTask is the only behavioural difference
        // between this class and the full refresh worker.
        return BackgroundJobType.ExtractServiceCreateExtractTask;
    }
}
