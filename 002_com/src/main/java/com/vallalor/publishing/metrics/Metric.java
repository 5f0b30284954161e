/*
 * Collects one operation's measurements in insertion-ordered maps (annotations, summed timer
 * durations and exceptions by location) and, on each report, copies them into an immutable event
 * for the sink. Every write and the snapshot lock on the metric itself, so timers stopped and
 * annotations made on different threads don't corrupt the maps, while the sink itself runs outside
 * the lock.
 */
package com.vallalor.publishing.metrics;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.contracts.IStoppable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The metric made by {@link MetricSource}: collects what is measured and hands a snapshot of it to
 * the sink on each report.
 */
class Metric implements IMetric {

    private final String m_id;
    private final Consumer<IMetricEvent> m_sink;
    /**
     * Wall-clock start, used only as the event's start time; durations use the monotonic
     * m_startNanos so clock adjustments don't skew them.
     */
    private final long m_startTimeMs = System.currentTimeMillis();
    private final long m_startNanos = System.nanoTime();
    private final Map<String, Object> m_annotations = new LinkedHashMap<>();
    private final Map<String, Long> m_timings = new LinkedHashMap<>();
    private final Map<String, Throwable> m_exceptions = new LinkedHashMap<>();

    Metric(String id, Consumer<IMetricEvent> sink) {
        m_id = id;
        m_sink = sink;
    }

    @Override
    public synchronized IMetric annotate(String key, Object value) {
        m_annotations.put(key, value);
        return this;
    }

    @Override
    public IStoppable start(String timerName) {
        // Only the start instant is captured here, so starting a timer takes no lock.
        final long started = System.nanoTime();
        return () -> {
            // Integer division truncates, e.g. 1,999,999 ns counts as 1 ms.
            long elapsedMs = (System.nanoTime() - started) / 1_000_000L;
            synchronized (Metric.this) {
                // Stopping adds to any earlier total for the name, so two timers named "load" of
                // 30 and 45 ms record 75; calling stop twice on one handle also adds twice.
                m_timings.merge(timerName, elapsedMs, Long::sum);
            }
        };
    }

    @Override
    public <T> T run(String timerName, Supplier<T> action) {
        IStoppable timer = start(timerName);
        try {
            return action.get();
        } finally {
            timer.stop();
        }
    }

    @Override
    public synchronized void markException(Throwable exception, String location) {
        // A later exception at the same location replaces the earlier one.
        m_exceptions.put(location, exception);
    }

    @Override
    public void report() {
        final IMetricEvent event;
        // Copies are taken under the lock so the event is a consistent snapshot, and the sink is
        // called after releasing it so a slow sink doesn't hold up other threads. Reporting again
        // sends a fresh snapshot with everything so far and the duration up to that moment.
        synchronized (this) {
            event = new Event(m_id, m_startTimeMs, (System.nanoTime() - m_startNanos) / 1_000_000L,
                              new LinkedHashMap<>(m_annotations), new LinkedHashMap<>(m_timings),
                              new LinkedHashMap<>(m_exceptions));
        }
        m_sink.accept(event);
    }

    private static final class Event implements IMetricEvent {
        private final String m_id;
        private final long m_startTimeMs;
        private final long m_durationMs;
        private final Map<String, Object> m_annotations;
        private final Map<String, Long> m_timings;
        private final Map<String, Throwable> m_exceptions;

        Event(String id, long startTimeMs, long durationMs, Map<String, Object> annotations,
              Map<String, Long> timings, Map<String, Throwable> exceptions) {
            m_id = id;
            m_startTimeMs = startTimeMs;
            m_durationMs = durationMs;
            // Unmodifiable views over private copies, so sinks can read but not change what they
            // receive.
            m_annotations = Collections.unmodifiableMap(annotations);
            m_timings = Collections.unmodifiableMap(timings);
            m_exceptions = Collections.unmodifiableMap(exceptions);
        }

        @Override
        public String getId() {
            return m_id;
        }

        @Override
        public long getStartTimeMs() {
            return m_startTimeMs;
        }

        @Override
        public long getDurationInMs() {
            return m_durationMs;
        }

        @Override
        public Map<String, Object> getAnnotations() {
            return m_annotations;
        }

        @Override
        public Map<String, Long> getTimingsInMs() {
            return m_timings;
        }

        @Override
        public Map<String, Throwable> getExceptions() {
            return m_exceptions;
        }
    }
}
