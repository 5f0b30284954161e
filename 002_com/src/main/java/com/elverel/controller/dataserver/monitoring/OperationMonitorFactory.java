package com.elverel.controller.dataserver.monitoring;

import java.time.Clock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Create the OperationMonitor class as a way to have a bean, rather than have the AutoWired helper
 * in the Monitor class itself.
 */
@Component
@Lazy
public class OperationMonitorFactory {
    protected Clock m_clock;

    /**
     * Autowired constructor that injects the clock.
     *
     * @param clock is the clock used to measure operations.
     */
    @Autowired
    public OperationMonitorFactory(Clock clock) {
        // A single clock is shared by every monitor this factory starts, which lets tests control
        // all of their timings.
        m_clock = clock;
    }

    /**
     * Factory method that starts an OperationMonitor object.
     *
     * @param operationPath A string path that is typically similar to a url path.
     * @return OperationMonitor A monitor object used to capture properties of an operation.
     */
    public OperationMonitor startMonitor(String operationPath) {
        // Each call captures a fresh start time. The monitor constructor is package-private, so
        // this is the entry point for other packages.
        return new OperationMonitor(m_clock, operationPath);
    }
}
