package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the MetadataServicesEnable job, in the order the job runs them; the job reports its progress by them.
 */
public enum MetadataServicesEnableJobSteps implements IJobStep {
    EnsureRequiredServicesAreRunning,
    DisableMetadataRelatedServiceContainers,
    RecreateMetadataDB,
    SetMetadataSettings,
    EnableMetadataRelatedServiceContainers
}
