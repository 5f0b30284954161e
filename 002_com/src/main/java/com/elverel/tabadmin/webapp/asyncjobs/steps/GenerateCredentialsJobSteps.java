package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the GenerateCredentials job, in the order the job runs them; the job reports its progress by them.
 */
public enum GenerateCredentialsJobSteps implements IJobStep {
    GenerateAPIGatewaySslCerts
}
