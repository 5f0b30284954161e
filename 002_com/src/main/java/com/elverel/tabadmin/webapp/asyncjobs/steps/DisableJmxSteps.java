package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the DisableJmx job, in the order the job runs them; the job reports its progress by them.
 */
public enum DisableJmxSteps implements IJobStep {
    UpdateConfiguration,
    ReconfigureServices
}
