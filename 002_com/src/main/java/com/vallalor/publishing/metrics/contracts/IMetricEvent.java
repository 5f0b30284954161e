package com.vallalor.publishing.metrics.contracts;

import java.util.Map;

/**
 * What a reported {@link IMetric} measured, as handed to the sinks.
 */
public interface IMetricEvent {

    /** The metric's id, e.g. the operation's name. */
    String getId();

    long getStartTimeMs();

    /** Time from the metric's creation to its report. */
    long getDurationInMs();

    Map<String, Object> getAnnotations();

    /** Elapsed time of each named timer. */
    Map<String, Long> getTimingsInMs();

    /** The exceptions marked, by where they happened. */
    Map<String, Throwable> getExceptions();
}
