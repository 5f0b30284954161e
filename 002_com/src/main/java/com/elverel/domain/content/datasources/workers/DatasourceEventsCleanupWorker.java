/*
 * Scheduled cleanup that removes old datasource events. execute reads the retention in days from
 * app config and subtracts it from the current time to get a cutoff. It then has the event service
 * delete every event older than that cutoff. addTaskToBackgroundJobQueue turns a matching task
 * into a queued job of the same type, which later lands in execute.
 */
package com.elverel.domain.content.datasources.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.IDatasourceEventService;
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
  - Delete events from datasource_events that are older than the configured retention period
  (backgrounder.datasource_events_retention_days).
  - This job is *not* site-specific. It is run using the service process user,
  which will delete events across all sites.
  - The number of deleted events is logged.
*/
@Component
public class DatasourceEventsCleanupWorker extends AbstractWorker {
   private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceEventsCleanupWorker.class);

   private final IAuthorizationService m_authorizationService;

   private final IDatasourceEventService m_datasourceEventService;

   private final IAppConfig m_app;

   @Autowired
   public DatasourceEventsCleanupWorker(IBackgroundJobService backgroundJobService, IAppConfig app,  IAuthorizationService authorizationService,
                                        IDatasourceEventService datasourceEventService, IInternationalizationService i18nService) {
      super(backgroundJobService, i18nService);
      m_app = app;
      m_authorizationService = authorizationService;
      m_datasourceEventService = datasourceEventService;
   }

   @Instrumented("worker.datasourceEventsCleanup.execute")
   @Trace(dispatcher = true, metricName = "worker.datasourceEventsCleanup.execute")
   @Override
   public void execute(Object... args) throws Exception {
      IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
      // Read on every run, so a changed retention setting takes effect on the next execution
      // without a restart.
      int retentionDays = m_app.getInt("backgrounder.datasource_events_retention_days");
      // Example: with retention 30 and a run on day 31 at noon, the cutoff is day 1 at noon, since
      // addDays keeps the time of day. A retention of 0 puts the cutoff at now, and a negative
      // value puts it in the future.
      Date deleteBeforeDate = DateUtils.addDays(new Date(), -retentionDays);

      LOGGER.info("Executing datasource events cleanup with delete-before-date {}", deleteBeforeDate);
      // The service returns how many rows it removed, and that count is used only for the log line
      // below.
      int numDeleted = m_datasourceEventService.deleteDatasourceEvents(authenticatedUser, deleteBeforeDate);

      LOGGER.info("Deleted {} datasource events", numDeleted);
   }

   @Override
   public boolean runIfSiteSuspended(Object... args) {
      // Runs even when a site is suspended, because the job is not tied to one site and a
      // suspended site must not block cleanup for all the others.
      return true;
   }

   @Override
   public BackgroundJobType getImplementedJobType() { return BackgroundJobType.DatasourceEventsCleanup; }

   @Override
   public void addTaskToBackgroundJobQueue(ITask task) {
      // The type check runs only when JVM assertions are enabled. Nothing else in the task is
      // read, and the queued job carries only its type.
      assert task.getType() == ITask.TaskType.DatasourceEventsCleanupTask;

      m_backgroundJobService.queueJob(BackgroundJobType.DatasourceEventsCleanup);
   }
}
