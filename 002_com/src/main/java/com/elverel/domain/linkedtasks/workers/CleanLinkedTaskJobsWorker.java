/*
 * Finds linked task jobs that are still in progress and have not been updated since a configurable
 * cutoff, and completes those whose child jobs have all finished. execute is gated on the
 * LinkedTaskSchedulingEnabled flag, as is queueing in addTaskToBackgroundJobQueue. execute
 * computes the cutoff with getStaleCutoff, fetches a batch of stale jobs bounded by a config size,
 * and hands each one to processLinkedTaskJob as the service process user. processLinkedTaskJob
 * records finish codes for children whose background job reached full progress. Once no child
 * lacks a finish code, it reloads the parent job and passes it to the scheduling helper to
 * complete.
 */
package com.elverel.domain.linkedtasks.workers;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.LinkedTaskSchedulingHelper;
import com.elverel.domain.linkedtasks.entity.LinkedTaskChildJobEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity;
import com.elverel.domain.linkedtasks.jpa.LinkedTaskJobDaoJpa;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * A background worker that looks for stale in-progress LinkedTaskJobs and completes those whose child jobs
 * have all reached a terminal state.
 */
@Component
public class CleanLinkedTaskJobsWorker extends AbstractWorker {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(CleanLinkedTaskJobsWorker.class);

  private final IAuthorizationService m_authorizationService;
  private final ISchedulingService m_schedulingService;
  private final LinkedTaskSchedulingHelper m_linkedTaskSchedulingHelper;
  private final IFeatureFlagService m_featureFlagService;
  private final LinkedTaskJobDaoJpa m_linkedTaskJobDao;
  private final IAppConfig m_app;

  /**
   * Config key for the limit passed to the DAO on how many stale in-progress jobs one run fetches.
   */
  public static final String IN_PROGRESS_BATCH_SIZE_CONFIG_NAME =
      "backgrounder.linked_task_clean_jobs_worker.in_progress_batch_size";

  /**
   * Config key for the age in seconds that a job's last update must exceed before the job counts
   * as stale.
   */
  public static final String STALENESS_CUTOFF_CONFIG_NAME =
      "backgrounder.linked_task_clean_jobs_worker.stale_threshold_seconds";

  public CleanLinkedTaskJobsWorker(final IBackgroundJobService backgroundJobService,
                                   final IInternationalizationService i18nService,
                                   final IAuthorizationService authorizationService,
                                   final ISchedulingService schedulingService,
                                   final LinkedTaskSchedulingHelper linkedTaskSchedulingHelper,
                                   final IFeatureFlagService featureFlagService,
                                   final LinkedTaskJobDaoJpa linkedTaskJobDao,
                                   final IAppConfig app) {
    super(backgroundJobService, i18nService);
    m_authorizationService = authorizationService;
    m_schedulingService = schedulingService;
    m_linkedTaskSchedulingHelper = linkedTaskSchedulingHelper;
    m_featureFlagService = featureFlagService;
    m_linkedTaskJobDao = linkedTaskJobDao;
    m_app = app;
  }

  @Override
  @Trace(dispatcher = true, metricName = "worker.CleanLinkedTaskJobsWorker.execute")
  @Instrumented("worker.CleanLinkedTaskJobsWorker.execute")
  public void execute(final Object... arguments) throws Exception {
    // With the flag off, the run does nothing and no jobs are examined.
    if (!m_featureFlagService.isEnabled("LinkedTaskSchedulingEnabled", null)) {
      return;
    }

    // This service process user is used for every background job lookup and child completion in
    // the batch.
    IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    Date now = new Date();
    Date staleTimeCutoff = getStaleCutoff(now);
    S_LOGGER.info("Starting to clean pending linked tasks jobs that haven't been updated since {}", staleTimeCutoff);

    int batchSize = m_app.getInt(CleanLinkedTaskJobsWorker.IN_PROGRESS_BATCH_SIZE_CONFIG_NAME);
    // Jobs beyond the batch size are not touched by this run.
    List<LinkedTaskJobEntity> incompleteJobs = m_linkedTaskJobDao.findStaleInProgress(staleTimeCutoff, batchSize);
    S_LOGGER.info("Found {} in progress linked tasks jobs", incompleteJobs.size());

    // Jobs are handled one at a time. An exception other than the ones caught inside
    // processLinkedTaskJob escapes execute and skips the rest of the batch.
    for (LinkedTaskJobEntity linkedTaskJobEntity : incompleteJobs) {
      processLinkedTaskJob(svcProcessUser, linkedTaskJobEntity);
    }
  }

  /**
   * Subtracts the configured staleness in seconds from now. For example, now 12:00:00 with a value
   * of 300 gives 11:55:00, and a value of 0 makes the cutoff equal to now.
   */
  @VisibleForTesting
  public Date getStaleCutoff(final Date now) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(now);

    int staleness = m_app.getInt(CleanLinkedTaskJobsWorker.STALENESS_CUTOFF_CONFIG_NAME);
    // The value is negated so the calendar moves back in time.
    calendar.add(Calendar.SECOND, -staleness);
    final Date staleTimeCutoff = calendar.getTime();

