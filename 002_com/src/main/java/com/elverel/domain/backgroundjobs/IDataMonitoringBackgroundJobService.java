package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Service for queueing jobs related to Data Monitoring.
 */
public interface IDataMonitoringBackgroundJobService {

    /**
     * Queue a job to update metadata data or generate data monitoring alerts for a sheet whose
     * freshness or ETag may have changed.
     *
     * @param actor   The user whose visibility needs to be applied as part of the job.
     * @param sheetId The ID of the sheet to be updated.
     */
    void queueJobForSheet(IAuthenticatedUser actor, int sheetId);


    /**
     * Queue a job to refresh the monitored sheets view and generate any new alerts.
     *
     * @param actor The user whose visibility needs to be applied as part of the job.
     */
    void queueUpdateMonitoredSheetsJob(IAuthenticatedUser actor);


    /**
     * Queue a job to refresh the monitored sheets view and generate any new alerts for a single site
     *
     * @param actor The user whose visibility needs to be applied as part of the job.
     */
    void queueUpdateMonitoredSheetsJobForCurrentSite(IAuthenticatedUser actor);


    /**
     * Queue a run of the alert reaper to close alerts for sheets that are no longer being monitored.
     *
     * @param actor The user whose visibility needs to be applied as part of the job.
     */
    void queueReaperJob(IAuthenticatedUser actor);
}
