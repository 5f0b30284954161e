/*
 * Deletes workbook events older than a retention period set in app configuration, run as a
 * background job. When execute runs, it gets the service-process user and computes a cutoff date
 * that lies that many days before the current time. It then has the workbook event service delete
 * events from before the cutoff and logs the count. Queuing a task only enqueues the
 * WorkbookEventsCleanup job type.
 */
package com.elverel.domain.datacatalog.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbookEventService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker to delete old workbook events.
 */
@Component
public class WorkbookEventsCleanupWorker extends AbstractWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookEventsCleanupWorker.class);

    /**
     * Provides the service-process user that execute passes to the delete call.
     */
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookEventService m_workbookEventService;
    private final IAppConfig m_app;

    /**
     * The job and localization services are handed to the superclass, whose job service field is
     * used when queuing.
     */
    @Autowired
    public WorkbookEventsCleanupWorker(IBackgroundJobService backgroundJobService, IAppConfig app, IAuthorizationService authorizationService,
                                       IInternationalizationService internationalizationService, IWorkbookEventService workbookEventService)
    {
        super(backgroundJobService, internationalizationService);
        m_app = app;
        m_authorizationService = authorizationService;
        m_workbookEventService = workbookEventService;
    }

    @Instrumented("worker.workbookEventsCleanup.execute")
    @Trace(dispatcher = true, metricName = "worker.workbookEventsCleanup.execute")
    @Override
    public void execute(Object... args) throws Exception {
        // The retention key below is an inline literal rather than a shared constant, so any
        // rename must change this string.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();

        // Get the workbook event retention days from the app config
        int retentionDays = m_app.getInt("backgrounder.workbook_events_retention_days");

        // Calculate the date prior to which all old workbook events are to be deleted
        Date deleteBeforeDate = DateUtils.addDays(new Date(), -retentionDays);

        // The cutoff is the current time minus the configured number of whole days; for example,
        // 90 days gives a cutoff exactly 90 days ago.
        LOGGER.info("Executing workbook events cleanup with delete-before-date {}", deleteBeforeDate);
        // The service's count is only used for logging, and execute returns nothing to its caller.
        int numDeletedEvents = m_workbookEventService.deleteWorkbookEvents(user, deleteBeforeDate);
        LOGGER.info("Deleted {} workbook events", numDeletedEvents);
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Returns true for any arguments, so this job reports that it may run while a site is
        // suspended.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        // This job type matches the one queued in addTaskToBackgroundJobQueue.
        return BackgroundJobType.WorkbookEventsCleanup;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The type check only runs with JVM assertions enabled; otherwise any task enqueues this
        // job, and the task is not forwarded.
        assert task.getType() == ITask.TaskType.WorkbookEventsCleanupTask;
        m_backgroundJobService.queueJob(BackgroundJobType.WorkbookEventsCleanup);
    }
}
