package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for BackgroundJob related code. Handles navigating to Task and Schedule objects from BackgroundJob objects.
 */
public class BackgroundJobHelper {
  private static final Logger LOGGER = LoggerFactory.getLogger(BackgroundJobHelper.class);


  /**
   * Find the Task related to a background job.
   * <p>
   * This method relies on metadata from the job to access other data related to the same extract (return at
   * least 1 task) or return the original task that created that job.
   *
   * @param bgJob bgJob to extract a Task out of
   * @param schedulingService
   * @return a Task from the given job, or empty if there is no task
   */
  public static Optional<ITask> getTaskForJob(IBackgroundJob bgJob, IAuthenticatedUser authenticatedUser, ISchedulingService schedulingService) {
    // Return empty for job types whose correlation ID does not reference a task
    if (!BackgroundJobType.correlationIdReferencesTaskId(bgJob.getJobType())) {
      // Without this check, the correlation ID of other job types would be looked up as a task id.
      return Optional.empty();
    }

    // A null correlation ID is taken to mean a run-now job, with no task behind it.
    boolean isNotRunNowTask = bgJob.getCorrelationId() != null;
    ITask jobTask = null;
    if (isNotRunNowTask) {
      // Load from the correlation ID of the job
      try {
        jobTask  = schedulingService.findTaskById(bgJob.getCorrelationId());
      } catch (NotFoundException e) {
        // A deleted task is only logged, so the method falls through to an empty result.
        LOGGER.error("Task not found: " + bgJob.getCorrelationId() + ", probably got deleted." + e);
      }
    } else if (BackgroundJobType.isIncrementalOrRefreshJob(bgJob.getJobType())) {
      // A 'run now'/ad-hoc extract refresh. Need to find just any task related to that extract, if any.
      List<ITask> tasks = findTasksForExtractJob(bgJob, authenticatedUser, schedulingService);
      if (!tasks.isEmpty()) {
        // The first matching task is picked. It is not necessarily the task that ran this job.
        jobTask = tasks.get(0);
      }
    }
    // Make sure the task belongs to the same site as the job.
    if (jobTask != null && ObjectUtils.compare(jobTask.getSiteId(), bgJob.getSiteId()) == 0) {
      return Optional.of(jobTask);
    }
    return Optional.empty();
  }

  /**
   * Find tasks associated with an extract refresh job. We don't know exactly
   * which task was being run, so we return the incremental or refresh tasks of the
   * datasource or workbook that the job acts on.
   *
   * @return a list of incremental or refresh tasks for the job's target
   */
  private static List<ITask> findTasksForExtractJob(IBackgroundJob backgroundJob, IAuthenticatedUser authenticatedUser, ISchedulingService schedulingService) {
    List<Object> argsAsList = backgroundJob.getArgs();
    // The args must hold the TargetType name at index 0 and the object id as an Integer at index
    // 1. An unknown name throws IllegalArgumentException.
    ITask.TargetType targetType = ITask.TargetType.valueOf((String) argsAsList.get(0));
    Integer objectId = (Integer) argsAsList.get(1);
    List<ITask> tasks;

    if (targetType == ITask.TargetType.Datasource) {
      tasks = schedulingService.getDatasourceTasks(authenticatedUser, objectId).stream().filter(t -> BackgroundJobType.isIncrementalOrRefreshJob(t.getType().getBackgroundJobType())).collect(Collectors.toList());
    } else {
      tasks = schedulingService.getWorkbookTasks(authenticatedUser, objectId).stream().filter(t -> BackgroundJobType.isIncrementalOrRefreshJob(t.getType().getBackgroundJobType())).collect(Collectors.toList());
    }

    return tasks;
  }

  /**
   * Find the schedule name associated with a background job that was created by a schedule/task.
   * Returns null for self-service or non-actionable schedules, or when there is no task.
   */
  public static String getScheduleName(IAuthenticatedUser serviceUser, ITask task, ISchedulingService schedulingService) {
    if (task != null) {
      ISchedule schedule = schedulingService.getSchedule(serviceUser, task.getScheduleId());
      if (schedule.getDefinedBy() != ISchedule.DefinedBy.SELF_SERVICE && schedule.isActionable()) {
        return schedule.getName();
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * Get total time spent in the overflow queue, from creation until promotion.
   * @param backgroundJob background job
   * @return total seconds in the overflow queue
   */
  public static int getTotalTimeInOverflowQueue(IBackgroundJob backgroundJob) {
    // The job must have left overflow, and both promotedAt and createdAt must be set.
    Preconditions.checkArgument(!backgroundJob.isOverflow(), "Can't get total time in overflow while still in overflow queue.");

    Long diffMillies = backgroundJob.getPromotedAt().getTime() - backgroundJob.getCreatedAt().getTime();
    // The result is truncated toward zero: 2,999 ms gives 2 seconds.
    return (int) TimeUnit.SECONDS.convert(diffMillies, TimeUnit.MILLISECONDS);
  }
}
