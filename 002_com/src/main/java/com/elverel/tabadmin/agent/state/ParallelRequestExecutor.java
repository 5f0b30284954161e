/*
 * Runs a predicate over every item of a collection in parallel on a supplied executor and folds
 * the outcomes into one Boolean. forEach submits all items first. It then takes finished futures
 * from the completion service in the order they complete until none of its own remain. Failures
 * are gathered as suppressed exceptions on one RuntimeException, which is thrown only after the
 * loop ends.
 */
package com.elverel.tabadmin.agent.state;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ParallelRequestExecutor<K> {
    private static Logger s_logger = LoggerFactory.getLogger(ParallelRequestExecutor.class);
    /**
     * Hands futures back in the order their tasks finish, so forEach waits on whichever item
     * completes next rather than in submission order.
     */
    private CompletionService<Boolean> m_completionService;

    ParallelRequestExecutor(ExecutorService executor) {
        Preconditions.checkNotNull(executor);
        m_completionService = new ExecutorCompletionService<>(executor);
    }

    /**
     * Returns true only if every item returned true, and true for an empty collection. Every
     * submitted item is awaited before any failure is thrown, unless the calling thread is
     * interrupted, in which case the remaining items are cancelled.
     */
    public Boolean forEach(Collection<K> items, Predicate<K> itemConsumer) {
        Set<Future<Boolean>> runningFutures = new HashSet<>(items.size());
        // A set keeps only distinct outcomes; for example three items returning true, false, true
        // leave {true, false}, which is all the final check needs.
        Set<Boolean> results = new HashSet<>(items.size());

        for (K item : items) {
            runningFutures.add(m_completionService.submit(() -> itemConsumer.test(item)));
        }

        RuntimeException collectedException = null;

        while (!runningFutures.isEmpty()) {
            try {
                Future<Boolean> future = m_completionService.take();
                try {
                    results.add(future.get());
                } catch (ExecutionException eexc) {
                    if (collectedException == null) {
                        collectedException = new RuntimeException("Execution of one or more items failed. See supressed execeptions for details.");
                    }
                    // Stores the item's own exception rather than the ExecutionException wrapper,
                    // and the loop keeps waiting on the remaining items.
                    collectedException.addSuppressed(eexc.getCause());
                } finally {
                    // Removing in finally lets the loop end even when the item failed.
                    runningFutures.remove(future);
                }
            } catch (InterruptedException ex) {
                s_logger.warn("Interrupted while waiting for operations to complete.");
                // Restores the interrupt flag that take cleared, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                for (Future<Boolean> running : runningFutures) {
                    running.cancel(true);
                }
                throw new RuntimeException("Interrupted while waiting for operations to complete.", ex);
            }
        }
        if (collectedException != null) {
            throw collectedException;
        }
        // Because results holds distinct values, this checks at most two entries.
        return results.stream().allMatch(r -> r);
    }
}
