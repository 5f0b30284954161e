package com.vallalor.publishing.monitoring.api;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the {@link PublishingInstrumented} calls of the threads that are instrumented, once
 * monitoring is activated: each such call that the thread's filter lets through goes to its
 * consumer.
 */
public final class PublishingInstrumentedManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublishingInstrumentedManager.class);

    private static volatile boolean s_active;
    private static final ThreadLocal<Monitor> s_monitor = new ThreadLocal<>();

    /** A call to monitor. */
    @FunctionalInterface
    public interface MonitoredCall {
        Object call() throws Throwable;
    }

    private PublishingInstrumentedManager() {
    }

    public static void activateMonitoring() {
        s_active = true;
    }

    public static boolean isMonitoringActive() {
        return s_active;
    }

    /**
     * Monitors the calls of this thread until the returned context is closed, which also closes
     * the consumer. Contexts nest: closing one brings back the one before.
     */
    public static AutoCloseable instrumentThread(IMonitoringFilter filter, IMonitoringConsumer consumer) {
        final Monitor previous = s_monitor.get();
        s_monitor.set(new Monitor(Objects.requireNonNull(filter, "filter"), Objects.requireNonNull(consumer, "consumer")));
        return () -> {
            s_monitor.set(previous);
            consumer.close();
        };
    }

    /** Makes the call, monitoring it as the named method if this thread is monitored. */
    public static Object monitor(String name, MonitoredCall call) throws Throwable {
        final Monitor monitor = s_active ? s_monitor.get() : null;
        if (monitor == null) {
            return call.call();
        }
        final long start = System.nanoTime();
        Throwable thrown = null;
        try {
            return call.call();
        } catch (Throwable t) {
            thrown = t;
            throw t;
        } finally {
            final MonitoredMethod method = new MonitoredMethod(name, (System.nanoTime() - start) / 1_000_000L, thrown);
            try {
                if (monitor.m_filter.test(method)) {
                    monitor.m_consumer.accept(method);
                }
            } catch (RuntimeException e) {
                // Monitoring must not break the monitored call.
                LOGGER.warn("Monitoring of {} failed", name, e);
            }
        }
    }

    private static final class Monitor {
        private final IMonitoringFilter m_filter;
        private final IMonitoringConsumer m_consumer;

        Monitor(IMonitoringFilter filter, IMonitoringConsumer consumer) {
            m_filter = filter;
            m_consumer = consumer;
        }
    }

    private static final class MonitoredMethod implements IMonitoredMethod {
        private final String m_name;
        private final long m_durationInMs;
        private final Throwable m_exception;

        MonitoredMethod(String name, long durationInMs, Throwable exception) {
            m_name = name;
            m_durationInMs = durationInMs;
            m_exception = exception;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public long getDurationInMs() {
            return m_durationInMs;
        }

        @Override
        public Optional<Throwable> getException() {
            return Optional.ofNullable(m_exception);
        }
    }
}
