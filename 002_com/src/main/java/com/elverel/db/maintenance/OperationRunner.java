package com.elverel.db.maintenance;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.elverel.db.maintenance.endpoint.TFuture;
import com.elverel.db.maintenance.endpoint.TFutureNotFoundException;
import com.elverel.db.maintenance.endpoint.TInterruptedException;
import com.elverel.db.maintenance.endpoint.TOperationInProgressException;
import com.elverel.db.maintenance.endpoint.TTimeoutException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for executing operations on an {@code Executor} and retrieving
 * the results and status for a given {@code TFuture}.
 */
class OperationRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationRunner.class);
    /**
     * Results not collected through complete() stay in the map. The 21st uncollected run fails
     * with UnsupportedOperationException from MaxSizeMap.
     */
    private static final int MAX_INCOMPLETE_FUTURES = 20;
    private static final int SUBMIT_RETRIES = 10;
    private static final int SUBMIT_RETRIES_DELAY_MS = 10;

    private final ExecutorService m_executor;
    private final MaxSizeMap<Long, Future<?>> m_incompleteFutures;
    private final RetryPolicy m_submitRetryPolicy;

    private AtomicLong m_idSequence = new AtomicLong();
    private TFuture m_currentFuture = null;

    public OperationRunner(ExecutorService executor) {
        Preconditions.checkNotNull(executor);
        m_executor = executor;
        // The cap applies to submitted operations whose result has not yet been collected.
        m_incompleteFutures = new MaxSizeMap<Long, Future<?>>(new HashMap<Long, Future<?>>(), MAX_INCOMPLETE_FUTURES);
        // Set up the retry policy for submitting a future to the executor. A rejected submit is retried at a
        // regular interval, up to SUBMIT_RETRIES times.
        m_submitRetryPolicy = new RetryPolicy()
                .withMaxRetries(SUBMIT_RETRIES)
                .withDelay(SUBMIT_RETRIES_DELAY_MS, TimeUnit.MILLISECONDS)
                .retryIf(
                        (result, throwable) -> throwable instanceof RejectedExecutionException
                );
    }

    /**
     * Schedules a {@code Callable} for the executor to run on a different
     * thread. The result of the {@code Callable} can be retrieved by calling
     * {@link #complete}
     *
     * @param callable The {@code Callable} to perform the operation.
     * @param <T>      The type of the result returned. May be {@link java.lang.Void}
     * @return A token which can be used to retrieve the result.
     * @throws TException
     */
    public <T> TFuture run(Callable<T> callable) throws TException {
        Preconditions.checkNotNull(callable, "Callable expected non-null.");
        try {
            LOGGER.info("Executor status before submit: isShutdown={}, isTerminated={}, TP: {}",
                    m_executor.isShutdown(),
                    m_executor.isTerminated(),
                    m_executor instanceof ThreadPoolExecutor
                            ? ((ThreadPoolExecutor) m_executor).toString()
                            : "not a TP"
            );
            // A full map refuses the operation here, before it is submitted and starts running.
            m_incompleteFutures.checkSize(1);
            // Up to 11 submit attempts are made, 10 ms apart, so about 100 ms is spent retrying.
            // Only RejectedExecutionException is retried.
            Future<T> future = Failsafe
                    .with(m_submitRetryPolicy)
                    .get(() -> m_executor.submit(callable));
            // This records the most recent operation, which is reported when a later submit is
            // rejected.
            m_currentFuture = createAndStoreTFuture(future);
            return m_currentFuture;
        } catch (RejectedExecutionException ree) {
            // If we get a rejected execution exception, then that means that there's still an active future. We will throw a
            // TOperationInProgress exception.
            LOGGER.error("Operation could not be scheduled: {}. Cause: {}. Is executor shutdown: {}. Is executor terminated: {}.",
                    ree.getMessage(), ree.getCause(), m_executor.isShutdown(), m_executor.isTerminated());
            // m_currentFuture is null if no run has succeeded yet.
            throw new TOperationInProgressException("Operation is already in progress when trying to create new operation.", m_currentFuture);
        }
    }

    /**
     * Attempts to get the result of the operation represented by {@code future}
     * as the class specified by {@code type}. The operation must have been
     * previously scheduled by calling {@link #run}.
     *
     * @param future        The {@code TFuture} returned after calling run.
     * @param timeout       The maximum number of milliseconds to wait for a result.
     * @param expectedClass The expected type of the result.
     * @return The result of the operation.
     * @throws TException
     */
    public <R> R complete(TFuture future, long timeout, Class<R> expectedClass) throws TException {
        Preconditions.checkNotNull(future, "Future expected non-null.");
        Preconditions.checkArgument(future.getId() >= 0, "Future id was %s, expected non-negative.", future.getId());
        // A zero timeout is rejected as well as a negative one.
        Preconditions.checkArgument(timeout > 0, "Wait time was %s, but expected non-negative.", timeout);
        try {
            // Unknown ids and already collected ids both throw TFutureNotFoundException, so each
            // result can be read only once.
            R result = expectedClass.cast(getFuture(future).get(timeout, TimeUnit.MILLISECONDS));
            removeFuture(future);
            return result;
        } catch (ExecutionException eex) {
            // A failed operation is removed too. On timeout or interrupt the entry stays, so
            // complete() can be called again.
            removeFuture(future);
            // TException causes are rethrown unchanged so the caller sees the original Thrift
            // type.
            Throwables.throwIfInstanceOf(eex.getCause(), TException.class);
            // Something internal went wrong. We can realistically only pass that along as a general exception
            throw new TException(eex.getCause());
        } catch (InterruptedException iex) {
            throw new TInterruptedException(iex.getMessage());
        } catch (TimeoutException tex) {
            throw new TTimeoutException(tex.getMessage());
        }
    }

    public int getMaxIncompleteOperations() {
        return MAX_INCOMPLETE_FUTURES;
    }

    private <T> TFuture createAndStoreTFuture(Future<T> future) {
        // Ids start at 1 and only grow, which keeps them non-negative for complete().
        TFuture tfuture = new TFuture(m_idSequence.incrementAndGet());
        m_incompleteFutures.put(tfuture.getId(), future);
        return tfuture;
    }

    private Future<?> getFuture(TFuture future) throws TFutureNotFoundException {
        LOGGER.debug("Getting future with id {}.", future.getId());
        if (m_incompleteFutures.containsKey(future.getId())) {
            return m_incompleteFutures.get(future.getId());
        } else {
            throw new TFutureNotFoundException("Future with id " + future.getId() + " could not be found.");
        }
    }

    private void removeFuture(TFuture future) {
        LOGGER.debug("Removing future with id {}.", future.getId());
        m_incompleteFutures.remove(future.getId());
    }

    /**
     * Encapsulates a map which throws a {@code UnsupportedOperationException}
     * if a call is made to add an entry and the max size has been reached.
     *
     * @param <K> The key type
     * @param <V> The value type
     */
    class MaxSizeMap<K, V> extends ForwardingMap<K, V> {

        private final Map<K, V> m_delegate;
        private final int m_maxSize;

        MaxSizeMap(Map<K, V> delegate, int maxSize) {
            m_maxSize = maxSize;
            m_delegate = delegate;
        }

        @Override
        public Map<K, V> delegate() {
            return m_delegate;
        }

        @Override
        public V put(K key, V value) {
            // Replacing an existing key does not grow the map, so it counts as 0.
            checkSize(delegate().containsKey(key) ? 0 : 1);
            return delegate().put(key, value);
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> map) {
            // Only keys missing from the delegate count toward the limit. For example, 19 entries
            // plus a 3-key map with 1 key already present adds 2, giving 21, which throws.
            MapDifference<K, V> diff = Maps.difference(delegate(), map);
            checkSize(diff.entriesOnlyOnRight().size());
            delegate().putAll(map);
        }

        private void checkSize(int numberToAdd) {
            LOGGER.debug("Current size {}, adding {}, max {}.", delegate().size(), numberToAdd, m_maxSize);
            // At 20 entries a new key makes 21 and throws, while replacing an existing key still
            // succeeds.
            if (delegate().size() + numberToAdd > m_maxSize) {
                throw new UnsupportedOperationException("Max size (" + m_maxSize + ") has been reached.");
            }
        }
    }
}
