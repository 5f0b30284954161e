/*
 * Deletes table events older than a retention period set in app configuration, run as a background
 * job. When execute runs, it gets the service-process user, subtracts the configured number of
 * days from the current time to get a cutoff date, and asks the table event service to reap events
 * from before that date. It logs the cutoff and the number of deleted events. Queuing a task only
 * enqueues the ReapTableEvents job type, which execute later handles.
 */
package com.elverel.domain.datacatalog.workers;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.tables.ITableEventService;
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
 * Worker to reap "old" table events.
 */
@Component
public class ReapTableEventsWorker extends AbstractWorker
{
    private static final Logger LOGGER =  LoggerFactory.getLogger(ReapTableEventsWorker.class);

    /**
     * The app-config property that defines table_event retention.
     * Package-visible for testing.
     */
    @VisibleForTesting
    static final String EXPIRY_DAYS_PROPERTY = "backgrounder.table_asset_events_retention_days";

    /**
     * Supplies the service-process user that is passed to the reap call.
     */
    private final IAuthorizationService m_authorizationService;
    private final ITableEventService m_tableEventService;
    private final IAppConfig m_app;

    /**
     * Spring injects every collaborator; the job service and the localization service go to the
     * superclass, and addTaskToBackgroundJobQueue later uses the job service through the inherited
     * field.
     */
    @Autowired
    public ReapTableEventsWorker(IBackgroundJobService backgroundJobService, IAppConfig app, IAuthorizationService authorizationService,
            ITableEventService tableEventReaper, IInternationalizationService i18nService)
    {
        super(backgroundJobService, i18nService);
        m_app = app;

        m_authorizationService = authorizationService;

        m_tableEventService =  tableEventReaper;
    }

    @Instrumented("worker.tableEventsCleanup.execute")
    @Trace(dispatcher = true, metricName = "worker.tableEventsCleanup.execute")
    @Override
    public void execute(Object... args) throws Exception
    {
        // The user is fetched before the cutoff is computed and is only used for the reap call.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();

        // Get the table_asset_events expiry_days from the app config
        int expiryDays = m_app.getInt(EXPIRY_DAYS_PROPERTY);

        // Calculate the date prior to which all table_asset_events are to be deleted
        Date deleteBeforeDate = DateUtils.addDays(new Date(), -expiryDays);

        // The cutoff is the current time minus the configured number of whole days; for example,
        // with 30 days the cutoff is exactly 30 days ago, and with 0 it is the current moment.
        LOGGER.info("Executing table events cleanup with delete-before-date {}", deleteBeforeDate);
        // The deleted count is only logged, and any exception from the service leaves execute
        // without the second log line.
        int deletedEvents = m_tableEventService.reapTableEvents(user, deleteBeforeDate);
        LOGGER.info("Deleted {} table events", deletedEvents);
    }

    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // Returns true for any arguments, so this job reports that it may run even while a site is
        // suspended.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.ReapTableEvents;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // The assert only runs when JVM assertions are enabled; without them a task of any type
        // still enqueues a ReapTableEvents job, and the task itself is not passed on.
        assert task.getType() == ITask.TaskType.ReapTableEventsTask;
        m_backgroundJobService.queueJob(BackgroundJobType.ReapTableEvents);
    }
}
