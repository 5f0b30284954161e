/*
 * Updates the PostgreSQL version recorded under cluster properties in ZooKeeper by delegating to a
 * BackupRestoreRepositoryHelper. The helper either arrives ready-made through one public
 * constructor or is built on each run from an IBackupRestoreHelperCreator passed to the other.
 * Each public constructor sets only one of the two fields. Any failure is rethrown as an
 * InstallerException carrying its own message key.
 */
package com.elverel.installer.operations;

import com.elverel.installer.IBackupRestoreHelperCreator;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateClusterPropertiesPgVersionOperation extends Operation<Void> {


    /**
     * The s_logger instance used to log output for the UpdateClusterPropertiesPgVersion operation
     */
    private static Logger s_logger = LoggerFactory.getLogger(UpdateClusterPropertiesPgVersionOperation.class);

    /**
     * Set by the helper constructor; when it is non-null, perform uses it directly and does not
     * close it.
     */
    private BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;
    /**
     * Used only when m_backupRestoreRepositoryHelper is null; perform asks it for a fresh helper
     * on every run.
     */
    private IBackupRestoreHelperCreator m_helperCreator;

    /**
     * Private so both public constructors share the message-key setup; perform needs either a
     * helper or a creator, so this constructor is not usable on its own.
     */
    private UpdateClusterPropertiesPgVersionOperation(InstallerConfiguration configuration) {
        super(configuration);
        this.m_beforePerformMessageKey = "upgrader.update_pgversion";
        this.m_performFailedMessageKey = "upgrader.update_pgversion_failed";
    }

    public UpdateClusterPropertiesPgVersionOperation(InstallerConfiguration configuration,
            BackupRestoreRepositoryHelper backupRestoreRepositoryHelper) {
        this(configuration);
        this.m_backupRestoreRepositoryHelper = backupRestoreRepositoryHelper;
    }

    public UpdateClusterPropertiesPgVersionOperation(InstallerConfiguration configuration,
            IBackupRestoreHelperCreator helperCreator) {
        this(configuration);
        this.m_helperCreator = helperCreator;
    }

    @Override
    public void perform() {
        try {
            s_logger.info("Updating postgresversion under clusterproperties in zk to {}",
                    m_configuration.getPgVersion());
            // A null helper means the creator constructor was used. The helper built here is
            // closed by try-with-resources when the update ends, while a helper that was handed in
            // stays open for its owner.
            if (m_backupRestoreRepositoryHelper == null) {
                try (BackupRestoreRepositoryHelper repoHelper = m_helperCreator
                        .createBackupRestoreRepositoryHelper()) {
                    repoHelper.updatePgVersion();
                }
            } else {
                m_backupRestoreRepositoryHelper.updatePgVersion();
            }

        } catch (Exception e) {
            // Wraps any exception, including one thrown while closing the created helper, under a
            // key distinct from m_performFailedMessageKey.
            throw new InstallerException("Error updating postgres version", e)
                    .setMessageKey("upgrader.update_pgversion_error");
        }
    }

}
