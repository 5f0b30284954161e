package com.vallalor.publishing.metrics.contracts;

import java.util.function.Supplier;

/**
 * One measurement of an operation: annotations, named timings and exceptions, sent to the sinks of
 * its source when reported.
 */
public interface IMetric {

    /**
     * Sets an annotation; a later value for the same key replaces the earlier one.
     */
    IMetric annotate(String key, Object value);

    default IMetric addProperty(String key, Object value) {
        return annotate(key, value);
    }

    /**
     * Starts a named timer; stopping it records the elapsed time under that name.
     */
    IStoppable start(String timerName);

    /**
     * Runs the action, timing it under the given name.
     */
    <T> T run(String timerName, Supplier<T> action);

    /**
     * Records an exception and where it happened.
     */
    void markException(Throwable exception, String location);

    /**
     * Sends what was measured to the sinks.
     */
    void report();
}
