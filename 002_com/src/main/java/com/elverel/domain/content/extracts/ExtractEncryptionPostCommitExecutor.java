/*
 * Holds back submitted tasks until the surrounding Spring transaction commits, then runs them on a
 * single background thread wrapped in a SiteIsolationExecutor. submit delegates to the static
 * s_executor strategy. By default, that strategy registers a synchronization whose afterCommit
 * hands the task to the pool. The strategy is shared by all instances, and
 * setImmediateExecutorForTests swaps it for one that runs the task inline. preDestroy shuts the
 * pool down when the bean is destroyed.
 */
package com.elverel.domain.content.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs submitted tasks after the current database transaction has been committed.
 *
 * Since it is dependent upon a transactional context, it must be used where a transaction is active.
 */
@Component
@VisibleForTesting
public class ExtractEncryptionPostCommitExecutor {

    private final ExecutorService m_executorService;

    public ExtractEncryptionPostCommitExecutor(SiteContextDecorator siteContextDecorator) {
        // Core size 0 keeps no idle thread. A single worker starts when a task is queued and exits
        // after 30 s without work. With a maximum of 1 and an unbounded queue, tasks run one after
        // another in the order they reach the pool, and none are turned away for lack of room.
        this.m_executorService = new SiteIsolationExecutor(
                siteContextDecorator,
                new ThreadPoolExecutor(
                        /*coreSize*/0,
                        /*maxSize*/1,
                        /*keepAliveTime*/30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        new ThreadFactoryBuilder().setNameFormat("extract-encryption-post-commit-%d").build()));
    }

    @PreDestroy
    public void preDestroy() {
        // shutdown lets already queued tasks finish but stops the pool from accepting new ones.
        this.m_executorService.shutdown();
    }

    public void submit(Runnable runnable) {
        s_executor.submit(this, runnable);
    }

    /**
     * registerSynchronization needs transaction synchronization to be active, or Spring throws
     * IllegalStateException. afterCommit is called only after a successful commit, so a
     * rolled-back transaction queues nothing.
     */
    private static IExecutor s_executor = (executor, runnable) -> TransactionSynchronizationManager.registerSynchronization(
            new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    executor.m_executorService.submit(runnable);
                }
            });


    public interface IExecutor {
        public void submit(ExtractEncryptionPostCommitExecutor executor, Runnable runnable);
    }

    /**
     * Replaces the strategy for every instance, and nothing in this class restores the default.
     * Tasks then run immediately on the caller's thread and need no transaction.
     */
    public static void setImmediateExecutorForTests() {
        s_executor = (executor, runnable) -> {
            runnable.run();
        };
    }


}
