/*
 * Background worker that removes orphan customized views through the data alert service, acting as
 * the authenticated service process user. Queuing and running are separate steps:
 * addTaskToBackgroundJobQueue checks the task type and enqueues the ReapCustomizedViews job
 * through the background job service inherited from AbstractWorker, and execute later does the
 * cleanup. execute ignores its arguments, and runIfSiteSuspended returns false for any arguments.
 */
package com.elverel.domain.content.dataalerts.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This worker just deletes the orphan customized views.
 */
@Component
public class CustomizedViewReaperWorker extends AbstractWorker {
   private final Logger m_logger = LoggerFactory.getLogger(getClass());

   private final IDataAlertService m_dataAlertService;
   private final IAuthorizationService m_authorizationService;

   @Autowired
   public CustomizedViewReaperWorker(IBackgroundJobService backgroundJobService,
                                     IInternationalizationService i18NService,
                                     IDataAlertService dataAlertService,
                                     IAuthorizationService authorizationService) {
      // The base class keeps the background job service as m_backgroundJobService, which
      // addTaskToBackgroundJobQueue uses to enqueue.
      super(backgroundJobService, i18NService);
      m_dataAlertService = dataAlertService;
      m_authorizationService = authorizationService;
   }

   @Instrumented("worker.customizedViewReaper.execute")
   @Trace(dispatcher = true, metricName = "worker.customizedViewReaper.execute")
   @Override
   public void execute(Object... args) throws Exception {
      // The arguments are ignored, and the cleanup uses the service process user, so it does not
      // depend on which caller queued the job.
      m_dataAlertService.cleanupOrphanCustomizedViews(m_authorizationService.getAuthenticatedServiceProcessUser());
   }

   @Override
   public boolean runIfSiteSuspended(Object... args) {
      return false;
   }

   @Override
   public BackgroundJobType getImplementedJobType() {
      // This is the same job type that addTaskToBackgroundJobQueue enqueues, so queued jobs come
      // back to this worker.
      return BackgroundJobType.ReapCustomizedViews;
   }

   @Override
   public void addTaskToBackgroundJobQueue(ITask task) {
      // Guava's checkArgument throws IllegalArgumentException for any other task type, before
      // anything is logged or queued.
      Preconditions.checkArgument(task.getType() == ITask.TaskType.ReapCustomizedViewsTask,
         "Task was not of type ReapCustomizedViewsTask");

      m_logger.info("Adding reap customized views job to job queue.");
      // Only the job type is queued and no task data goes with it, which fits execute ignoring its
      // arguments.
      m_backgroundJobService.queueJob(BackgroundJobType.ReapCustomizedViews);
   }

}
