/*
 * Wraps another IConcurrencyLimitService so that every acquire or release runs on the given
 * executor under a hard timeout. Each call passes through a retry policy and a circuit breaker
 * that both operations share. Failsafe drives the attempts: the retry policy decides whether to
 * try again, and the breaker records each outcome and rejects calls while open. Neither method
 * sets a fallback, so a failure left after the retries are exhausted is thrown to the caller
 * rather than replaced by a default value.
 */
package com.elverel.allegro.domain.services;

import com.elverel.allegro.deprecated.ConcurrencyLimitBucketId;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitService;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;

import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailsafeConcurrencyLimitService implements IConcurrencyLimitService {

    /**
     * The breaker timeout is 75% of the operation timeout; with a 1000 ms timeout it is 750 ms.
     * Failsafe records a slower attempt as a breaker failure even when it completes within the
     * hard timeout.
     */
    private final static float SOFT_FAILURE_TIMEOUT_FACTOR = 0.75f;
    /**
     * The breaker opens after 20 consecutive failures. It stays open 500 ms before going
     * half-open, and one success then closes it again.
     */
    private final static int FAILURE_THRESHOLD = 20;
    private final static long CIRCUIT_BREAKER_DELAY_TIME = 500;
    private final static int CIRCUIT_BREAKER_SUCCESS_THRESHOLD = 1;

    private final Logger m_log = LoggerFactory.getLogger(getClass());
    private final IConcurrencyLimitService m_service;
    private final CircuitBreaker m_circuitBreaker;
    private final ScheduledExecutorService m_executor;
    private final long m_operationTimeout;
    private final int m_maxRetries;

    /**
     * This field is assigned only in the constructor, although it is not declared final.
     */
    private RetryPolicy concurrencyFailureRetryPolicy;

    public FailsafeConcurrencyLimitService(IConcurrencyLimitService service, ScheduledExecutorService executor, Duration operationTimeout, int maxRetries) {
        m_service = service;
        m_executor = executor;
        m_maxRetries = maxRetries;
        // The timeout is kept in milliseconds. It bounds each Future.get and is scaled for the
        // breaker timeout.
        m_operationTimeout = operationTimeout.toMillis();
        m_circuitBreaker = new CircuitBreaker()
            .failOn(Throwable.class)
            .withFailureThreshold(FAILURE_THRESHOLD)
            .withDelay(CIRCUIT_BREAKER_DELAY_TIME, TimeUnit.MILLISECONDS)
            .withSuccessThreshold(CIRCUIT_BREAKER_SUCCESS_THRESHOLD)
            .withTimeout((long)(m_operationTimeout * SOFT_FAILURE_TIMEOUT_FACTOR), TimeUnit.MILLISECONDS);

        concurrencyFailureRetryPolicy = new RetryPolicy()
            .retryOn(
                throwable -> {
                    // The cause is checked as well as the exception itself because callWithTimeout
                    // surfaces exceptions from the task wrapped in ExecutionException, while a
                    // timed-out get throws TimeoutException directly. No other failure is retried,
                    // including AllegroRedisException.
                    return throwable.getCause() instanceof ConcurrentModificationException ||
                        throwable.getCause() instanceof TimeoutException ||
                        throwable instanceof TimeoutException;
                })
            .withMaxRetries(m_maxRetries);

        m_circuitBreaker.onOpen(() -> m_log.error("Failsafe token service circuit open"));
        m_circuitBreaker.onHalfOpen(() -> m_log.error("Failsafe token service circuit half open"));
        m_circuitBreaker.onClose(() -> m_log.info("Failsafe token service circuit closed"));
    }

    @Override
    public void release(ConcurrencyLimitBucketId bucketId, String leaseName) {
        Failsafe.with(concurrencyFailureRetryPolicy)
                .with(m_circuitBreaker)
                .onFailure(failure -> m_log.error(String.format("Fail to terminate lease with name %s from bucket id %s after %s attempts", leaseName, bucketId, m_maxRetries)))
                .run(
                    () -> callWithTimeout(
                        () -> {
                            // Returning null lets the void release go through the same
                            // Callable-based timeout helper as acquire.
                            m_service.release(bucketId, leaseName);
                            return null;
                        }
                    )
                );
    }

    @Override
    public List<String> acquire(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leases) {
        return Failsafe.with(concurrencyFailureRetryPolicy)
            .with(m_circuitBreaker)
            .onFailure(failure -> m_log.error(String.format("Fail to lease from bucket id %s after %s attempts", bucketId, m_maxRetries)))
            .get(() -> callWithTimeout(() -> m_service.acquire(bucketId, leases)));
    }

    private void runWithTimeout(Runnable runnable) throws InterruptedException, ExecutionException, TimeoutException {
        // A timed-out get cancels the task, interrupting it if it is still running on the executor.
        Future<?> future = m_executor.submit(runnable);
        try {
            future.get(m_operationTimeout, TimeUnit.MILLISECONDS);
        } finally {
            future.cancel(true);
        }
    }

    private <T> T callWithTimeout(Callable<T> callable) throws InterruptedException, ExecutionException, TimeoutException {
        Future<T> future = m_executor.submit(callable);
        try {
            return future.get(m_operationTimeout, TimeUnit.MILLISECONDS);
        } finally {
            // Cancelling after a normal return has no effect. After a timeout or an interrupt it
            // interrupts the attempt that is still running, so retries do not pile up behind
            // abandoned work on the executor.
            future.cancel(true);
        }
    }
}
