package com.elverel.endeavour.client.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

// A pipeline stage is a piece of speciallized logic that processes spans.
abstract class PipelineStage {
  private static final Logger logger = EndeavourLoggerFactory.getLogger(PipelineStage.class);

  private final Object stateLock = new Object();
  /**
   * start and shutdown change run only while holding stateLock, so onStart and onShutdown never
   * overlap for one stage.
   */
  private final AtomicBoolean run = new AtomicBoolean(false);
  private final String name;

  private PipelineStage next;
  private ScheduledExecutorService executor;

  /**
   * Uses the runtime subclass's simple name, so every log line names the concrete stage.
   */
  protected PipelineStage() {
    name = this.getClass().getSimpleName();
  }

  public String getName() {
    return name;
  }

  // processInput is called with a list of input spans (will be called from the "executor" thread)
  public abstract void processInput(List<SpanModel> spans);

  // processInput is called with a single input spans (will be called from the "executor" thread)
  public void processInput(SpanModel span) {
    // Wraps a single span in a one-element list, so subclasses need to implement only the list
    // form.
    List<SpanModel> spans = new ArrayList<SpanModel>(1);
    spans.add(span);
    processInput(spans);
  }

  // returnOutput sends a list of output spans to the downstream stage (the next PipelineStage
  // pointed by "next") (will be called from the same "executor" thread used to call "processInput"
  // method of this stage)
  protected void returnOutput(List<SpanModel> spans) {
    if (next != null) {
      next.processInput(spans);
    }
  }

  // asyncReturnOutput sends a list of output spans to the downstream stage (the next PipelineStage
  // pointed by "next") by submitting the call to the "executor".
  protected void asyncReturnOutput(List<SpanModel> spans) {
    if (next != null) {
      // Valid only after start, because executor is assigned there and is null before.
      executor.submit(() -> next.processInput(spans));
    }
  }

  // pipe sets the next stage in a pipeline. (will be called from the "main" thread)
  public PipelineStage pipe(PipelineStage next) {
    this.next = next;
    return this;
  }

  // scheduleAtFixedRate schedule 'work' to run periodically. This method MUST be used by
  // a PipelineStage to schedule a task to run periodically. (will be called from the "executor"
  // thread and from the "async" thread that run the work (this allows 'work' to access data
  // that is accessible within the the "executor" thread methods).
  protected void scheduleAtFixedRate(
      final Callable<Void> work, long initialDelay, long period, TimeUnit timeUnit) {
    // Exceptions are caught and logged because ScheduledExecutorService stops rescheduling a task
    // that throws.
    executor.scheduleAtFixedRate(
        () -> {
          try {
            work.call();
          } catch (Exception e) {
            logger.error("{} failed running task ", this, e);
          }
        },
        initialDelay,
        period,
        timeUnit);
  }

  // Starts the async process. (will be called from the "executor" thread)
  public final void start(
      final PipelineStartupInfo startupInfo, final ScheduledExecutorService executor)
      throws Exception {
    synchronized (stateLock) {
      if (!run.get()) {
        this.executor = executor;
        run.set(true);
        onStart(startupInfo);
      } else {
        logger.warn("{} is already running.", this);
      }
    }
    // The downstream stage is started outside the lock and with the same executor, even when this
    // stage was already running.
    if (next != null) {
      next.start(startupInfo, executor);
    }
    logger.info("{} has started", this);
  }

  // Called by start from within the stateLock to allow most functions not to synchronize.
  // (will be called from the "executor" thread)
  protected void onStart(final PipelineStartupInfo startupInfo) throws Exception {}

  // Request the piple stage to shutdown, it should cleanup any shared resources, including threads
  // and wait for operations to complete. (will be called from the "executor" thread)
  public final void shutdown() {
    synchronized (stateLock) {
      if (run.get()) {
        logger.info("{} shutdown", this);
        onShutdown();
        run.set(false);
      } else {
        logger.warn("{} is already stopped.", this);
      }
    }
    // Shutdown moves down the chain only after this stage's onShutdown, so upstream stops
    // producing before downstream stops.
    if (next != null) {
      next.shutdown();
    }
    logger.info("{} is shutdown", this);
  }

  // Called by shutdown to allow most functions not to synchronize.
  // (will be called from the "executor" thread)
  protected void onShutdown() {}

  @Override
  public String toString() {
    return String.format("Pipeline stage %s", name);
  }
}
