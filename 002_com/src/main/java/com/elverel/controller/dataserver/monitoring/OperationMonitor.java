package com.elverel.controller.dataserver.monitoring;

import java.time.Clock;
import java.time.Duration;

/**
 * A monitor that is associated with a performance of an operation. Associated with the path and
 * capable of calculating the duration of the operation since calling the factory method.
 */
public class OperationMonitor {
    /**
     * Start time of the operation, in milliseconds.
     */
    protected long m_startTimeMs;

    /**
     * Operation path, the monitored category.
     */
    protected String m_operationPath;

    /**
     * Clock which provides the current time in milliseconds.
     */
    protected Clock m_clock;

    /**
     * Creates the instance of the Monitor object; instances are created through the factory.
     *
     * @param clock clock to keep track of time.
     * @param operationPath A string path that is typically similar to a url path.
     */
    OperationMonitor(Clock clock, String operationPath) {
        m_operationPath = operationPath;
        m_clock = clock;
        // The start time is taken once, here. Durations are measured from construction, not from
        // the first getDuration call.
        m_startTimeMs = m_clock.millis();
    }

    /**
     * Calculates and returns the duration of the operation.
     *
     * @return Returns duration which is the difference from when the monitored operation started, and now.
     */
    public Duration getDuration() {
        // This uses the injected clock's millis, so if the clock steps backwards the result can be
        // negative. For example, start 1000 and now 1250 give 250 ms.
        return Duration.ofMillis(m_clock.millis() - m_startTimeMs);
    }

    /**
     * Returns operation path associated with this operation.
     *
     * @return Operation path associated with this operation.
     */
    public String getPath() {
        return m_operationPath;
    }
}