    return staleTimeCutoff;
  }

  // Each linked task job is processed in its own transaction.
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void processLinkedTaskJob(IAuthenticatedUser user,
                                      final LinkedTaskJobEntity linkedTaskJobEntity) {

    // Child rows are loaded by the parent job's id, not its linked task id.
    List<LinkedTaskChildJobEntity> childJobEntities =
        m_linkedTaskSchedulingHelper.getChildrenJobsForLinkedTaskJob(linkedTaskJobEntity.getId());

    S_LOGGER.info("Examining linked task [Id: {}, jobId: {}] children job completion states",
        linkedTaskJobEntity.getLinkedTaskId(),
        linkedTaskJobEntity.getId());

    // This ends as the finish code of the last child in list order, not a combination of all
    // children. With no children it stays null, and the parent is still completed.
    ILinkedTaskService.FinishCode overallFinishCode = null;
    for (LinkedTaskChildJobEntity childJob : childJobEntities) {
      // A child without a finish code needs its background job checked to see whether it has
      // really finished.
      if (childJob.getFinishCode() == null) {
        IBackgroundJob backgroundJob =
            m_schedulingService.getBackgroundJobById(user, childJob.getBackgroundJobId());
        // Without the background job the overall state is unknown, so the parent is left in
        // progress.
        if (backgroundJob == null) {
          S_LOGGER.warn("Unable to get background job information for ChildJobId: {}, " +
              "unable to determine overall state for linked task [Id: {}, jobId: {}]",
              childJob.getId(), linkedTaskJobEntity.getLinkedTaskId(), linkedTaskJobEntity.getId());
          return;
        }
        // Only progress of exactly 100 is treated as terminal. Any lower value stops processing of
        // this parent.
        if (backgroundJob.getProgress() == 100) {
          // the child job has no finish code yet, but its background job has reached 100% progress
          S_LOGGER.info("BackgroundJobId {} is in {} terminal state with progress of {} for linked task  " +
              "[Id: {}, jobId: {}], updating state for linked task child job id {}",
              backgroundJob.getId(), backgroundJob.getFinishCode(), backgroundJob.getProgress(),
              linkedTaskJobEntity.getLinkedTaskId(), linkedTaskJobEntity.getId(), childJob.getId());
          try {
            // The finish code is read from childJob right after this call, so it reflects whatever
            // the helper stored on it.
            m_linkedTaskSchedulingHelper.recordChildJobCompletion(user, childJob);
            overallFinishCode = childJob.getFinishCode();
          } catch (IllegalArgumentException exception) {
            S_LOGGER.error("An error occurred while setting the Finish Code {} for ChildJobId: {}, " +
                "unable to determine overall state for linked task [Id: {}, jobId: {}]",
                backgroundJob.getFinishCode(), childJob.getId(),
                linkedTaskJobEntity.getLinkedTaskId(), linkedTaskJobEntity.getId(), exception);
            return;
          }
        } else {
          S_LOGGER.info("Child backgroundJob id {} for linked task [Id: {}, jobId: {}] is still in progress",
              childJob.getId(), linkedTaskJobEntity.getLinkedTaskId(), linkedTaskJobEntity.getId());
          // One unfinished child stops the pass, though earlier children in this pass may already
          // have had their completion recorded.
          return;
        }
      } else {
        // Children that already have a finish code need no lookup.
        overallFinishCode = childJob.getFinishCode();
      }
    }

    // if we got here there are no child jobs remaining without a finishcode
    S_LOGGER.info("All children jobs for linked task [Id: {}, jobId: {}] are in terminal state, " +
        "updating overall linked task job state to {}",
        linkedTaskJobEntity.getLinkedTaskId(), linkedTaskJobEntity.getId(), overallFinishCode);

    // Reloads the parent by id instead of using the instance from the batch query, so completion
    // works on the current row.
    LinkedTaskJobEntity refreshedlinkedTaskJobEntity =
        m_linkedTaskJobDao.findById(linkedTaskJobEntity.getId());
    if (refreshedlinkedTaskJobEntity == null){ //in case the Linked_task_job entry somehow got deleted
      S_LOGGER.warn("The Job entity with id {} no longer exists, the entity might have been deleted",
          linkedTaskJobEntity.getId());
      return;
    }
    // Reached only when every child had or was given a finish code.
    m_linkedTaskSchedulingHelper.completeLinkedTaskJob(refreshedlinkedTaskJobEntity);
  }

  /**
   * Returning true lets cleanup run even for a suspended site.
   */
  @Override
  public boolean runIfSiteSuspended(Object... arguments) {
    return true;
  }

  @Override
  public void addTaskToBackgroundJobQueue(final ITask task) {
    if (!m_featureFlagService.isEnabled("LinkedTaskSchedulingEnabled", null)) {
      return;
    }
    // The assert is checked only when JVM assertions are enabled. Otherwise any task type reaches
    // the queue call.
    assert (task.getType() == ITask.TaskType.CleanLinkedTaskJobsTask);
    S_LOGGER.debug("Adding CleanLinkedTaskJobs task to background worker queue.");
    // Only the job type is queued, and the task itself is not passed on.
    m_backgroundJobService.queueJob(BackgroundJobType.CleanLinkedTasks);
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.CleanLinkedTasks;
  }
}
