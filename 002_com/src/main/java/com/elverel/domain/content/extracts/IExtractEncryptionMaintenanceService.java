/*
 * Declares an extract encryption maintenance run and a boolean-returning background job queue
 * submission.
 */
package com.elverel.domain.content.extracts;

public interface IExtractEncryptionMaintenanceService {
    void run();
    boolean addTaskToBackgroundJobQueue();
}
