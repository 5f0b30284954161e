package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the DisableIndependentGateway job, in the order the job runs them; the job reports its progress by them.
 */
public enum DisableIndependentGatewayJobSteps implements IJobStep {
    VerifyNoPendingChanges,
    RemoveGateway,
    Configure,
    ApplyPendingChanges,
    StartRollback,
    FinishRollback
}
