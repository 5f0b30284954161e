package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the UpdateRepositoryUsers job, in the order the job runs them; the job reports its progress by them.
 */
public enum UpdateRepositoryUsersJobSteps implements IJobStep {
    StartRepository,
    UpdateRepositoryUsers,
    StageRepositoryPasswords,
    RestoreRepositoryState
}
