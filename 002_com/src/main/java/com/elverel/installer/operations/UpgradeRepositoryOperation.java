/*
 * Starts the repository upgrade as an asynchronous job when the topology holds repository
 * services, and otherwise returns without doing anything. The job is identified by the string form
 * of JobDefinitions.UpgradeRepositoryJob and handed to AsyncJobRunner. Unlike the other upgrade
 * operations, perform does not wrap exceptions from the runner in an InstallerException.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation for upgrading the repository.
 */
public class UpgradeRepositoryOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(UpgradeRepositoryOperation.class);
    private final AsyncJobRunner m_asyncJobRunner;
    private final UpdateTopologyHelper m_updateTopologyHelper;
    private final BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;

    public UpgradeRepositoryOperation(InstallerConfiguration configuration,
                                      AsyncJobRunner asyncJobRunner,
                                      UpdateTopologyHelper updateTopologyHelper,
                                      BackupRestoreRepositoryHelper backupRestoreRepositoryHelper) {
        super(configuration);
        m_beforePerformMessageKey = "upgrader.upgrade_repository";
        m_performFailedMessageKey = "upgrader.upgrade_repository_failed";
        m_asyncJobRunner = asyncJobRunner;
        m_updateTopologyHelper = updateTopologyHelper;
        m_backupRestoreRepositoryHelper = backupRestoreRepositoryHelper;
    }

    @Override
    public void perform() {
        // Returning early lets a topology with no repository services pass this step without
        // error.
        if (!m_updateTopologyHelper.areRepositoryServicesPresent()) {
            s_logger.info("No repository services found. Skipping repository upgrade.");
            return;
        }

        s_logger.info("Upgrading Repository.");
        // The enum constant's toString value is the job identifier passed to the runner.
        m_asyncJobRunner.run(JobDefinitions.UpgradeRepositoryJob.toString());
    }
}
