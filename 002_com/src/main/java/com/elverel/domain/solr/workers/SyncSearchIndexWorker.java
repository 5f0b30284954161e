/*
 * Runs the background job that resynchronizes the search indexes, and queues that job when
 * configuration allows. addTaskToBackgroundJobQueue checks the verification flag, then the task
 * type, and queues the SyncSearchIndex job; execute later syncs as the service process user, logs
 * the result summary and stores it as the job's note. The worker has no site, so
 * runIfSiteSuspended always throws instead of answering.
 */
package com.elverel.domain.solr.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SyncIndexResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This worker maintains the integrity of the Solr Search index.
 */
@Component
public class SyncSearchIndexWorker extends AbstractWorker {
  /**
   * Config is read on every queue request, so a change to the enable flag affects the next request
   * without rebuilding the worker.
   */
  private final IAppConfig m_app;

  private final ISearchService m_searchService;
  private final IAuthorizationService m_authorizationService;
  
  private final Logger m_logger = LoggerFactory.getLogger(SyncSearchIndexWorker.class);

  @Autowired
  public SyncSearchIndexWorker(IAppConfig app, IBackgroundJobService backgroundJobService,
                               ISearchService searchService, IAuthorizationService authorizationService, IInternationalizationService i18nService) {
    super(backgroundJobService, i18nService);
    m_app = app;

    m_searchService = searchService;
    m_authorizationService = authorizationService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Instrumented("worker.syncSearchIndex.execute")
  @Trace(dispatcher = true, metricName = "worker.syncSearchIndex.execute")
  public void execute(Object... args) throws Exception {
    // Fetched on each run; the same user is passed both to the sync and to the progress handler.
    IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();

    // Syncs all search indexes as the service process user.
    SyncIndexResult indexResult = m_searchService.syncIndexes(processUser, getJobProgressHandler(processUser));

    // The result's string form serves as both the log line and the job note, so it is computed
    // once.
    String summaryOfIndexes = indexResult.toString();
    m_logger.info(summaryOfIndexes);

    // Depends on the base worker having set m_currentJob before execute is called; the note
    // attaches the summary to that job.
    m_backgroundJobService.setNote(m_currentJob.getId(), summaryOfIndexes);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Search indexes are not site specific.
    throw new TableauRuntimeException(
        "Bad method call. SyncSearchIndexWorker should have no site associated.",
        new ServerStatusInfo(new TableauErrorCode(-7444844), TableauErrorSource.NeedsClassification,
                             TableauStatusCode.UNKNOWN));
  }

  /**
   * Queues the sync job only when search index verification is enabled.
   */
  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // When the flag is off, the task is neither type-checked nor queued; only a debug message is
    // logged.
    if (m_app.getBool("backgrounder.search_index_verification.enabled")) {
      // Throws IllegalArgumentException for any other task type, before anything is queued.
      Preconditions.checkArgument(task.getType() == ITask.TaskType.SyncSearchIndexTask);
      m_backgroundJobService.queueJob(getImplementedJobType());
    } else {
      m_logger.debug(String.format("backgrounder.search_index_verification.enabled = false. Skip enqueuing '%s'...",
                                   getImplementedJobType().getJobName()));
    }
  }

  /**
   * The same job type is used to queue the job and to name it in the skip message.
   */
  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.SyncSearchIndex;
  }
}
