/*
 * Holds three immutable job counts (failed, succeeded and cancelled), set once in the constructor
 * and serialised as public final fields; no total is derived here.
 */
package com.elverel.api.webclient.viewmodels;

/**
 * Failed jobs' count, succeeded jobs' count, cancelled jobs' count - background job statistics
 */
public class BackgroundJobStatisticsViewModel {

    public final long failedBackgroundJobs;
    public final long succeededBackgroundJobs;
    public final long cancelledBackgroundJobs;

    public BackgroundJobStatisticsViewModel(long failedBackgroundJobs, long succeededBackgroundJobs, long cancelledBackgroundJobs) {
        this.failedBackgroundJobs = failedBackgroundJobs;
        this.succeededBackgroundJobs = succeededBackgroundJobs;
        this.cancelledBackgroundJobs = cancelledBackgroundJobs;
    }

}
