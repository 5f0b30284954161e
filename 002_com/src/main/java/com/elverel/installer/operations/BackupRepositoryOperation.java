/*
 * Backs up the repository's postgres data during an upgrade and then stops the server, running
 * both as async jobs that AsyncJobRunner follows to completion. The static check
 * isBackupRestoreRequired gates the work. Nothing happens without repository services, an external
 * repository upgrade always requires a backup, and otherwise a postgres major version change
 * decides. The backup is written uncompressed and unverified to the file name held by
 * BackupRestoreRepositoryHelper, and any failure is reported as an InstallerException with its own
 * message key.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupRepositoryOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(BackupRepositoryOperation.class);

    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_mapper;
    private final UpdateTopologyHelper m_updateTopologyHelper;
    private final BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;
    private final ExternalRepositoryUpgradeHelper m_externalRepositoryUpgradeHelper;

    public BackupRepositoryOperation(InstallerConfiguration configuration, AsyncJobRunner asyncJobRunner,
            ObjectMapper objectMapper, UpdateTopologyHelper updateTopologyHelper, BackupRestoreRepositoryHelper backupRestoreRepositoryHelper,
            ExternalRepositoryUpgradeHelper externalRepositoryUpgradeHelper) {
        super(configuration);
        // Message keys for this operation's progress and failure text, stored in fields inherited
        // from Operation.
        m_beforePerformMessageKey = "upgrader.backup_repository";
        m_performFailedMessageKey = "upgrader.backup_repository_failed";
        m_asyncJobRunner = asyncJobRunner;
        m_mapper = objectMapper;
        m_updateTopologyHelper = updateTopologyHelper;
        m_backupRestoreRepositoryHelper = backupRestoreRepositoryHelper;
        m_externalRepositoryUpgradeHelper = externalRepositoryUpgradeHelper;
    }

    @Override
    public void perform() {
        if (!isBackupRestoreRequired(m_updateTopologyHelper, m_backupRestoreRepositoryHelper, m_externalRepositoryUpgradeHelper)) {
            return;
        }

        s_logger.info("Performing back-up of the repository. Backup file name: {}", m_backupRestoreRepositoryHelper.getBackupFileName());

        // For upgrade from a 10500 version, we use Origin OTHER. Otherwise we use Origin UPGRADE
        GenerateBackupJobParam.Origin origin =
            m_configuration.getOldVersion().startsWith("10500") ? GenerateBackupJobParam.Origin.OTHER : GenerateBackupJobParam.Origin.UPGRADE;

        // The origin depends only on the old version's prefix: "10500.x" gives OTHER and anything
        // else gives UPGRADE. The write path is the helper's name, fixed when the helper was
        // built, so every later call to getBackupFileName names this same file.
        GenerateBackupJobParam param = new GenerateBackupJobParam.Builder()
           .withSkipVerification(true)
           .withSkipCompression(true)
           .withDescription("Generating backup job")
           .withNode(m_configuration.getNodeId())
           .withOrigin(origin)
           .withWritePath(m_backupRestoreRepositoryHelper.getBackupFileName())
           .withPostgresOnly(true)
           .build();
        try {
            String serializedParam = param.serialize(m_mapper);
            // run blocks until the backup job finishes, so the server is stopped only after the
            // backup is done. A failed backup throws before StopServerJob is submitted.
            m_asyncJobRunner.run(JobDefinitions.GenerateBackupJob.toString(), serializedParam);

            // The backup job was created successfully, need to stop postgres to make sure no one is writing anything to it.
            // and stop everything else for correctness.
            m_asyncJobRunner.run(JobDefinitions.StopServerJob.toString());
        } catch (Exception exception) {
            // Catches serialization failures as well as the RuntimeException in which
            // AsyncJobRunner wraps job failures.
            throw new InstallerException("Error performing backup", exception).setMessageKey("upgrader.backup_repository_error");
        }

    }

    public static boolean isBackupRestoreRequired(UpdateTopologyHelper updateTopologyHelper,
            BackupRestoreRepositoryHelper backupRestoreRepositoryHelper, ExternalRepositoryUpgradeHelper externalRepositoryUpgradeHelper) {
        // The checks run in order, so a needed external repository upgrade forces backup and
        // restore even when the postgres major versions match.
        if (!updateTopologyHelper.areRepositoryServicesPresent()) {
            s_logger.info("No repository services found. Skipping backup/restore repository during upgrade.");
            return false;
        } else if (externalRepositoryUpgradeHelper.needsExternalRepositoryUpgrade()) {
            s_logger.info("Needs backup/restore so we can use the new upgraded external repository");
        } else if (!backupRestoreRepositoryHelper.isPostgresMajorVersionChange()) {
            s_logger.info("The repository versions are equal. Skipping backup/restore during upgrade.");
            return false;
        }

        return true;
    }
}
