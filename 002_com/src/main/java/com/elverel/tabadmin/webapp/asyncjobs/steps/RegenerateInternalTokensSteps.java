package com.elverel.tabadmin.webapp.asyncjobs.steps;

/**
 * The steps of the RegenerateInternalTokens job, in the order the job runs them; the job reports its progress by them.
 */
public enum RegenerateInternalTokensSteps implements IJobStep {
    ResetPasswords,
    RegenerateSecretKeys,
    RegeneratePgsqlSsl,
    RegenerateJmxSecrets,
    RollKmsData,
    RegenerateSearchServerSsl,
    RegenerateIndexAndSearchServerSsl,
    GenerateActiveMQServerSslCert,
    GenerateInternalMetadataApimSslCerts,
    RegenerateThriftMtlsCerts,
    RegenerateHyperSsl,
    ReEncryptJobData
}
