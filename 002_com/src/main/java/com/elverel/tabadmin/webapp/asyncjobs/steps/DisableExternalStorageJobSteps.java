package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the DisableExternalStorage job, in the order the job runs them; the job reports its progress by them.
 */
public enum DisableExternalStorageJobSteps implements IJobStep {
    VerifyNoPendingChanges,
    VerifyTargetFilestoreNodes,
    AddFilestores,
    ConfigureForInternalStorage,
    StartServices,
    CopyExistingData,
    StopServices,
    StartRollback,
    FinishRollback
}
