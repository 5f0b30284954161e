package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the EnableJmx job, in the order the job runs them; the job reports its progress by them.
 */
public enum EnableJmxSteps implements IJobStep {
    UpdateConfiguration,
    ReconfigureServices
}
