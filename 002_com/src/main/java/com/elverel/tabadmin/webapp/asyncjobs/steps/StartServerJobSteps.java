package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the StartServer job, in the order the job runs them; the job reports its progress by them.
 */
public enum StartServerJobSteps implements IJobStep {
    StartServices,
    WaitForServicesToStart
}
