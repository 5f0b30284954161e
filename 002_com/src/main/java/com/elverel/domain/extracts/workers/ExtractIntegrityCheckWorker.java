/*
 * Runs the extract integrity check as a background job, and queues that job for integrity check
 * tasks. addTaskToBackgroundJobQueue turns a task into a queued ExtractIntegrityCheck job that
 * carries only the task id and a priority. execute later runs the check through the integrity
 * check service without reading its arguments.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobConstants;
import com.elverel.domain.extracts.IExtractIntegrityCheckService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractIntegrityCheckWorker extends AbstractWorker {

  private final IBackgroundJobService m_backgroundJobService;
  private final IExtractIntegrityCheckService m_extractIntegrityCheckService;
  private final IAuthorizationService m_authorizationService;
  private final IAppConfig m_app;

  @Autowired
  ExtractIntegrityCheckWorker(
          IBackgroundJobService bgs,
          IInternationalizationService i13nService,
          IExtractIntegrityCheckService extractIntegrityCheckService,
          IAuthorizationService authorizationService,
          IAppConfig app) {
    super(bgs, i13nService);
    m_backgroundJobService = bgs;
    m_extractIntegrityCheckService = extractIntegrityCheckService;
    m_authorizationService = authorizationService;
    m_app = app;
  }

  @Override
  @Trace(dispatcher = true, metricName = "worker.extractIntegrityCheck.execute")
  @Instrumented("worker.extractIntegrityCheck.execute")
  public void execute(Object... args) {

    // Requests the service process user first; the check itself is called with no user or
    // arguments.
    m_authorizationService.getAuthenticatedServiceProcessUser();
    m_extractIntegrityCheckService.integrityCheckExtract();
  }

  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Returns true, so this job reports that it runs even on a suspended site.
    return true;
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.ExtractIntegrityCheck;
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // Any other task type fails here with IllegalArgumentException before anything is queued.
    Preconditions.checkArgument(task.getType() == ITask.TaskType.ExtractIntegrityCheckTask, "task type must be extract_integrity_check");
    // Priority falls back in order: the task's own priority, then its schedule priority, then the
    // default. For example, null and 50 give 50, while null and null give the default.
    Integer priority = task.getPriority();
    if (priority == null) priority = task.getSchedulePriority();
    if (priority == null) priority = JobConstants.BG_DEFAULT_PRIORITY;

    // The job gets no arguments, which matches execute ignoring them; the task id links the queued
    // job back to its task.
    m_backgroundJobService.queueJob(BackgroundJobParams.builder(BackgroundJobType.ExtractIntegrityCheck)
            .withTitle("Extract Integrity Check")
            .withPriority(priority)
            .withTaskId(task.getId())
            .withArgs()
            .build());
  }
}
