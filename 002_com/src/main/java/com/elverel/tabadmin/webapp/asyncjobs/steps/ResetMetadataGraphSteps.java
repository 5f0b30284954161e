package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the ResetMetadataGraph job, in the order the job runs them; the job reports its progress by them.
 */
public enum ResetMetadataGraphSteps implements IJobStep {
    EnableRequiredServicesIfNeeded,
    DisableMetadataServicesIfNeeded,
    RecreateMetadataGraph,
    RestoreMetadataServices,
    RestoreRequiredServices
}
