package com.elverel.service.helpers;

import com.google.common.base.Preconditions;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.exceptions.ConfigurationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies a Tomcat service's WAR (webapp/&lt;service&gt;.war in the service directory) into the
 * webapps directory of its Tomcat base under the name the configuration deployer gives it. The
 * directory Tomcat unpacked an older copy into is removed, so the new WAR is unpacked afresh.
 */
public class TomcatServiceWarDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(TomcatServiceWarDeployer.class);
    static final String WAR_SOURCE_DIR = "webapp";

    protected final TabServiceEnvironment m_tabServiceEnvironment;
    private final TomcatServiceConfigurationDeployer m_configDeployer;

    public TomcatServiceWarDeployer(TomcatServiceConfigurationDeployer configDeployer) {
        m_configDeployer = Preconditions.checkNotNull(configDeployer, "configDeployer must not be null");
        m_tabServiceEnvironment = configDeployer.getTabServiceEnvironment();
    }

    /** Deploys the service's own WAR. */
    public void deployWar() {
        Path sourceWar = m_tabServiceEnvironment.getServiceDir().resolve(WAR_SOURCE_DIR)
            .resolve(m_tabServiceEnvironment.getBaseName() + TomcatServiceConfigurationDeployer.WAR_EXTENSION);
        deployWarFile(sourceWar, getWarFileDest(m_configDeployer.getWarBaseName() + TomcatServiceConfigurationDeployer.WAR_EXTENSION));
    }

    /** Deploys a WAR under its own file name. */
    public void deployWarFile(Path sourceWar) {
        deployWarFile(sourceWar, getWarFileDest(sourceWar.getFileName().toString()));
    }

    /** Copies the WAR to its destination in the webapps directory, replacing an older one. */
    protected void deployWarFile(Path sourceWar, Path destWar) {
        if (!Files.isRegularFile(sourceWar)) {
            throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_DEPLOY_WAR,
                "War file not found: " + sourceWar);
        }
        try {
            Files.createDirectories(destWar.getParent());
            FileUtils.deleteDirectory(destWar.resolveSibling(m_configDeployer.getUnpackedWarDirNameFromWarPath(destWar)).toFile());
            Files.copy(sourceWar, destWar, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("Deployed {} to {}", sourceWar, destWar);
        } catch (IOException e) {
            throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_DEPLOY_WAR,
                "Deploying " + sourceWar + " to " + destWar + " failed: " + e.getMessage(), e);
        }
    }

    /** The path of a WAR of the given file name in the webapps directory. */
    protected Path getWarFileDest(String warFileName) {
        return m_configDeployer.getWebAppsDir().resolve(warFileName);
    }
}
