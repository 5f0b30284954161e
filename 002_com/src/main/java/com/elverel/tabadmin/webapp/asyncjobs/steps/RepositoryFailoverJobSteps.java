package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the RepositoryFailover job, in the order the job runs them; the job reports its progress by them.
 */
public enum RepositoryFailoverJobSteps implements IJobStep {
    SendFailoverCommand,
    WaitForFailoverToFinish
}
