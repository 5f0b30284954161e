package com.elverel.tabadmin.webapp.asyncjobs;

/**
 * The asynchronous jobs of the administration controller. A job's type, by which it is asked for
 * and run, is the name of its constant.
 */
public enum JobDefinitions {
    ConfigureSearchServerJob,
    DecommissionFilestoreJob,
    DeploymentsJob,
    DisableExternalStorageJob,
    DisableIndependentGatewayJob,
    DisableJmxJob,
    EnableExternalStorageJob,
    EnableIndependentGatewayJob,
    EnableJmxJob,
    GenerateBackupJob,
    GenerateCredentialsJob,
    InitializeIndexAndSearchServerJob,
    MetadataServicesEnableJob,
    MetadataServicesGetStatusJob,
    PostUpgradeJob,
    RebuildSearchIndex,
    ReconfigureJob,
    RegenerateEncryptionKeysJob,
    RegenerateInternalTokens,
    RepositoryFailover,
    ResetMetadataGraphJob,
    RestoreJob,
    StartServerJob,
    StopServerJob,
    UpgradeAnalyticsExtensionsJob,
    UpgradeAssetKeysJob,
    UpgradeConfigurationJob,
    UpgradeRepositoryJob,
    ValidateBackupPathAccessJob
}
