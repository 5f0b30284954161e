package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the EnableIndependentGateway job, in the order the job runs them; the job reports its progress by them.
 */
public enum EnableIndependentGatewayJobSteps implements IJobStep {
    VerifyNoPendingChanges,
    AddIndependentGateway,
    ConfigureIndependentGateway,
    ApplyPendingChanges,
    StartRollback,
    FinishRollback
}
