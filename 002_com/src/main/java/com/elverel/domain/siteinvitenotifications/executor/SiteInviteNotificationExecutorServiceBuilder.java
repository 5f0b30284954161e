/*
 * Builds the thread pool that runs site invite notification tasks, with its size and timing taken
 * from application config. create wires a bounded queue, a discard-oldest rejection handler that
 * logs rejections, and a health monitoring object into a monitored executor. Pool size, queue
 * capacity and idle timeout are read as ints and logged on each create call.
 */
package com.elverel.domain.siteinvitenotifications.executor;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.siteinvitenotifications.monitoring.RejectedHandlerMonitoring;
import com.elverel.domain.siteinvitenotifications.monitoring.SiteInviteExecutorMonitoring;

import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteInviteNotificationExecutorServiceBuilder {
    static final String KEY_MAX_WORKER_THREADS = "notifications.siteInvite.service.max_worker_threads";
    static final String KEY_MAX_QUEUE_SIZE = "notifications.siteInvite.service.max_queue_size";
    static final String KEY_FREE_WORKERS_TIMEOUT = "notifications.siteInvite.service.timeout_free_worker_threads_millis";
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteInviteNotificationExecutorServiceBuilder.class);

    private final IAppConfig m_app;

    public SiteInviteNotificationExecutorServiceBuilder(IAppConfig app) {
        // Fails at construction instead of on the first create call.
        Objects.requireNonNull(app);
        m_app = app;
    }

    public ThreadPoolExecutor create() {
        LinkedBlockingQueue<Runnable> blockingQueue = createBlockingQueue();
        RejectedExecutionHandler handler = createRejectedExecutionHandler();
        SiteInviteExecutorMonitoring monitoring = new SiteInviteExecutorMonitoring();

        return createThreadPoolExecutor(blockingQueue, handler, monitoring);
    }

    private ThreadPoolExecutor createThreadPoolExecutor(LinkedBlockingQueue<Runnable> blockingQueue, RejectedExecutionHandler handler, SiteInviteExecutorMonitoring monitoring) {
        int maxNumberOfThreads = getFromProperties(KEY_MAX_WORKER_THREADS);
        int freeWorkersTimeout = getFromProperties(KEY_FREE_WORKERS_TIMEOUT);

        // Core and maximum sizes are both the configured thread count, so the pool never grows
        // past it. Once the bounded queue is full, further submissions go to the rejection
        // handler.
        MonitoredThreadPoolExecutor executor = new MonitoredThreadPoolExecutor(
            monitoring,
            maxNumberOfThreads,
            maxNumberOfThreads,
            freeWorkersTimeout,
            TimeUnit.MILLISECONDS,
            blockingQueue,
            handler);

        // Lets core threads exit after the idle timeout too, so an idle pool can shrink to zero
        // threads; with a timeout of 60000, each worker ends after a minute without work.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private LinkedBlockingQueue<Runnable> createBlockingQueue() {
        int maxQueueSize = getFromProperties(KEY_MAX_QUEUE_SIZE);
        // The capacity must be positive, since LinkedBlockingQueue throws IllegalArgumentException
        // for zero or less.
        return new LinkedBlockingQueue<>(maxQueueSize);
    }

    private RejectedExecutionHandler createRejectedExecutionHandler() {
        RejectedHandlerMonitoring monitoring = new RejectedHandlerMonitoring();
        return new MonitoredDiscardOldestPolicyHandler(monitoring);
    }

    private int getFromProperties(String key) {
        int value = m_app.getInt(key);
        LOGGER.info("Retrieved property: {} = {}", key, value);
        return value;
    }
}
