package com.elverel.domain.materializedviews.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.materializedviews.service.MaterializedViewsQueryStoreService;
import com.elverel.domain.materializedviews.service.MaterializedViewsStatsService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This worker persists the captured query profiles for the sheets and processes sheet performance stats.
 * Queries are only persisted when the flag native_api.CaptureUserInteractiveQueries is set.
 */
@Component
public class MaterializedViewsQueryStorePersistWorker extends AbstractWorker
{
	private final Logger m_logger = LoggerFactory.getLogger(MaterializedViewsQueryStorePersistWorker.class);
	private final MaterializedViewsQueryStoreService m_materializedQueryStoreService;
	private final IAppConfig m_appConfig;
	private final MaterializedViewsStatsService m_materializedViewsStatsService;

    @Autowired
    public MaterializedViewsQueryStorePersistWorker(final IInternationalizationService i18nService,
        final IBackgroundJobService backgroundJobService,
        final MaterializedViewsQueryStoreService materializedQueryStoreService,
                          final IAppConfig appConfig, final MaterializedViewsStatsService materializedViewsStatsService)
    {
        // This base constructor takes no localized strings, unlike the auto selection worker's.
        super(backgroundJobService, i18nService);
        m_materializedQueryStoreService = materializedQueryStoreService;
        m_appConfig = appConfig;
        m_materializedViewsStatsService = materializedViewsStatsService;
    }

	/**
	 * Kick off MaterializedViewsQueryStorePersistWorker job to persist captured
	 * query profiles and process sheet performance stats
	 *
	 * @param params
	 *            parameters
	 */
	@Instrumented("worker.materializedViewsQueryStorePersistWorker.execute")
	@Trace(dispatcher = true, metricName = "worker.materializedViewsQueryStorePersistWorker.execute")
	@Override
	public void execute(final Object ... params) throws Exception
   {
      try
      {
         // Capture runs before stats. If capture throws, stats processing is skipped for this run
         // and the exception is rethrown, so the job fails.
         captureUserInteractiveQueries();
         m_materializedViewsStatsService.processSheetPerformanceStats();
      }
      catch (Exception ex)
      {
         m_logger.error("tableau-materialized-views: Unexpected Exception while executing the job.", ex);
         throw ex;
      }
	}

    /**
     * MaterializedViewsQueryStorePersistWorker is not required to run during the site is suspended.
     * @param params
     *            parameters
     * @return true if we should run this worker, false otherwise
     */
    @Override
    public boolean runIfSiteSuspended(final Object ... params) { return false; }

	/**
	 * Get the job type implemented by this worker, need to override
	 *
	 * @return the job type implemented by this worker
	 */
	@Override
	public BackgroundJobType getImplementedJobType()
	{
		return BackgroundJobType.MaterializedViewsQueryStorePersistWorker;
	}

	/**
	 * Adds the task to the background job queue
	 *
	 * @param task
	 *            the task to add
	 */
	@Override
	public void addTaskToBackgroundJobQueue(ITask task)
	{
		assert task.getType() == ITask.TaskType.MaterializedViewsQueryStorePersistTask;
		m_backgroundJobService.queueJob(BackgroundJobType.MaterializedViewsQueryStorePersistWorker);
	}

	private void captureUserInteractiveQueries() 
	{
	   try {
		   // A missing flag counts as false, so nothing is persisted unless the flag is set
		   // explicitly.
		   boolean capturingUserQueries = m_appConfig.getProperty("native_api.CaptureUserInteractiveQueries", Boolean.class).orElse(false);
		   if(capturingUserQueries)
		   {
			int persistedQueriesCount = m_materializedQueryStoreService.persistCapturedQueries();
			m_logger.info("tableau-materialized-query-store: persisted {} queries", persistedQueriesCount);
		   }
      } catch(Exception e)
      {
    	  m_logger.error("tableau-materialized-views: failed to persist captured queries.", e);
   	  // Rethrown after logging so execute also sees the failure and fails the job. The same
   	  // exception is therefore logged twice.
   	  throw e;
      }
	}
}
