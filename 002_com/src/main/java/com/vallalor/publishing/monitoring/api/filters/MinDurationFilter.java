package com.vallalor.publishing.monitoring.api.filters;

import com.vallalor.publishing.monitoring.api.IMonitoredMethod;
import com.vallalor.publishing.monitoring.api.IMonitoringFilter;

/**
 * Lets through the calls that took at least the given time, and those that threw.
 */
public class MinDurationFilter implements IMonitoringFilter {

    private final long m_minDurationInMs;

    public MinDurationFilter(long minDurationInMs) {
        m_minDurationInMs = minDurationInMs;
    }

    @Override
    public boolean test(IMonitoredMethod method) {
        return method.getDurationInMs() >= m_minDurationInMs || method.getException().isPresent();
    }
}
