package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowService;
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
 * The background worker for Reap Flow events tasks.
 * These reap Flow events that are older than a certain date.
 */
@Component
public class ReapFlowEventsWorker extends AbstractWorker
{
   /**
    * Constructor for reaping Flow events worker.
    */
   @Autowired
   public ReapFlowEventsWorker (final IAppConfig app,
                                final IBackgroundJobService backgroundJobService,
                                final IInternationalizationService i18nService,
                                final IFlowService flowService,
                                final IAuthorizationService authorizationService)
   {
      super (backgroundJobService, i18nService);
      m_app = app;
      m_flowService = flowService;
      m_authorizationService = authorizationService;
   }

   /**
    * Do the work for reaping Flow events! Drop Flow events based on their creation dates.
    * <p/>
    * Note: This does not leverage the callback methods to check for environment sanity
    */
   @Instrumented("worker.reapFlowEvents.execute")
   @Trace(dispatcher = true, metricName = "worker.reapFlowEvents.execute")
   public void execute (final Object... args)
   {
      //Read the window of retention from config file for Flow events
      final int maxAgeDays = m_app.getInt ("backgrounder.flow_events_retention_days");
      // Cutoff is now minus the retention days. With 14 days, events created before this moment
      // fourteen days ago are dropped. A value of 0 reaps everything created before now.
      final Date earliestCreationDate = DateUtils.addDays (new Date(), -maxAgeDays);

      // The service-process user is used for the delete rather than any user from args, which are
      // ignored.
      final IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

      //Call the Flow service to delete all Flow events created before the earliest creation date
      LOGGER.info ("Reaping all flow events created before {}", earliestCreationDate);
      // The returned count is only logged. An exception from the service ends the run without the
      // second log line.
      final int numDeleted = m_flowService.reapFlowEvents (svcProcessUser, earliestCreationDate);
      LOGGER.info ("Deleted {} flow events", numDeleted);
   }

   @Override
   public boolean runIfSiteSuspended (final Object... args)
   {
      // Returning true lets events be reaped while a site is suspended.
      return true;
   }

   @Override
   public void addTaskToBackgroundJobQueue(final ITask task)
   {
      // The assert is only checked when assertions are enabled. With it off, any task type still
      // queues ReapFlowEvents.
      assert task.getType() == ITask.TaskType.ReapFlowEventsTask;
      LOGGER.debug ("Adding ReapFlowEvents task to background worker queue.");
      // Only the job type is queued; the task itself is not passed on.
      m_backgroundJobService.queueJob (BackgroundJobType.ReapFlowEvents);
   }

   @Override
   public BackgroundJobType getImplementedJobType()
   {
      return BackgroundJobType.ReapFlowEvents;
   }

   private final IAppConfig m_app;
   private final IFlowService m_flowService;
   private final IAuthorizationService m_authorizationService;
   private static final Logger LOGGER = LoggerFactory.getLogger(ReapFlowEventsWorker.class);
}
