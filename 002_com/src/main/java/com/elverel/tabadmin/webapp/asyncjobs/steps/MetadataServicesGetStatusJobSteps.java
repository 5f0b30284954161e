package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the MetadataServicesGetStatus job, in the order the job runs them; the job reports its progress by them.
 */
public enum MetadataServicesGetStatusJobSteps implements IJobStep {
    EnsureRequiredServicesAreRunning,
    GetStatus
}
