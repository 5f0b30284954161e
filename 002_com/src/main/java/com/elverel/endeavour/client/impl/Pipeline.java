/*
 * Owns a chain of stages and the scheduled executor they share. start shuts down any previous run,
 * then links the queueing, filtering (only when opted in), batching and emitting stages and starts
 * them. shutdown stops the stages, then stops the executor with a grace period, and clears all
 * state. The static lock serializes start, shutdown and the stage lookup in process across all
 * instances, and a non-null startupInfo is what marks the pipeline as running.
 */
package com.elverel.endeavour.client.impl;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class Pipeline {

  private static final Logger logger = EndeavourLoggerFactory.getLogger(Pipeline.class);
  private static final int SHUTDOWN_WAIT_TIME_SECONDS = 10;

  private PipelineStage firstStage;
  private volatile ScheduledExecutorService executor;
  private static Object lock = new Object();
  private volatile PipelineStartupInfo startupInfo;

  public void start(PipelineStartupInfo startupInfo) {
    Preconditions.checkNotNull(startupInfo);
    logger.info("Pipeline.start({})", startupInfo);
    synchronized (lock) {
      // The lock is reentrant, so calling shutdown while holding it does not deadlock.
      shutdown();
      try {
        logger.info("Pipeline starting, startupInfo={}", startupInfo);
        // Set before anything can fail, so the shutdown in the catch sees a running pipeline and
        // releases a half-built executor.
        this.startupInfo = startupInfo;
        // Example: 8 processors give 4 threads, and 1 to 3 processors give 2.
        executor = Executors.newScheduledThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors() / 2));
        if (startupInfo.getOptIn()) {
          firstStage = buildPipeline(
            new QueueingStage(),
            new FilteringStage(),
            new BatchingStage(),
            new EmittingStage()
          );
        } else {
          firstStage = buildPipeline(
            new QueueingStage(),
            new BatchingStage(),
            new EmittingStage()
          );
        }
        firstStage.start(startupInfo, executor);
        logger.info("Pipeline is running, startupInfo {}", startupInfo);
      } catch (Throwable t) {
        logger.error("Pipeline start failure ", t);
        shutdown();
      }
    }
  }

  private static PipelineStage buildPipeline(PipelineStage... stages) {
    PipelineStage first = null;
    // Links from the last stage backwards, with the last stage getting null as its successor.
    for (int i = stages.length - 1; i >= 0; i--) {
      first = stages[i].pipe(first);
    }
    return first;
  }

  public boolean isRunning() {
    synchronized (lock) {
      return startupInfo != null;
    }
  }

  public void shutdown() {
    logger.info("Pipeline.shutdown() starts");
    synchronized (lock) {
      if (!isRunning()) {
        logger.info("Pipeline is not running, shutdown() exits");
        return;
      }
      try {
        logger.info("Pipeline shutting down initiated startupInfo={}", startupInfo);
        if (firstStage != null) {
          firstStage.shutdown();
        }
        if (executor != null) {
          executor.shutdown();
          try {
            // Waits up to 10 seconds for tasks to finish before forcing them off with shutdownNow.
            if (!executor.awaitTermination(SHUTDOWN_WAIT_TIME_SECONDS, TimeUnit.SECONDS)) {
              executor.shutdownNow();
            }
          } catch (InterruptedException ie) {
            logger.error("Pipeline shutdown timed out ", ie);
            executor.shutdownNow();
            Thread.currentThread().interrupt();
          }
        }
      } finally {
        // set runner to null on shutting down regardless exceptions were thrown
        // so a new restart can be executed
        executor = null;
        firstStage = null;
        startupInfo = null;
      }
    }
  }

  public void process(SpanModel span) {
    PipelineStage stage;
    synchronized (lock) {
      stage = isRunning() ? firstStage : null;
    }
    if (stage != null) {
      // Called outside the lock, so a slow stage never blocks start or shutdown.
      stage.processInput(span);
    }
  }
}
