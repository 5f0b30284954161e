package com.elverel.domain.caching.util.health;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a set of servers at a fixed delay on a background thread, so that callers can skip the
 * ones that are offline.
 */
public class HealthChecker<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(HealthChecker.class);

    private final List<IMonitorState<T>> m_monitors;
    private final ScheduledExecutorService m_executor;

    /**
     * Starts checking at once.
     *
     * @param monitors the servers to check
     * @param delayInSeconds the pause between the end of one round of checks and the next
     */
    public HealthChecker(List<IMonitorState<T>> monitors, int delayInSeconds) {
        m_monitors = new ArrayList<>(monitors);
        m_executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "cache-health-checker");
            thread.setDaemon(true);
            return thread;
        });
        m_executor.scheduleWithFixedDelay(this::checkAll, 0, Math.max(1, delayInSeconds), TimeUnit.SECONDS);
    }

    private void checkAll() {
        for (IMonitorState<T> monitor : m_monitors) {
            try {
                monitor.checkStatus();
            } catch (RuntimeException e) {
                // One failing check must not stop the checks of the other servers.
                LOGGER.warn("Health check failed.", e);
            }
        }
    }

    /** Stops the checks. */
    public void stop() {
        m_executor.shutdownNow();
    }
}
