package com.elverel.filestore;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.JavaServiceConfigurationDeployer;

public class FileStoreConfigurationDeployer extends JavaServiceConfigurationDeployer
{
    public FileStoreConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment)
    {
        super(tabServiceEnvironment);
    }

    @Override
    public void deploy(boolean installing) throws Exception
    {
        super.deploy(installing);

        // Runs after the base deploy completes, on both install and reconfiguration.
        configureFirewallSettings();
    }
}
