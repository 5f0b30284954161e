/*
 * Enumerates extract lifecycle events: encryption changes, refreshes, refresh and create job
 * outcomes, and removal.
 */
package com.elverel.domain.content.extracts.metadata;

public enum ExtractLifeCycleEventType
{
    REFRESH,
    ENCRYPT,
    DECRYPT,
    REKEY,
    REFRESH_JOB_STARTED,
    REFRESH_JOB_SUCCEEDED,
    REFRESH_JOB_FAILED,
    CREATE_JOB_SUCCEEDED,
    CREATE_JOB_FAILED,
    REMOVED
}
