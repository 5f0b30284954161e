/*
 * Runs one-off delayed tasks on a single daemon thread named LightScheduler, so tasks run one at a
 * time in order of their due time and never keep the JVM alive on exit. Spring calls shutdown when
 * the bean is destroyed, which stops the thread and drops any pending tasks.
 */
package com.elverel.tabadmin.agent.core;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * Simple Scheduler
 *  
 * No dependency on ZooKeeper. Safe to use even if the ZooKeeper connection is down.
 *
 */
@Component
public final class SimpleScheduler {
    private final ScheduledExecutorService m_scheduleExecutor = Executors
            .newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat("LightScheduler").setDaemon(true)
                    .build());

    @PreDestroy
    void shutdown() {
        // shutdownNow interrupts a running task and discards queued ones, and any later schedule
        // call throws RejectedExecutionException.
        m_scheduleExecutor.shutdownNow();
    }

    public void schedule(Runnable task, Duration delay) {
        // The delay is truncated to whole milliseconds, so a Duration under one millisecond runs
        // with no delay.
        m_scheduleExecutor.schedule(task, delay.toMillis(), TimeUnit.MILLISECONDS);
    }
}
