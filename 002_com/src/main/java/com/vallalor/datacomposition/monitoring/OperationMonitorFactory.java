package com.vallalor.datacomposition.monitoring;

import java.time.Clock;

/**
 * Starts {@link OperationMonitor}s timed with the given clock.
 */
public class OperationMonitorFactory {
    private final Clock m_clock;

    public OperationMonitorFactory(Clock clock) {
        m_clock = clock;
    }

    public OperationMonitor start(String operationName) {
        return new OperationMonitor(operationName, m_clock);
    }
}
