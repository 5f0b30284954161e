/*
 * Runs delayed session jobs on one scheduled thread pool, sized by the
 * "vizqlserver.session.jobs.threads" property or 4 by default. Each job runs once after the
 * millisecond delay stored in its parameters, and the returned future lets callers cancel it.
 */
package com.elverel.model.vizql.session;

import com.vallalor.core.config.IAppConfig;
import com.elverel.model.vizql.util.LogInfoBuilder;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Thread pool for Vizql session jobs
 */
@Component
public class VizqlSessionJobPool implements IVizqlSessionJobPool  {

  private final Logger m_logger = LoggerFactory.getLogger(IVizqlSessionJobPool.class);

  private static final int DEFAULT_SESSION_JOBS_THREADS = 4;

  protected final ScheduledThreadPoolExecutor m_scheduledExecutorService;

  @Autowired
  public VizqlSessionJobPool(IAppConfig app) {
    int expiryThreadsCount = app.getProperty("vizqlserver.session.jobs.threads", Integer.class)
        .orElse(DEFAULT_SESSION_JOBS_THREADS);
    m_scheduledExecutorService = new ScheduledThreadPoolExecutor(expiryThreadsCount);
    // Without this, cancelled jobs would stay queued until their delay expired and would still
    // count in getQueueSize.
    m_scheduledExecutorService.setRemoveOnCancelPolicy(true); // remove cancelled jobs from the queue
    String msg = LogInfoBuilder.newBuilder("sessionJobsSchedulerStartup")
        .add("threads", expiryThreadsCount)
        .build();
    m_logger.info(msg);
  }

  /** Adds {@code job} to the queue. */
  @Override
  public ScheduledFuture<?> schedule(VizqlSessionJob job) {
    // The delay was already converted to milliseconds when the parameters were built, so 5 seconds
    // arrives here as 5000.
    return m_scheduledExecutorService.schedule(job, job.getParams().getDelayMilliseconds(),
        VizqlSessionJobParameters.VIZQL_SESSION_JOB_TIME_UNIT);
  }

  /** Gets the current scheduler queue size.
   *
   * @return scheduler queue size.
   */
  @Override
  public int getQueueSize() {
    // Counts jobs still waiting to start; running jobs are no longer in the queue.
    return m_scheduledExecutorService.getQueue().size();
  }

  /** Shuts down the scheduler pool. */
  @Override
  public void shutdown() {
    // Interrupts running jobs and discards queued ones without running them.
    m_scheduledExecutorService.shutdownNow();
  }
}
