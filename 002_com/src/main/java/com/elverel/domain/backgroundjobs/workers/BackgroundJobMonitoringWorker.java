/*
 * Runs the scheduled metrics-recording job for background jobs, gated by a boolean config flag.
 * The flag is checked both when a task is turned into a queued job and again when that job
 * executes. addTaskToBackgroundJobQueue copies the task's first argument into the job parameters.
 * execute reads the first element of its first argument as a schedule name and calls the matching
 * record method on the background job service. The job has no site, so the suspended-site hook
 * always throws.
 */
package com.elverel.domain.backgroundjobs.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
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

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/**
 * The BackgroundJobMonitoringWorker is responsible for handling a task of type 
 * BackgroundJobMonitoringTask and executing the BackgroundJobMonitoring job.
 */
public class BackgroundJobMonitoringWorker extends AbstractWorker{
  
  protected Logger                     m_logger                                 = LoggerFactory.getLogger(BackgroundJobMonitoringWorker.class);
  protected final IAppConfig           m_app;
  /**
   * Config key read anew on each enabled check rather than cached in a field.
   */
  private static final String          JOB_MONITORING_WORKER_ENABLED            = "backgrounder.job_monitoring_worker_enabled";
 
  @Autowired
  public BackgroundJobMonitoringWorker(
      IBackgroundJobService backgroundJobService,
      IAppConfig app,
      IInternationalizationService i18nService) {
    super(backgroundJobService, i18nService);
    m_app = app;
  }

  /**
   * Records the metrics for the schedule given as the first element of the first argument.
   */
  @Override
  @Instrumented("worker.backgroundJobMonitoring.execute")
  @Trace(dispatcher = true, metricName = "worker.backgroundJobMonitoring.execute")
  public void execute(Object... args) throws Exception {
    // When the flag is off, execute does nothing, even for a job queued while the flag was on.
    if (!isBackgroundJobMonitoringWorkerEnabled()) {
      return;
    }
    // The cast is unchecked, so args[0] must be a list of strings. An empty list throws
    // IndexOutOfBoundsException, and a null first element throws NullPointerException from the
    // string switch.
    List<String> jobSchedule = (List<String>) args[0];
    switch (jobSchedule.get(0)) {
    case "Minutely": m_backgroundJobService.recordMinutelyMetrics();
        break;
    case "Hourly": m_backgroundJobService.recordHourlyMetrics();
        break;
    case "Daily": m_backgroundJobService.recordDailyMetrics();
        break;
    // Matching is exact and case-sensitive, so a value such as "hourly" or "Weekly" is only logged
    // and no metrics are recorded.
    default:
        m_logger.info("Unrecognized Schedule");
    }
  }
  
  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Always throws, because this job carries no site. A caller asking whether to run for a
    // suspended site gets an exception instead of a boolean.
    throw new TableauRuntimeException("Bad method call. BackgroundJobMonitoringWorker job should have no site associated with it."
        ,new ServerStatusInfo(new TableauErrorCode(458775040), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    if (!isBackgroundJobMonitoringWorkerEnabled()) {
      return;
    }
    // Java assertions run only with -ea, so when they are off a task of another type is queued
    // anyway.
    assert(task.getType() == ITask.TaskType.BackgroundJobMonitoringTask);
    BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.BackgroundJobMonitoring);
    // Only the first task argument is forwarded as the job's arguments.
    builder.withArgs(task.getArgs().get(0));
    m_backgroundJobService.queueJob(builder.build());
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.BackgroundJobMonitoring;
  }
  
  /**
   * Logs at info level on every call while the flag is off, which means once per task and once per
   * execution.
   */
  private Boolean isBackgroundJobMonitoringWorkerEnabled() {
    if(!m_app.getBool(JOB_MONITORING_WORKER_ENABLED)){
      m_logger.info("Background job monitoring worker not enabled.");
      return false;
    } 
    return true;
  }

}
