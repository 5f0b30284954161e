/*
 * Reports how long a job waited in a site's overflow queue.
 */
package com.elverel.model.workgroup.util;

public interface IBackgrounderTelemetryReporter {
    void reportGovernanceTimeInOverflowQueue(String jobLuid, String siteLuid, Integer timeInQueue);
}
