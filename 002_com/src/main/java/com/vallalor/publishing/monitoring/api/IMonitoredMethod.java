package com.vallalor.publishing.monitoring.api;

import java.util.Optional;

/**
 * A finished call of a monitored method.
 */
public interface IMonitoredMethod {

    /** The method, as {@code Type.method}. */
    String getName();

    long getDurationInMs();

    /** What the call threw, if it threw. */
    Optional<Throwable> getException();
}
