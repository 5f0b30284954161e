package com.elverel.tabadmin.agent.services;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceManifest;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service that accepts service instances which need to be deployed.
 */
@Component
public class ServiceDeployer
{
    private static Logger s_logger = LoggerFactory.getLogger(ServiceDeployer.class);
    private ServiceManifestLocator m_serviceManifestLocator;
    private PackageLocator m_packageLocator;
    private final ServiceConstructor m_serviceConstructor;
    private IConfiguration m_config;

    /**
     * Creates a new {@link ServiceDeployer}.
     */
    @Autowired
    public ServiceDeployer(
            IConfiguration configuration,
            ServiceManifestLocator serviceManifestLocator,
            PackageLocator packageLocator,
            ServiceConstructor serviceConstructor)
    {
        m_config = configuration;
        m_serviceManifestLocator = serviceManifestLocator;
        m_packageLocator = packageLocator;
        m_serviceConstructor = serviceConstructor;
    }

    /**
     * Deploys the serviceName:version.
     *
     * @param serviceName service name WITHOUT instance#
     */
    public ServiceEnvironment deployService(String serviceName, int instanceId, String version) throws Exception
    {
        // Find the service records for the specific service version.
        Path manifestPath = m_serviceManifestLocator.findManifestForService(serviceName, version);

        // Parse the JSON manifest path into a java object.
        ServiceManifest service = ServiceManifest.loadJson(manifestPath);

        // Resolve the root directory where the service environments of this cluster are kept.
        Path dataDir = Paths.get(m_config.getProperty("data.dir"), "data");
        // Layout is data.dir/data/cluster.id/services/<service directory>, all taken from
        // configuration.
        Path clusterDir = dataDir.resolve(m_config.getProperty("cluster.id"));
        Path environmentRoot = clusterDir.resolve("services");

        // The directory name is derived from the service name, instance id and version.
        Path serviceDirectory = environmentRoot.resolve(ServiceIdentity.getDirectoryName(serviceName, instanceId, version));
        // An existing directory counts as already deployed. It is reused as it is, and neither the
        // packages nor the links are checked again.
        if (Files.exists(serviceDirectory))
        {
            s_logger.info("Service {} version {} was already deployed.", service.getBaseName(), version);
            return ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
        }

        // Fails if any of the required packages is missing, before the instance directory exists,
        // so a failed deployment leaves nothing that a retry would take as deployed.
        m_packageLocator.findPackages(service.getPackages());

        // The instance is created under environmentRoot only once every package was found.
        ServiceEnvironment serviceEnvironment = m_serviceConstructor.createInstance(
                environmentRoot,
                service,
                instanceId,
                version);

        // Links the packages into serviceDirectory, the same path tested above. This runs only
        // after every package directory was found.
        m_serviceConstructor.linkPackageDirectories(
                m_packageLocator.getPackagesRoot(),
                service.getPackages(),
                serviceDirectory);

        return serviceEnvironment;
    }

    /**
     * Installs the specified service.
     */
    public void installService(ServiceEnvironment environment)
    {
        m_serviceConstructor.installService(environment);
    }

    /**
     * Start the specified service.
     */
    public void startService(ServiceEnvironment environment)
    {
        m_serviceConstructor.startService(environment);
    }
}
