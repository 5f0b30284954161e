/*
 * Reports the same async email metrics through the Instrumentation class. Every callback marks one
 * meter under service.asyncSendEmail and records samples whose names come from the two buildName
 * overloads, with success and failure timings kept under separate name segments. Nothing is stored
 * between calls.
 */
package com.elverel.domain.notifications.service.async.monitoring;

import com.elverel.instrumentation.Instrumentation;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A monitor that uses Tableau's instrumentation API
 */
public class AsyncEmailServiceTableauInstrumentedMonitor implements IAsyncSendEmailServiceMonitor {

    private static final String KEY_PREFIX = "service.asyncSendEmail";
    private static final String KEY_QUEUES_SIZE = "emailQueueSize";
    private static final String KEY_ACTIVE_WORKERS = "activeWorkers";
    private static final String KEY_CORE_POOL_SIZE = "corePoolSize";
    private static final String KEY_MAX_POOL_SIZE = "maxPoolSize";
    private static final String KEY_DURATION_OF_OPERATION = "durationOfOperationInMilliseconds";
    private static final String KEY_DURATION_OF_QUEUE = "durationOfQueueInMilliseconds";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_FAILURE = "failure";

    @Override
    public void monitorSendEmailServiceHealth(ThreadPoolExecutor workerPool) {
        // This single meter is shared by health checks, successes and failures, so its rate counts
        // all three kinds of callback together.
        Instrumentation.meter(KEY_PREFIX);
        Instrumentation.sample(buildName(KEY_QUEUES_SIZE), workerPool.getQueue().size());
        Instrumentation.sample(buildName(KEY_ACTIVE_WORKERS), workerPool.getActiveCount());
        Instrumentation.sample(buildName(KEY_CORE_POOL_SIZE), workerPool.getCorePoolSize());
        Instrumentation.sample(buildName(KEY_MAX_POOL_SIZE), workerPool.getMaximumPoolSize());
    }

    @Override
    public void monitorSendEmailSuccess(TimeDuration timeDuration) {
        Instrumentation.meter(KEY_PREFIX);
        // Example: this name becomes
        // service.asyncSendEmail.success.durationOfOperationInMilliseconds; the failure callback
        // puts failure in place of success.
        Instrumentation.sample(buildName(KEY_DURATION_OF_OPERATION, KEY_SUCCESS), timeDuration.getElapsedTimeInMilliseconds());
        Instrumentation.sample(buildName(KEY_DURATION_OF_QUEUE, KEY_SUCCESS), timeDuration.getQueueDurationTimeInMilliseconds());
    }

    @Override
    public void monitorSendEmailFailure(TimeDuration timeDuration) {
        Instrumentation.meter(KEY_PREFIX);
        Instrumentation.sample(buildName(KEY_DURATION_OF_OPERATION, KEY_FAILURE), timeDuration.getElapsedTimeInMilliseconds());
        Instrumentation.sample(buildName(KEY_DURATION_OF_QUEUE, KEY_FAILURE), timeDuration.getQueueDurationTimeInMilliseconds());
    }

    /**
     * Example: buildName("activeWorkers") gives service.asyncSendEmail.activeWorkers.
     */
    private String buildName(String name) {
        return KEY_PREFIX + "." + name;
    }

    /**
     * The outcome segment goes before the metric name, so the success and failure samples for one
     * metric fall under different name subtrees.
     */
    private String buildName(String name, String success) {
        return KEY_PREFIX + "." + success + "." + name;
    }
}
