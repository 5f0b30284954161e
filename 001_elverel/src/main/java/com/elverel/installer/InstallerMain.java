/*
 * Runs an installation as a fixed sequence of operations built from the command-line
 * configuration. main parses the arguments, points the logging.file system property at
 * app-install.log under data.dir, loads the bundled log4j.xml, then builds the installer and runs
 * its operations in list order. The constructor creates the shared collaborators once: a Windows
 * directory linker, manifest and package locators, environment and service constructors, and a
 * deployer. Deploy, install, register and start operations all receive the same map instance, so
 * entries one of them adds are visible to the others. Any exception is logged and rethrown.
 */
package com.elverel.installer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.installer.configuration.Configuration;
import com.elverel.installer.operations.BootstrapAgentConfig;
import com.elverel.installer.operations.BootstrapControllerConfig;
import com.elverel.installer.operations.BootstrapZookeeperConfig;
import com.elverel.installer.operations.CreateEnvironmentOperation;
import com.elverel.installer.operations.CreatePackagesOperation;
import com.elverel.installer.operations.DeployServiceOperation;
import com.elverel.installer.operations.InstallServiceOperation;
import com.elverel.installer.operations.RegisterServicesWithStateSinkOperation;
import com.elverel.installer.operations.StartServiceOperation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.deploy.EnvironmentConstructor;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.service.deploy.WindowsFileSystemDirectoryLinker;
import com.elverel.tabadmin.agent.services.PackageLocator;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.services.ServiceManifestLocator;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.net.URL;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallerMain {

  private static Logger s_logger = LoggerFactory.getLogger(InstallerMain.class);

  private final List<Operation> m_operations;

  public InstallerMain(IConfiguration configuration) {

    s_logger.info("Running installer with configuration {}.", configuration.toString());

    // One linker instance serves both the service constructor and the package-creation step.
    IFileSystemDirectoryLinker directoryLinker = new WindowsFileSystemDirectoryLinker();

    ServiceManifestLocator serviceManifestLocator = new ServiceManifestLocator(configuration);
    PackageLocator packageLocator = new PackageLocator(configuration);

    EnvironmentConstructor environmentConstructor = new EnvironmentConstructor();
    ServiceConstructor serviceConstructor = new ServiceConstructor(directoryLinker);
    ServiceDeployer deployer = new ServiceDeployer(
        configuration,
        serviceManifestLocator,
        packageLocator,
        serviceConstructor);

    // A linked map iterates in insertion order, so services are visited in the order they were
    // added.
    Map<String, ServiceEnvironment> services = Maps.newLinkedHashMap();

    // List order is execution order. Each operation runs only after the previous one's perform
    // returned normally.
    m_operations = Lists.newArrayList(
        new CreateEnvironmentOperation(configuration, environmentConstructor),
        new CreatePackagesOperation(configuration, directoryLinker),
        new DeployServiceOperation(configuration, deployer, services),
        new BootstrapZookeeperConfig(configuration),
        new BootstrapControllerConfig(configuration),
        new BootstrapAgentConfig(configuration),
        new InstallServiceOperation(configuration, deployer, services),
        new RegisterServicesWithStateSinkOperation(configuration, services),
        new StartServiceOperation(configuration, deployer, services)
    );
  }

  /**
   * The first exception from perform propagates out of the loop, so the remaining operations are
   * skipped.
   */
  private void run() {
    for (Operation op : m_operations) {
      op.perform();
    }
  }

  public static void main(String[] args) throws Exception {

    IConfiguration configuration = new Configuration(args);

    // The property is set before DOMConfigurator loads the XML, so logging configured from it sees
    // the value. Example: data.dir C:\d gives C:\d\logs\app-install.log.
    System.getProperties().setProperty(
        "logging.file",
        Paths.get(configuration.getProperty("data.dir"), "logs", "app-install.log").toString()); 
    // The resource name is resolved relative to this class's package.
    URL log4jConfig = InstallerMain.class.getResource("log4j.xml");
    DOMConfigurator.configure(log4jConfig);

    try {
      new InstallerMain(configuration).run();
    } catch (Exception ex) {
      // Logged first, then rethrown, so main still ends with the exception.
      s_logger.error("Exception raised during installation.", ex);
      throw ex;
    }
  }
}
