/*
 * Background job worker that clears failed pending search items and, when any were removed, queues
 * a search index sync job. Tasks reach it through addTaskToBackgroundJobQueue, which accepts only
 * the delete-failed task type and queues this worker's job type; the job runner then calls
 * execute. The job is not tied to a site, so the suspended-site entry point always throws.
 */
package com.elverel.core.search.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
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

@Component
public class DeleteFailedPendingSearchItemsWorker extends AbstractWorker {
  private final IPendingSearchItemsService m_pendingSearchItemsService;
  private final Logger m_logger = LoggerFactory.getLogger(DeleteFailedPendingSearchItemsWorker.class);

  @Autowired
  public DeleteFailedPendingSearchItemsWorker(
      IBackgroundJobService backgroundJobService,
      IPendingSearchItemsService pendingSearchItemsService,
      IInternationalizationService i18nService) {
    super(backgroundJobService, i18nService);
    m_pendingSearchItemsService = pendingSearchItemsService;
  }

  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // This worker has no site, so reaching the suspended-site path throws a runtime exception
    // carrying a server status info.
    throw new TableauRuntimeException(
        "Bad method call. DeleteFailedPendingSearchItemsWorker should have no site associated.",
        new ServerStatusInfo(
            new TableauErrorCode(982680996),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // A task of any other type fails here with IllegalArgumentException before anything is queued.
    // m_backgroundJobService is the field inherited from AbstractWorker.
    Preconditions.checkArgument(task.getType() == ITask.TaskType.DeleteFailedPendingSearchItemsTask);
    m_backgroundJobService.queueJob(getImplementedJobType());
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.DeleteFailedPendingSearchItems;
  }

  @Instrumented("worker.deleteFailedPendingSearchItems.execute")
  @Trace(
      dispatcher = true,
      metricName = "worker.deleteFailedPendingSearchItems.execute")
  @Override
  public void execute(Object... args) throws Exception {

    // The count returned by the service is used both for the job note and to decide whether a
    // follow-up job is needed.
    int deletedItems = m_pendingSearchItemsService.deleteFailedItems();
    addNote("Deleted " + deletedItems + " items");
    // A sync job is queued only when at least one item was deleted; with zero deletions the job
    // ends after writing its note.
    if(deletedItems > 0) {
      m_logger.info("Enqueuing " + BackgroundJobType.SyncSearchIndex.getJobName());
      m_backgroundJobService.queueJob(BackgroundJobType.SyncSearchIndex);
    }
  }
}
