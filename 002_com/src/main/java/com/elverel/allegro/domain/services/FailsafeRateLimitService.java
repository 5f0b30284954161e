/*
 * Wraps an IRateLimitService so that token reads, consumes and refill-time estimates run on an
 * executor under a timeout and through one circuit breaker, with no retries. When a guarded call
 * fails or the breaker is open, the value-returning methods fall back to permissive defaults.
 * Those defaults are unlimited tokens, consumption allowed, and a 60 second refill estimate, so
 * limiting stops while the backing service is unavailable. consumeTokensUnconditionally has no
 * fallback. refill and getBucketProperties skip the breaker and timeout and call the wrapped
 * service directly.
 */
package com.elverel.allegro.domain.services;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.interfaces.IRateLimitService;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.instrumentation.Instrumented;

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

public class FailsafeRateLimitService implements IRateLimitService {

    /**
     * With a 1000 ms operation timeout, the breaker records any call slower than 750 ms as a
     * failure, even though its result is still returned.
     */
    private final static float SOFT_FAILURE_TIMEOUT_FACTOR = 0.75f;
    private final static int FAILURE_THRESHOLD = 20;
    /**
     * This is the estimate callers get when getTimeToRefill cannot reach the wrapped service or
     * the breaker is open.
     */
    private final static Duration REFILL_FALLBACK = Duration.ofSeconds(60);
    /**
     * Once 20 consecutive failures open the breaker, it waits 500 ms before going half-open, and
     * one successful call closes it.
     */
    private final static long CIRCUIT_BREAKER_DELAY_TIME = 500;
    private final static int CIRCUIT_BREAKER_SUCCESS_THRESHOLD = 1;

    private final Logger m_log = LoggerFactory.getLogger(getClass());
    private final IRateLimitService m_service;
    private final CircuitBreaker m_circuitBreaker;
    private final ScheduledExecutorService m_executor;
    private final long m_operationTimeout;

    public FailsafeRateLimitService(IRateLimitService service, ScheduledExecutorService executor, Duration operationTimeout) {
        m_service = service;
        m_executor = executor;
        m_operationTimeout = operationTimeout.toMillis();
        m_circuitBreaker = new CircuitBreaker()
            .failOn(Throwable.class)
            .withFailureThreshold(FAILURE_THRESHOLD)
            .withDelay(CIRCUIT_BREAKER_DELAY_TIME, TimeUnit.MILLISECONDS)
            .withSuccessThreshold(CIRCUIT_BREAKER_SUCCESS_THRESHOLD)
            .withTimeout((long)(m_operationTimeout * SOFT_FAILURE_TIMEOUT_FACTOR), TimeUnit.MILLISECONDS);

        m_circuitBreaker.onOpen(() -> m_log.error("Failsafe token service circuit open"));
        m_circuitBreaker.onHalfOpen(() -> m_log.error("Failsafe token service circuit half open"));
        m_circuitBreaker.onClose(() -> m_log.info("Failsafe token service circuit closed"));
    }

    @Override
    public long getAvailableTokens(IBucketId id) {
        // The Long.MAX_VALUE fallback makes a bucket look effectively unlimited whenever the
        // guarded call fails.
        return Failsafe.with(m_circuitBreaker)
            .onFailure(failure -> onFailure(id, "getAvailable", failure))
            .withFallback(Long.MAX_VALUE)
            .get(() -> callWithTimeout(() -> m_service.getAvailableTokens(id)));
    }

    @Override
    public boolean consumeTokensIfAvailable(IBucketId id, long amount, OptionalLong capacity) {
        // The true fallback lets the request proceed without any tokens being consumed.
        return Failsafe.with(m_circuitBreaker)
            .onFailure(failure -> onFailure(id, "consumeIfAvailable", failure))
            .withFallback(true)
            .get(() -> callWithTimeout(() -> m_service.consumeTokensIfAvailable(id, amount, capacity)));
    }

    @Override
    public void consumeTokensUnconditionally(IBucketId id, long amount, OptionalLong capacity) {
        // With no fallback, the failure is logged and then thrown to the caller.
        Failsafe.with(m_circuitBreaker)
                .onFailure(failure -> onFailure(id, "consumeUnconditionally", failure))
                .run(() -> runWithTimeout(() -> m_service.consumeTokensUnconditionally(id, amount, capacity)));
    }

    @Override
    public void refill(IBucketId bucketId){
        // This call has no breaker, timeout or fallback, so delays and exceptions from the wrapped
        // service reach the caller directly.
        m_service.refill(bucketId);
    }

    @Override
    @Instrumented("service.allegro.tokenBucket.failsafe.getBucketProperties")
    public RateLimitConfigBucket getBucketProperties(IBucketId bucketId) throws AllegroRedisException {
        // This is also unguarded, and the checked AllegroRedisException passes straight through.
        return m_service.getBucketProperties(bucketId);
    }

    @Override
    public Duration getTimeToRefill(IBucketId id, long targetAmount) {
        // This falls back to REFILL_FALLBACK, so callers are told to wait 60 seconds whenever the
        // estimate cannot be computed.
        return Failsafe.with(m_circuitBreaker)
            .onFailure(failure -> onFailure(id, "getTimeToRefill", failure))
            .withFallback(REFILL_FALLBACK)
            .get(() -> callWithTimeout(() -> m_service.getTimeToRefill(id, targetAmount)));
    }

    private <T> T callWithTimeout(Callable<T> callable) throws InterruptedException, ExecutionException, TimeoutException {
        Future<T> future = m_executor.submit(callable);
        try {
            // A timeout throws TimeoutException, and an exception from the task arrives as
            // ExecutionException. The breaker counts both because it fails on any Throwable.
            return future.get(m_operationTimeout, TimeUnit.MILLISECONDS);
        } finally {
            future.cancel(true);
        }
    }

    private void runWithTimeout(Runnable runnable) throws InterruptedException, ExecutionException, TimeoutException {
        // A timed-out get cancels the task, interrupting it if it is still running on the executor.
        Future<?> future = m_executor.submit(runnable);
        try {
            future.get(m_operationTimeout, TimeUnit.MILLISECONDS);
        } finally {
            // Same cancel-in-finally as callWithTimeout, so a consume that outlives the timeout is
            // interrupted.
            future.cancel(true);
        }
    }

    private void onFailure(IBucketId id, String action, Throwable t) {
        // There are three placeholders for three arguments, so SLF4J uses the throwable only to
        // fill the last placeholder. Its toString is logged, not its stack trace.
        m_log.error("Action {} failed for id: {} - {}", action, id, t);
    }
}
