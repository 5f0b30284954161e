/*
 * Measures one operation from construction until its succeeded or failed call, and logs the
 * outcome with the elapsed milliseconds.
 */
package com.vallalor.datacomposition.monitoring;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times one run of an operation and logs how it ended.
 */
public class OperationMonitor {
    private static final Logger LOGGER = LoggerFactory.getLogger(OperationMonitor.class);

    private final String m_operationName;
    private final Clock m_clock;
    private final Instant m_start;

    OperationMonitor(String operationName, Clock clock) {
        m_operationName = operationName;
        m_clock = clock;
        // The start is taken in the constructor, so timing begins when the factory creates the
        // monitor.
        m_start = clock.instant();
    }

    public Duration elapsed() {
        return Duration.between(m_start, m_clock.instant());
    }

    public void succeeded() {
        LOGGER.debug("Operation {} succeeded in {} ms", m_operationName, elapsed().toMillis());
    }

    public void failed(Throwable error) {
        // Failures log at info and successes at debug; only the error's toString is logged, not
        // its stack trace.
        LOGGER.info("Operation {} failed after {} ms: {}", m_operationName, elapsed().toMillis(), error.toString());
    }
}
