package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the DecommissionFilestore job, in the order the job runs them; the job reports its progress by them.
 */
public enum DecommissionFilestoreSteps implements IJobStep {
    UpdatePendingTopology,
    EnsureAllFilestoreNodesEnabled,
    ValidateInput,
    MarkNodesForDecommissioning,
    DecommissionFilestoreOnTargetNodes,
    ResumeOriginalRunningState
}
