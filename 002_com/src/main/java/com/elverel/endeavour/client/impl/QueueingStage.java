package com.elverel.endeavour.client.impl;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

// Queueing stage is a PipelineStage that queues the spans incoming to the pipeline and
// periodically drains the whole queue, passing the drained spans as a batch to the next stage.
public final class QueueingStage extends PipelineStage {
  private static final Logger logger = EndeavourLoggerFactory.getLogger(QueueingStage.class);
  private static final long SHUTDOWN_WAIT_TIME_SECONDS = 5;

  /**
   * Capacity is 1 until onStart replaces the queue with getEventsQueueMaxSize(). Before that, any
   * span after the first one is dropped.
   */
  private LinkedBlockingQueue<SpanModel> queue = new LinkedBlockingQueue<>(1);
  /**
   * This stage owns a single-thread executor separate from the pipeline's. volatile makes the
   * cleared value visible across threads.
   */
  private volatile ScheduledExecutorService executor;

  public QueueingStage() {
    super();
  }

  @Override
  public void processInput(final List<SpanModel> spans) {
    spans.forEach(span -> processInput(span));
  }

  @Override
  public void processInput(final SpanModel span) {
    // offer never blocks. When the queue is full the span is dropped and logged instead of
    // stalling the caller.
    if (!queue.offer(span)) {
      logger.error("Dropping spanId {}, traceId {}", span.getSpanData().getSpanId(), span.getSpanData().getTraceId());
    }
  }

  @Override
  protected void onStart(final PipelineStartupInfo startupInfo) throws Exception {
    queue = new LinkedBlockingQueue<>(startupInfo.getEventsQueueMaxSize());
    executor = Executors.newSingleThreadScheduledExecutor();
    final Drainer drainer = new Drainer();
    // Draining starts with no delay and then repeats at the configured period, every 100 ms by
    // default.
    executor.scheduleAtFixedRate(
            () -> {
              try {
                drainer.execute();
              } catch (RuntimeException e) {
                logger.error("Queue draining failed ", e);
              }
            },
            0,
            startupInfo.getEventQueueDrainingPeriodInMilliseconds(), TimeUnit.MILLISECONDS);
  }

  @Override
  protected void onShutdown() {
    if (executor != null) {
      executor.shutdown();
      try {
        // Waits up to 5 seconds for a running drain to finish, then interrupts it.
        if (!executor.awaitTermination(SHUTDOWN_WAIT_TIME_SECONDS, TimeUnit.SECONDS)) {
          executor.shutdownNow();
        }
      } catch (InterruptedException e) {
        logger.error("Oueueing stage shutdown timed out ", e);
        executor.shutdownNow();
        // Restores the interrupt flag so the caller can still see the interruption.
        Thread.currentThread().interrupt();
      } finally {
        executor = null;
      }
    }
  }

  // Drainer moves all the spans currently in the queue into a fresh list and passes that list
  // to the next stage.
  private class Drainer {
    LinkedList<SpanModel> drainList = new LinkedList<>();

    Void execute() {
      // drainTo moves only the spans present at this moment, and an empty drain sends nothing
      // downstream.
      if (queue.drainTo(drainList) > 0) {
        returnOutput(drainList);
        // A new list replaces the sent one, so the next stage keeps sole use of the list it
        // received.
        drainList = new LinkedList<>();
      }
      return null;
    }
  }
}
