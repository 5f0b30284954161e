/*
 * Before an upgrade, asks the external repository helper whether an external repository upgrade is
 * needed. If it is, the code tells the user and has the helper load the pending external
 * repository settings; otherwise it only logs.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.Console;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensure the user specifies external repository settings if required
 */
public class VerifyExternalRepositorySettingsOperation extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(VerifyExternalRepositorySettingsOperation.class);
    
    private final ExternalRepositoryUpgradeHelper m_helper;
    
    public VerifyExternalRepositorySettingsOperation(final InstallerConfiguration config,
            final ExternalRepositoryUpgradeHelper helper) {
        super(config);
        m_configuration = config;
        m_helper = helper;        
    }
    
    @Override
    public void perform() {
        LOGGER.info("Checking for external repository requirements");
        
        // The pending settings are loaded only in this branch, and only after the console notice
        // is shown.
        if (m_helper.needsExternalRepositoryUpgrade()) {
            Console.infoLoc("upgrader.verify_external_repository");
            m_helper.loadPendingExternalRepositorySettings();
        }
        else {
            LOGGER.info("We do not need an external repository upgrade");
        }
    }
}
