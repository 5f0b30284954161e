package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the reconfigure job, in the order the job runs them.
 */
public enum ReconfigureJobSteps implements IJobStep {
    ApplyPendingConfiguration,
    WaitForServices
}
