/*
 * Queues and runs the background job that starts a linked task. When a kickoff task is queued, it
 * checks that the site has linked task scheduling enabled, the task type and the target id. It
 * then asks the linked task service to enqueue the job as the site's service process user. When
 * the job runs, it looks up the job's task and re-checks the site setting. It skips run-now jobs
 * whose creator has run now disabled and requires the task's schedule to be enabled for linked
 * tasks. It then starts the linked task, passing the creator id.
 */
package com.elverel.domain.linkedtasks.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkedTaskKickoffWorker extends AbstractWorker {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(LinkedTaskKickoffWorker.class);

  private final ILinkedTaskService m_linkedTaskService;
  private final IFeatureFlagService m_featureFlagService;
  private final IAppConfig m_app;
  private final ISchedulingService m_schedulingService;
  private final IAuthorizationService m_authorizationService;

  @Autowired
  public LinkedTaskKickoffWorker(final IFeatureFlagService featureFlagService,
                                 final IBackgroundJobService backgroundJobService,
                                 final IInternationalizationService i18nService,
                                 final ILocalizedStrings localizedStrings,
                                 final ILinkedTaskService linkedTaskService,
                                 final IAppConfig app,
                                 final ISchedulingService schedulingService,
                                 final IAuthorizationService authenticationService) {
    super(backgroundJobService, localizedStrings, i18nService);
    m_featureFlagService = featureFlagService;
    m_linkedTaskService = linkedTaskService;
    m_app = app;
    m_schedulingService = schedulingService;
    m_authorizationService = authenticationService;
  }

  @Override
  public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(final ITask task) {
    // The site check runs before the type check, so a disabled site throws
    // UnsupportedOperationException even for a wrong task type.
    checkLinkedTasksEnabled(task.getSiteId());
    Preconditions.checkArgument(task.getType() == ITask.TaskType.LinkedTaskKickoffTask,
        "Task was not of type LinkedTaskKickoffTask");
    S_LOGGER.debug("Linked task kick off job is being queued.");
    IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(task.getSiteId());
    // The task's target id carries the linked task id and must not be null.
    Integer linkedTaskId = task.getTargetId();
    if (linkedTaskId == null) {
      throw new IllegalArgumentException("Missing linked task id for LinkedTaskKickoffTask " + task.getId());
    }
    return m_linkedTaskService.enqueueKickoffBackgroundJob(svcProcessUser, task, linkedTaskId);
  }

  @Override
  @Trace(dispatcher = true, metricName = "worker.LinkedTaskKickoff.execute")
  @Instrumented("worker.LinkedTaskKickoff.execute")
  public void execute(final Object... arguments) {
    S_LOGGER.debug("Linked task kick off job is being executed.");
    // Find the task from the current job's task id
    ITask task = m_schedulingService.gentlyFindTaskById(m_currentJob.getTaskId());
    if (task == null) {
      throw new IllegalArgumentException("Missing task for LinkedTaskKickoff job");
    }
    // The site setting is checked again at run time, because it may have changed since the job was
    // queued.
    checkLinkedTasksEnabled(task.getSiteId());
    // This user comes from the current job's site, while the enablement check above used the
    // task's site.
    IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(m_currentJob.getSiteId());

    int creatorId = m_currentJob.getCreatorId();
    // Run-now jobs need the creator's own setting. The impersonated user serves only this check,
    // and a disabled setting ends the job quietly without an exception.
    if (m_currentJob.isRunNow()) {
      IAuthenticatedUser user = m_authorizationService.impersonateUser(svcProcessUser, creatorId);
      if (!(m_linkedTaskService.isLinkedTaskRunNowEnabledForUser(user))) {
        m_logger.warn("Run now task queued for user {}, but setting is disabled. Returning without running job.", creatorId);
        return;
      }
    }

    Integer linkedTaskId = task.getTargetId();
    if (linkedTaskId == null) {
      throw new IllegalArgumentException("Missing linked task id for LinkedTaskKickoffTask execute() "
          + task.getId());
    }

    // The schedule must be enabled for linked tasks. If it is not, an error is logged and
    // UnsupportedOperationException fails the job.
    int scheduleId = task.getScheduleId();
    ISchedule schedule = m_schedulingService.findScheduleById(scheduleId);
    if (!schedule.isEnabledForLinkedTasks()) {
      S_LOGGER.error("The linked task id {} is associated with a schedule id {} which is not enabled for linked tasks.",
          linkedTaskId, scheduleId);
      throw new UnsupportedOperationException(
          String.format("The associated schedule id %s is not enabled for linked tasks", scheduleId));
    }

    S_LOGGER.info("Starting linked task {}", linkedTaskId);
    // The service process user performs the start, and the creator id is passed along.
    m_linkedTaskService.startLinkedTaskForUser(svcProcessUser, creatorId, linkedTaskId);
  }

  // throws if linked task scheduling is disabled for the site
  private void checkLinkedTasksEnabled(int siteId) {
    // Both queueing and execution call this check, so a disabled site fails with
    // UnsupportedOperationException at either point.
    if (!m_linkedTaskService.isLinkedTaskSchedulingEnabled(siteId)) {
      throw new UnsupportedOperationException("Not implemented");
    }
  }

  @Override
  public boolean runIfSiteSuspended(final Object... arguments) {
    // Unlike the cleanup worker, this job reports that it should not run while the site is
    // suspended.
    return false;
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.LinkedTaskKickoff;
  }
}
