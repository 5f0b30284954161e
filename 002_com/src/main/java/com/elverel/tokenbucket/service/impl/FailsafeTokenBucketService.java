/*
 * Wraps another token bucket service so that slow or failing calls degrade to fixed answers
 * instead of propagating. Each guarded call is submitted to the shared executor and awaited for at
 * most the operation timeout. It runs under one circuit breaker shared by all guarded methods, so
 * failures in any of them count toward opening it. When a call fails or the breaker is open, reads
 * and conditional consumes return permissive fallbacks. Refill and property lookups go straight to
 * the wrapped service.
 */
package com.elverel.tokenbucket.service.impl;

import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.tokenbucket.service.ITokenBucketService;
import com.elverel.tokenbucket.service.TokenBucketId;
import com.elverel.tokenbucket.service.TokenBucketProperties;

import java.time.Duration;
import java.util.OptionalLong;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.Failsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailsafeTokenBucketService implements ITokenBucketService {
  /**
   * Fraction of the hard timeout after which a call that still completes is recorded by the
   * breaker as a failure.
   */
  private static final float                        SOFT_FAILURE_TIMEOUT_FACTOR = 0.75f;
  /**
   * Number of failures in a row before the breaker opens.
   */
  private static final int                          FAILURE_TRESHOLD = 20;
  private static final Duration                     REFILL_FALLBACK = Duration.ofSeconds(60);
  
  private final Logger                              m_log = LoggerFactory.getLogger(getClass());
  
  private final ITokenBucketService                 m_service;
  private final CircuitBreaker                      m_circuitBreaker;
  private final ScheduledExecutorService            m_executor;
  /**
   * Hard per-call timeout in milliseconds, used for every Future.get in this class.
   */
  private final long                                m_operationTimeout;
  
  public FailsafeTokenBucketService(ITokenBucketService service,
                                    ScheduledExecutorService executor,
                                    Duration operationTimeout) {
    this.m_service = service;
    this.m_executor = executor;
    this.m_operationTimeout = operationTimeout.toMillis();
    // With a one second operation timeout, the breaker timeout is 750 ms. A call that returns
    // after 800 ms still yields its value but is counted as a failure.
    this.m_circuitBreaker = new CircuitBreaker()
      .failOn(Throwable.class)
      .withFailureThreshold(FAILURE_TRESHOLD)
      .withTimeout((long) (m_operationTimeout * SOFT_FAILURE_TIMEOUT_FACTOR), TimeUnit.MILLISECONDS);

    m_circuitBreaker.onOpen(() -> m_log.error("Failsafe token service circuit open"));
    m_circuitBreaker.onHalfOpen(() -> m_log.error("Failsafe token service circuit half open"));
    m_circuitBreaker.onClose(() -> m_log.info("Failsafe token service circuit closed"));
  }

  @Instrumented("service.tokenBucket.failsafe.getAvailableTokens")
  @Override
  public long getAvailableTokens(TokenBucketId id) {
    // Falling back to Long.MAX_VALUE makes the bucket look unlimited while the wrapped service is
    // failing or the breaker is open.
    return Failsafe.with(m_circuitBreaker)
      .onFailure(t -> onFailure(id, "getAvailable", t))
      .withFallback(Long.MAX_VALUE)
      .get(() -> callWithTimeout(() -> m_service.getAvailableTokens(id)));
  }

  @Instrumented("service.tokenBucket.failsafe.consumeTokensIfAvailable")
  @Override
  public boolean consumeTokensIfAvailable(TokenBucketId id, long amount, OptionalLong capacity) {
    // The true fallback lets the consume through whenever the check itself fails.
    return Failsafe.with(m_circuitBreaker)
      .onFailure(t -> onFailure(id, "consumeIfAvailable", t))
      .withFallback(true)
      .get(() -> callWithTimeout(() -> m_service.consumeTokensIfAvailable(id, amount, capacity)));
  }

  @Instrumented("service.tokenBucket.failsafe.consumeTokensUnconditionally")
  @Override
  public void consumeTokensUnconditionally(TokenBucketId id, long amount, OptionalLong capacity) {
    // There is no fallback, and the value returned by run is discarded. This method therefore does
    // not wait for the consume, and failures are only logged and metered.
    Failsafe.with(m_circuitBreaker)
      .onFailure(t -> onFailure(id, "consumeUnconditionally", t))
      // Consume to the bucket, but potentially with a timeout
      .with(m_executor)
      .run(() -> runWithTimeout(() -> m_service.consumeTokensUnconditionally(id, amount, capacity)));
  }

  @Instrumented("service.tokenBucket.failsafe.refill")
  @Override
  public void refill(TokenBucketId id) {
    // Not guarded by the breaker or a timeout, so exceptions reach the caller unchanged.
    m_service.refill(id);
  }

  @Instrumented("service.tokenBucket.failsafe.getBucketProperties")
  @Override
  public TokenBucketProperties getBucketProperties(TokenBucketId id) {
    return m_service.getBucketProperties(id);
  }

  @Instrumented("service.tokenBucket.failsafe.getTimeToRefill")
  @Override
  public Duration getTimeToRefill(TokenBucketId id, long targetAmount) {
    return Failsafe.with(m_circuitBreaker)
      .onFailure(t -> onFailure(id, "getTimeToRefill", t))
      .withFallback(REFILL_FALLBACK) // Retry refill time after 1 minute if the service is unavailable
      .get(() -> callWithTimeout(() -> m_service.getTimeToRefill(id, targetAmount)));
  }
  
  @Instrumented("service.tokenBucket.failsafe.callWithTimeout")
  private <T> T callWithTimeout(Callable<T> callable) throws InterruptedException, ExecutionException, TimeoutException {
    // Waits at most the operation timeout, then throws TimeoutException, which the breaker records
    // as a failure; a timed-out task is cancelled.
    Future<T> future = m_executor.submit(callable);
    try {
      // An exception thrown by the task arrives wrapped in ExecutionException, which the breaker
      // also counts because it fails on any Throwable.
      return future.get(m_operationTimeout, TimeUnit.MILLISECONDS);
    } finally {
      // Cancelling a future that has already completed has no effect, so this can run
      // unconditionally.
      future.cancel(true);
    }
  }
  
  @Instrumented("service.tokenBucket.failsafe.runWithTimeout")
  private void runWithTimeout(Runnable runnable) throws InterruptedException, ExecutionException, TimeoutException {
    // Same bounded wait as callWithTimeout, for calls without a result.
    Future<?> future = m_executor.submit(runnable);
    try {
      future.get(m_operationTimeout, TimeUnit.MILLISECONDS);
    } finally {
      future.cancel(true);
    }
  }
  
  private void onFailure(TokenBucketId id, String action, Throwable t) {
    m_log.error("Action {} failed for id: {} - {}", action, id, t);
    // The meter name ends in the exception's simple class name, e.g.
    // service.tokenBucket.failsafe.TimeoutException.
    Instrumentation.meter("service.tokenBucket.failsafe." + t.getClass().getSimpleName());
  }
}
