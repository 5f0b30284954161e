/*
 * Looks up the stored metrics info for a session by its id.
 */
package com.elverel.core.metrics;

public interface ISessionMetricsInfoTracker {
    public SessionMetricsInfo getSessionMetricsInfo(String sessionId);
}
