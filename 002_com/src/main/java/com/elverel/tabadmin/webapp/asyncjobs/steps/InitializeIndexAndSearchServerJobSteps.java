package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the InitializeIndexAndSearchServer job, in the order the job runs them; the job reports its progress by them.
 */
public enum InitializeIndexAndSearchServerJobSteps implements IJobStep {
    StartServices,
    InitializeIndexAndSearchServer,
    RestoreServicesState
}
