/*
 * Drives the promotion of background jobs from an overflow queue into the primary queue. It runs
 * only when the vInstances config flag or the on-premise governance license is on.
 * addTaskToBackgroundJobQueue queues a promoter job under that gate. execute then calls the
 * service's promote method up to a configured number of cycles, pausing between cycles to keep a
 * configured cycles-per-minute pace, and ends by adding a note with the totals to the current job.
 * The job has no site, so the suspended-site hook always throws.
 */
package com.elverel.domain.backgroundjobs.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.licensing.IServerLicenseService;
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
public class BackgroundJobPromotionWorker extends AbstractWorker {
  protected Logger m_logger = LoggerFactory.getLogger(BackgroundJobPromotionWorker.class);
  protected final IAppConfig m_app;
  private final IServerLicenseService m_serverLicenseService;
  private static final String VINSTANCE_ENABLED = "backgrounder.vInstances_feature_enabled";
  private static final String VINSTANCE_MAX_PER_MINUTE =
      "backgrounder.vInstances_max_promotion_cycles_per_minute";
  private static final String VINSTANCE_MAX_RUN_COUNT =
      "backgrounder.vInstances_max_promotion_cycles_per_job";
  private static final int ONE_MINUTE_MILLIS = 60 * 1000;
  private static final int ONE_SECOND_MILLIS = 1000;

  @Autowired
  public BackgroundJobPromotionWorker(
      IBackgroundJobService backgroundJobService,
      IAppConfig app,
      IInternationalizationService i18nService,
      IServerLicenseService serverLicenseService) {
    super(backgroundJobService, i18nService);
    m_app = app;
    m_serverLicenseService = serverLicenseService;
  }

  /**
   * This is the method that kicks off the internal while loop executing promotion logic,
   * attempting to promote jobs from overflow to primary queue, pausing between cycles
   * according to the configured number of cycles per minute.
   */
  @Override
  @Instrumented("worker.backgroundJobPromotion.execute")
  @Trace(dispatcher = true, metricName = "worker.backgroundJobPromotion.execute")
  public void execute(Object... args) throws Exception {
    // Either switch is enough to proceed. Only when both are off does execute return, and then no
    // note is added.
    if (!m_app.getBool(VINSTANCE_ENABLED) && !m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      m_logger.info("vInstances not enabled, promotion logic will not run.");
      return;
    }

    // This is a target spacing between cycle starts, not a fixed sleep, so a slow cycle shortens
    // the wait that follows it.
    long minTimeBetweenRunsMillis = getMillisBetweenPromotions();
    // A count of zero or less skips the loop, and the note then reports 0 jobs in 0 cycles.
    int maxRunCount = m_app.getInt(VINSTANCE_MAX_RUN_COUNT);
    int totalJobsPromoted = 0;
    int promotionRuns = 0;
    while (promotionRuns < maxRunCount) {
      Long startTimeMillis = System.currentTimeMillis();
      int promotedJobs = m_backgroundJobService.promoteFromOverflowQueue();
      promotionRuns++;
      totalJobsPromoted += promotedJobs;
      Long endTimeMillis = System.currentTimeMillis();
      long runTimeMillis = endTimeMillis - startTimeMillis;
      if (promotedJobs > 0) {
        // Seconds are truncated by integer division, so a 1500 ms cycle is logged as 1 second.
        m_logger.info(String.format("Promoted %d jobs to primary queue in %d seconds",
            promotedJobs, runTimeMillis / ONE_SECOND_MILLIS));
      }
      // Example: at 4 cycles per minute the spacing is 15000 ms. A 2000 ms cycle leaves a 13000 ms
      // sleep, while a 16000 ms cycle gives a negative value and the next cycle starts at once.
      long sleepTimeMillis = minTimeBetweenRunsMillis - runTimeMillis;
      if (sleepTimeMillis > 0) {
        try {
          // This handler catches only InterruptedException, so an IllegalArgumentException from
          // this check leaves execute without adding the note.
          Preconditions.checkArgument(sleepTimeMillis < ONE_MINUTE_MILLIS);
          Thread.sleep(sleepTimeMillis);
        } catch (InterruptedException ex) {
          // An interrupt ends the loop early but still reaches the summary note, which then counts
          // only the cycles already run.
          m_logger.error("Wait interrupted, exiting promoter loop.",  ex);
          break;
        }
      }
    }
    // Uses the inherited current job's id, so execute expects a current job to be set.
    m_backgroundJobService.addNote(m_currentJob.getId(),
        String.format("Promoted %d total jobs to primary queue in %d promoter cycles", totalJobsPromoted, promotionRuns));
  }

  /**
   * Calculates the number of milliseconds between promotion logic calls. If the number of
   * promotion cycles per minute is less than one, we will return zero. If the number of
   * promotion cycles per minute is greater than 60, we will return 1 second, or the most
   * aggressive pace of execution allowed. Otherwise, we will return the milliseconds between
   * each of the configured promotion logic cycles.
   * @return - milliseconds to elapse between calls to promotion logic.
   */
  protected long getMillisBetweenPromotions() {
    long minTimeBetweenRunsMillis;
    int maxRecoveryRunsPerMinute = m_app.getInt(VINSTANCE_MAX_PER_MINUTE);
    // Zero or a negative setting means cycles run back to back with no pause.
    if (maxRecoveryRunsPerMinute < 1) {
      minTimeBetweenRunsMillis = 0;
    } else if (maxRecoveryRunsPerMinute > 60) {
      minTimeBetweenRunsMillis = ONE_SECOND_MILLIS;
    } else {
      // Integer division: 4 gives 15000 ms, 7 gives 8571 ms, and 1 gives 60000 ms.
      minTimeBetweenRunsMillis = ONE_MINUTE_MILLIS / maxRecoveryRunsPerMinute;
    }
    return minTimeBetweenRunsMillis;
  }

  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Always throws, because the promoter job carries no site.
    throw new TableauRuntimeException("Bad method call. BackgroundJobPromotionWorker job should have no site associated with it.",
                                       new ServerStatusInfo(new TableauErrorCode(886042741), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // Checked only when assertions are enabled.
    assert(task.getType() == ITask.TaskType.BackgroundJobPromotionTask);
    // Uses the same gate as execute but logs at debug level instead of info.
    if (!m_app.getBool(VINSTANCE_ENABLED) && !m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      m_logger.debug("vInstances not enabled, promotion job will not run.");
      return;
    }
    // Queues a promoter job without arguments, unlike the monitoring worker, which forwards a task
    // argument.
    m_backgroundJobService.queueJob(BackgroundJobType.BackgroundJobPromoter);
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.BackgroundJobPromoter;
  }
}
