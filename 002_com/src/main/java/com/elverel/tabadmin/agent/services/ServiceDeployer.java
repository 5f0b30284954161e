/*
 * Prepares one service instance on disk. It finds the service manifest by name and version, loads
 * it, creates the service environment under <data.dir>/data/<config.name>/services, locates the
 * listed packages, and links the package directories into the instance directory. installService
 * and enableService forward an environment, such as the one deployService returns, to the
 * ServiceConstructor.
 */
package com.elverel.tabadmin.agent.services;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceManifest;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceDeployer {
  protected static Logger s_logger = LoggerFactory.getLogger(ServiceDeployer.class);

  protected ServiceManifestLocator m_serviceManifestLocator;
  protected PackageLocator m_packageLocator;
  protected final ServiceConstructor m_serviceConstructor;
  protected IConfiguration m_config;

  /**
   * Constructor to the service deployer.
   */
  @Autowired
  public ServiceDeployer(IConfiguration configuration,
                         ServiceManifestLocator serviceManifestLocator,
                         PackageLocator packageLocator,
                         ServiceConstructor serviceConstructor) {
    m_config = configuration;
    m_serviceManifestLocator = serviceManifestLocator;
    m_packageLocator = packageLocator;
    m_serviceConstructor = serviceConstructor;
  }

  /**
   * Lookup, JSON loading and constructor failures propagate unchanged. No partial work is undone
   * on failure.
   */
  public ServiceEnvironment deployService(String serviceName, int instanceId, String version) throws Exception {
    //Locate the service manifest
    Path manifestPath = m_serviceManifestLocator.retrieve(new ServiceManifestParams(serviceName, version));

    ServiceManifest service = ServiceManifest.loadJson(manifestPath);
    // For example, data.dir "/srv/x" and config.name "c1" give the environment root
    // "/srv/x/data/c1/services".
    Path dataDir = Paths.get(m_config.getProperty("data.dir"), "data");
    Path clusterDir = dataDir.resolve(m_config.getProperty("config.name"));
    Path environmentRoot = clusterDir.resolve("services");
    Path serviceDirectory = environmentRoot.resolve(ServiceIdentity.getDirectoryName(serviceName, instanceId, version));

    // create service environment
    ServiceEnvironment serviceEnvironment = m_serviceConstructor.createInstance(
        environmentRoot, service, instanceId, version, manifestPath);

    // Locate and extract packages needed by the service
    s_logger.info("Finding packages {} for service {}", service.getPackages(), serviceEnvironment);
    // Runs before linking, and the linking step points at directories under the packages root
    // derived from install.dir.
    m_packageLocator.findPackages(service.getPackages());

    // Link packages in the service directory
    m_serviceConstructor.linkPackageDirectories(IPackageRetriever.getPackagesRoot(m_config.getProperty("install.dir")),
        service.getPackages(), serviceDirectory);
    return serviceEnvironment;
  }

  public void installService(ServiceEnvironment environment) {
    m_serviceConstructor.installService(environment);
  }

  public void enableService(ServiceEnvironment environment) {
    m_serviceConstructor.enableService(environment);
  }
}
