package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Task specific worker for reaping outdated flow runs.
 */
@Component
public class ReapFlowRunsWorker extends AbstractWorker
{
   /**
    * Constructs an instance of the Reap Flow Runs worker.
    *
    * @param backgroundJobService
    *           The background job service to be used to communicate with the background job backend.
    * @param flowService
    *           The flow service used for managing item the reap process will operate on.
    * @param i18nService The i18n service.
    */
   @Autowired
   public ReapFlowRunsWorker(final IBackgroundJobService backgroundJobService,
                             final IFlowService flowService,
                             final IInternationalizationService i18nService)
   {
      super(backgroundJobService, i18nService);
      m_flowService = flowService;
   }

   @Override
   public BackgroundJobType getImplementedJobType()
   {
      return BackgroundJobType.ReapFlowRuns;
   }

   /**
    * Runs the task logic for the worker implementation.
    * <p/>
    * Note: This does not leverage the callback methods to check for
    *       environment sanity
    */
   @Instrumented("worker.reapFlowRuns.execute")
   @Trace(dispatcher = true, metricName = "worker.reapFlowRuns.execute")
   public void execute(final Object... args)
   {
      S_LOGGER.debug("Reaping outdated flow runs.");
      // No cutoff or user is passed here, so which runs count as outdated is decided inside the
      // flow service. The args are ignored.
      m_flowService.reapFlowRuns();
   }

   @Override
   public boolean runIfSiteSuspended(final Object... args)
   {
      // Returning true lets the job run for suspended sites as well.
      return true;
   }


   @Override
   public void addTaskToBackgroundJobQueue(final ITask task)
   {
      // The type check is only active when assertions are enabled. Otherwise any task queues a
      // ReapFlowRuns job.
      assert task.getType() == ITask.TaskType.ReapFlowRunsTask;
      S_LOGGER.debug("Adding Reap Flow Runs to background worker queue.");
      // Only the job type reaches the queue, matching getImplementedJobType.
      m_backgroundJobService.queueJob(BackgroundJobType.ReapFlowRuns);
   }

   private final IFlowService m_flowService;

   private static final Logger S_LOGGER = LoggerFactory.getLogger(ReapFlowRunsWorker.class);
}
