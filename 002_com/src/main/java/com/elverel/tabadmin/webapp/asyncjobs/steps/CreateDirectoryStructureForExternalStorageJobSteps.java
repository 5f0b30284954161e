package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the CreateDirectoryStructureForExternalStorage job, in the order the job runs them; the job reports its progress by them.
 */
public enum CreateDirectoryStructureForExternalStorageJobSteps implements IJobStep {
    CreateDirectoryStructure,
    StartServices,
    StopServices
}
