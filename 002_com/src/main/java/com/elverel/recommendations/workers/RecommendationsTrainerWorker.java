/*
 * A background worker that queues the recommendations trainer job only when recommendations are
 * enabled in app config. When the job runs, it unpacks the job arguments and hands them to the
 * datasource recommendations worker. Jobs of this type match on type alone. The site-suspended
 * hook always throws because the job has no site, and failure notification is forwarded to the
 * same loader.
 */
package com.elverel.recommendations.workers;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.recommendations.util.RecommendationsWorkerHelper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RecommendationsTrainerWorker extends AbstractWorker {

  /**
   * Read on every queue request rather than once, so a config change applies to the next request.
   */
  private static final String RECOMMENDATIONS_ENABLED = "recommendations.enabled";
  private final IAppConfig m_app;
  private final DatasourceRecommendationsWorker m_recommendationsLoader;

  @Autowired
  public RecommendationsTrainerWorker(
      final IBackgroundJobService backgroundJobService,
      final IAppConfig app,
      final DatasourceRecommendationsWorker loader,
      final IInternationalizationService i18nService) {
    super(backgroundJobService, i18nService);

    m_app = app;
    m_recommendationsLoader = loader;
  }

  public void addTaskToBackgroundJobQueue(ITask task) {
    // This check runs only with assertions enabled; without them, a task of another type would
    // still queue this job.
    assert task.getType() == ITask.TaskType.RecommendationsTrainerTask;

    if (!m_app.getBool(RECOMMENDATIONS_ENABLED)) {
      return;
    }

    // Only the job type is queued; no data from the task is passed along.
    m_backgroundJobService.queueJob(BackgroundJobType.RecommendationsTrainer);
  }

  /**
   * Any two jobs of this type count as matching, whatever their arguments.
   */
  @Override
  public boolean compareJobs(IBackgroundJob job1, IBackgroundJob job2) {
    // Only need to consider the type when comparing RecommendationsTrainer jobs
    return (job1.getJobType().equals(job2.getJobType()));
  }

  @Instrumented("worker.recommendationsTrainer.execute")
  public void execute(Object... args) throws Exception {
    // The helper returns an empty array when there are no args or the first is null. Otherwise it
    // treats the first arg as a List and returns its elements: args [[a, b]] gives [a, b]. Any
    // args after the first are dropped.
    Object[] inputs = RecommendationsWorkerHelper.getObjectsFromBackgroundJobArgs(args);
    m_recommendationsLoader.execute(inputs);
  }

  /**
   * The recommendations trainer job should never need to be run if a site is suspended.
   */
  public boolean runIfSiteSuspended(Object... args) {
    // Always throws, so no boolean is ever returned.
    throw new TableauRuntimeException(
            "Bad method call. RecommendationsTrainer job should have no site associated with it.",
            new ServerStatusInfo(new TableauErrorCode(-706251061),
                                 TableauErrorSource.NeedsClassification,
                                 TableauStatusCode.UNKNOWN));
  }

  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.RecommendationsTrainer;
  }

  public void sendNotificationOnFailure(Object... args) {
    // Passes the raw args on without unpacking them through the helper, unlike execute.
    m_recommendationsLoader.sendNotificationOnFailure(args);
  }
}
