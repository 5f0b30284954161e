/*
 * Submits the asset key upgrade job to AsyncJobRunner by its JobDefinitions name, with no
 * parameter.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This operation upgrades asset keys by submitting the asset key upgrade job.
 */
public class UpgradeAssetKeysOperation extends Operation<Void> {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(UpgradeAssetKeysOperation.class);

    private final AsyncJobRunner m_asyncJobRunner;

    public UpgradeAssetKeysOperation(InstallerConfiguration configuration, AsyncJobRunner asyncJobRunner) {
        super(configuration);
        this.m_beforePerformMessageKey = "upgrader.upgrade_assetkeys";
        this.m_performFailedMessageKey = "upgrader.upgrade_assetkeys_failed";

        this.m_asyncJobRunner = asyncJobRunner;
    }

    @Override
    public void perform() {
        S_LOGGER.info("Upgrading asset keys.");

        // Any exception from the runner propagates as thrown; nothing here wraps it in an
        // InstallerException or attaches a message key.
        m_asyncJobRunner.run(JobDefinitions.UpgradeAssetKeysJob.toString());
    }
}
