/*
 * Runs the server-side job that checks access to the backup file path, but only when the upgrade
 * will need a backup and restore. The decision combines
 * BackupRepositoryOperation.isBackupRestoreRequired, fed by the topology, backup-repository and
 * external-repository helpers, with the server API's capability flag. The job itself is started
 * through the injected AsyncJobRunner.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.Console;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyBackupFilePathAccessOperation extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(VerifyBackupFilePathAccessOperation.class);
    private final ServerApiFactory m_apiFactory;
    private final UpdateTopologyHelper m_updateTopologyHelper;
    private final BackupRestoreRepositoryHelper m_backupRepositoryHelper;
    private final ExternalRepositoryUpgradeHelper m_externalRepositoryUpgradeHelper;
    private final AsyncJobRunner m_jobRunner;

    public VerifyBackupFilePathAccessOperation(final InstallerConfiguration installerConfig, final ServerApiFactory apiFactory,
            final UpdateTopologyHelper updateTopologyHelper, final BackupRestoreRepositoryHelper backupRestoreRepositoryHelper,
            final ExternalRepositoryUpgradeHelper externalRepositoryUpgradeHelper, final AsyncJobRunner jobRunner) {
        super(installerConfig);
        m_apiFactory = apiFactory;
        m_updateTopologyHelper = updateTopologyHelper;
        m_backupRepositoryHelper = backupRestoreRepositoryHelper;
        m_externalRepositoryUpgradeHelper = externalRepositoryUpgradeHelper;
        m_jobRunner = jobRunner;
        m_performFailedMessageKey = "upgrader.verify.backup_file_path_access.error";
    }

    @Override
    public void perform() {
        final ServerApi api = m_apiFactory.getClient();
        // Because of &&, the server is asked about job capability only when a backup and restore
        // is required. If the server cannot run the job, the check is skipped instead of failing.
        final boolean shouldRunVerificationJob = BackupRepositoryOperation.isBackupRestoreRequired(
                m_updateTopologyHelper, m_backupRepositoryHelper, m_externalRepositoryUpgradeHelper) &&
                api.isValidateBackupPathAccessJobCapable();

        if (shouldRunVerificationJob) {
            LOGGER.info("Running validation for accessing the backup path.");
            Console.infoLoc("upgrader.verify_backup_file_path_access");
            // The job is identified by the string form of the JobDefinitions constant.
            m_jobRunner.run(JobDefinitions.ValidateBackupPathAccessJob.toString());
        } else {
            LOGGER.info("Skipping running of the verification job as it's not necessary.");
        }
    }
}
