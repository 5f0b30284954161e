package com.elverel.service.helpers;

import com.elverel.service.TabServiceEnvironment;

/**
 * Deploys the configuration of a service that runs in a JVM: the generated configuration and
 * properties files, then the JVM's JMX access and password files and JMX keystore.
 */
public class JavaServiceConfigurationDeployer extends ServiceConfigurationDeployer {

    public JavaServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
        super(tabServiceEnvironment);
    }

    @Override
    public void deploy(boolean isInstall, boolean writeProperties) throws Exception {
        super.deploy(isInstall, writeProperties);
        deployJmxFiles();
    }
}
