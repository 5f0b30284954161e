/*
 * Submits the UpgradeConfigurationJob to the controller through AsyncJobRunner, by job name and
 * without parameters. The message keys set in the constructor name this step and its failure.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeConfigurationOperation extends Operation<Void> {

    /**
     * The s_logger instance used to log output for the UpgradeConfigurationOperation operation
     */
    private static Logger s_logger = LoggerFactory.getLogger(UpgradeConfigurationOperation.class);

    private final AsyncJobRunner m_asyncJobRunner;

    public UpgradeConfigurationOperation(InstallerConfiguration configuration, AsyncJobRunner asyncJobRunner) {
        super(configuration);
        m_asyncJobRunner = asyncJobRunner;
        m_beforePerformMessageKey = "upgrader.upgrade_configuration";
        m_performFailedMessageKey = "upgrader.upgrade_configuration_failed";
    }

    @Override
    public void perform() {
        s_logger.info("Submitting UpgradeConfigurationJob to controller.");
        // Exceptions from the runner are not caught here, so they reach the caller as thrown,
        // without an InstallerException wrapper.
        m_asyncJobRunner.run(JobDefinitions.UpgradeConfigurationJob.toString());
    }
}
