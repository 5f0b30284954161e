/*
 * Copies WAR files for several microservices, plus Tomcat's manager web app, into the locations
 * used by a multi-service Tomcat container. The constructor obtains two maps from the
 * configuration deployer: one from microservice name to source WAR path, the other from
 * microservice name to destination WAR name. deployWar first deploys every microservice WAR named
 * in the second map, then copies the manager directory from the service install directory into the
 * data directory.
 */
package com.elverel.tomcatcontainer;

import com.google.common.base.Preconditions;
import com.elverel.service.helpers.TomcatServiceWarDeployer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends {@link TomcatServiceWarDeployer} in order to deploy more than one war file.
 * This class deploys the microservices WAR files in order to run them in the MultiServicesTomcat container,
 * as well as the tomcat management application.
 */
public class TomcatContainerServiceWarDeployer extends TomcatServiceWarDeployer {
    private static final String TOMCAT_MANAGER_APP_NAME = "manager";
    private static final Logger LOGGER = LoggerFactory.getLogger(TomcatContainerServiceWarDeployer.class);
    /**
     * Microservice name to source WAR path string, as supplied by the configuration deployer.
     */
    private Map<String, String> m_microservices;

    /**
     * maps each microservice name to the name its WAR is deployed under
     */
    private final Map<String, String> m_deployedMicroserviceNames;

    public TomcatContainerServiceWarDeployer(TomcatContainerServiceConfigurationDeployer containerConfigDeployer) {
        super(containerConfigDeployer);

        // Every key in the deployed-names map must also be a key here, because
        // deployMicroserviceWars looks up each source path by that key.
        m_microservices = containerConfigDeployer.getMicroservices();
        m_deployedMicroserviceNames = containerConfigDeployer.getDeployedMicroservicesNames();
    }

    @Override
    public void deployWar() {
        deployMicroserviceWars();

        deployManagementApplication();
    }

    /**
     * deploy microservices WAR files into their corresponding location.
     */
    protected void deployMicroserviceWars() {
        // Iterates over deployed names, not over m_microservices, so a microservice present only
        // in the source map is not deployed.
        m_deployedMicroserviceNames.entrySet()
                                   .stream()
                                   .forEach(entry -> {
                                       String destWarName = entry.getValue();
                                       // The destination comes from the deployed name through the
                                       // inherited getWarFileDest, so a service deployed under a
                                       // different name lands at that name's path.
                                       Path destWar = getWarFileDest(destWarName);
                                       Path srcWar = Paths.get(m_microservices.get(entry.getKey()));
                                       deployWarFile(srcWar, destWar);
                                   });
    }

    /**
     * Deploy tomcat's built-in management application (/manager)
     */
    private void deployManagementApplication() {
        // Source is service dir/tomcat/webapps/manager inside the installation; destination is
        // data dir/webapps/manager. m_tabServiceEnvironment is inherited from the superclass.
        Path tomcatSourcePath = m_tabServiceEnvironment.getServiceDir()
                                                  .resolve("tomcat")
                                                  .resolve("webapps")
                                                  .resolve(TOMCAT_MANAGER_APP_NAME);
        File sourceTomcatManagerAppDir = tomcatSourcePath.toFile();
        // A missing source stops deployment with IllegalStateException, unlike a copy failure
        // below, which is only logged.
        Preconditions.checkState(sourceTomcatManagerAppDir.exists(),
                "tomcat manager app should be present in installation directory");
        Path tomcatDestPath = m_tabServiceEnvironment.getDataDir()
                                               .resolve("webapps")
                                               .resolve(TOMCAT_MANAGER_APP_NAME);
        File destTomcatManagerAppDir = tomcatDestPath.toFile();

        // mkdirs also creates missing parent directories; if it reports false, the check throws
        // IllegalStateException.
        if (!destTomcatManagerAppDir.exists()) {
            boolean pathWasCreated = destTomcatManagerAppDir.mkdirs();
            Preconditions.checkState(pathWasCreated, "Could not create destination tomcat manager app");
        }

        try {
            // An IOException during the copy is only logged, so deployWar still returns normally.
            FileUtils.copyDirectory(sourceTomcatManagerAppDir, destTomcatManagerAppDir);
        } catch (IOException e) {
            LOGGER.error("could not deploy tomcat manager application", e);
        }
    }
}
