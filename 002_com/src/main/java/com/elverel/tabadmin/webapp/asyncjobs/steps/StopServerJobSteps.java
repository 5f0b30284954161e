package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the StopServer job, in the order the job runs them; the job reports its progress by them.
 */
public enum StopServerJobSteps implements IJobStep {
    StopServices,
    WaitForServicesToStop
}
