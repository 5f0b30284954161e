/*
 * Runs the ExtractServiceIncrementExtractTask background job by handing all of its work to
 * ExtractServiceOperationWorker. The constructor passes every collaborator unchanged to the
 * superclass. execute and executeOnCancel call straight through to the superclass versions, so the
 * job's behaviour is defined there. This subclass adds only metric annotations around those calls
 * and reports which job type it implements.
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

@Component
public class ExtractServiceIncrementExtractWorker extends ExtractServiceOperationWorker {

	/**
	 * Spring injects all twenty collaborators. None are stored in this class; each is forwarded to
	 * the superclass constructor in the same order it arrives.
	 */
	@Autowired
	public ExtractServiceIncrementExtractWorker(IBackgroundJobService backgroundJobService,
			ILocalizedStrings localizedStrings, IInternationalizationService i18nService,
			IExtractDataService extractDataService, ISchedulingService schedulingService, IAppConfig app,
			ICommandJobMappingDao commandJobMappingDao, ISiteService siteService,
			IUserService userService, IAuthorizationService authorizationService,
			IAuthenticationService authenticationService,
			IPublishedConnectionService publishedConnectionService, IFeatureActivationService featureActivationService,
			ExtractChangeObservationSupport extractChangeObservable,
			IEmailWriterFactory emailWriterFactory, ISendEmailService sendEmailService,
			IExtractRefreshAlertService alertService, ExtractUserNotificationObservationSupport userNotificationObservable,
			IProjectService projectService, ISystemUserService systemUserService) {

		super(backgroundJobService, localizedStrings, i18nService, extractDataService, schedulingService, app, commandJobMappingDao,
				siteService, userService, authorizationService, authenticationService, publishedConnectionService, featureActivationService,
                extractChangeObservable, emailWriterFactory, sendEmailService, alertService, userNotificationObservable,
                projectService, systemUserService);

	}

	/**
	 * Each annotation records the call under its own metric name. dispatcher=true makes the New
	 * Relic agent treat this call as the start of a transaction rather than as part of an existing
	 * one.
	 */
	@Override
	@Instrumented("worker.extractServiceIncrementExtract.execute")
	@Trace(dispatcher=true, metricName="worker.extractServiceIncrementRefresh.execute")
	public void execute(Object... args) {
		// This class reads none of the arguments itself; they are forwarded exactly as given.
		super.execute(args);
	}

	@Override
	@Instrumented("worker.extractServiceIncrementRefresh.executeOnCancel")
	public void executeOnCancel() {
		// Cancellation is handled entirely by the superclass; this override exists only to attach
		// the instrumentation metric.
		super.executeOnCancel();
	}

	/**
	 * Returns the job type this worker implements; together with the annotations, it is the only
	 * behaviour this class sets itself.
	 */
	@Override
	public BackgroundJobType getImplementedJobType() {
		return BackgroundJobType.ExtractServiceIncrementExtractTask;
	}

}
