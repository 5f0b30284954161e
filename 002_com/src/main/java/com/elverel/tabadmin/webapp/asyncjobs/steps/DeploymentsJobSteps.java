package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the deployments job, in the order the job runs them.
 */
public enum DeploymentsJobSteps implements IJobStep {
    DeployConfiguration,
    DeployTopology,
    WaitForServices
}
