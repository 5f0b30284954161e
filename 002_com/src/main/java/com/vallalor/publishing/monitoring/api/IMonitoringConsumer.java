package com.vallalor.publishing.monitoring.api;

import java.util.function.Consumer;

/**
 * Takes the monitored calls of a thread; closed when the thread's monitoring ends.
 */
public interface IMonitoringConsumer extends Consumer<IMonitoredMethod>, AutoCloseable {

    @Override
    default void close() {
    }
}
