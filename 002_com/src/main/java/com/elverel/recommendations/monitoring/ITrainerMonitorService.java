/*
 * Contract for reporting outcomes of a whole trainer run and of each per-site run. The start
 * instant lets an implementation derive the run's duration, and the failure variants carry the
 * throwable.
 */
package com.elverel.recommendations.monitoring;

import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.time.Instant;

public interface ITrainerMonitorService {

    void recordTrainerRunOnSuccess(Instant startTime);

    void recordTrainerRunOnFailure(Instant startTime, Throwable exception);

    void recordSiteRunOnSuccess(Instant startTime, IRemoteSite site);

    void recordSiteRunOnFailure(Instant startTime, IRemoteSite site, Throwable exception);
}
