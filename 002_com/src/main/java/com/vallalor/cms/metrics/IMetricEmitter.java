package com.vallalor.cms.metrics;

/** Sends named measurements to the application's metrics. */
public interface IMetricEmitter {

    /** Counts value occurrences of the named event. */
    void meter(String name, long value);

    /** Records one sampled value (a duration, a size) of the named measurement. */
    void sample(String name, long value);
}
