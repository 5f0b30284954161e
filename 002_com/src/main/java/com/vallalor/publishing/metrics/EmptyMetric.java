package com.vallalor.publishing.metrics;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IStoppable;

import java.util.function.Supplier;

/**
 * A metric that records nothing and reports nowhere; actions passed to {@link #run} still run.
 */
public class EmptyMetric implements IMetric {

    @Override
    public IMetric annotate(String key, Object value) {
        return this;
    }

    @Override
    public IStoppable start(String timerName) {
        return () -> { };
    }

    @Override
    public <T> T run(String timerName, Supplier<T> action) {
        return action.get();
    }

    @Override
    public void markException(Throwable exception, String location) {
    }

    @Override
    public void report() {
    }
}
