package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the EnableExternalStorage job, in the order the job runs them; the job reports its progress by them.
 */
public enum EnableExternalStorageJobSteps implements IJobStep {
    VerifyNoPendingChanges,
    DecommissionFilestores,
    StartServices,
    CopyExistingData,
    StopServices,
    RemoveFilestores,
    ConfigureForExternalStorage,
    StartRollback,
    FinishRollback
}
