package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the RegenerateEncryptionKeys job, in the order the job runs them; the job reports its progress by them.
 */
public enum RegenerateEncryptionKeysJobSteps implements IJobStep {
    RegenerateConfigurationEncryptionKey
}
