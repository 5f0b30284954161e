/*
 * Runs the cluster controller as a Java control service. getRequiredPorts declares the status,
 * storage and tsig.logs ports, and the registration helper later looks up those same three names
 * for this worker to build its discovery record. Configuration generation merges remote secrets
 * into the settings, deploys them through ClusterControllerConfigurationDeployer, adopts the
 * deployer's app config and saves a Java service configuration that carries a log4j2 deployer.
 * Custom permissions cover the two connection files in the service directory's parent: chmod 664
 * on Linux and the platform file-permissions API elsewhere, followed in both cases by raw disk
 * access for the run-as account.
 */
package com.elverel.clustercontroller;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.BaseTableauServiceCommands;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.IPermissionsAdministrator;
import com.elverel.tabadmin.security.PermissionsException;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterControllerApp extends ControlServiceApp {
  /**
   * Per-instance logger that also receives chmod's output lines in changeLinuxFilePermissions.
   */
  private final Logger m_logger = LoggerFactory.getLogger(ClusterControllerApp.class);
  /**
   * Octal chmod mode giving the owner and group read/write and others read only; it is applied to
   * both connection files on Linux.
   */
  private static final String OWNER_RW_GROUP_RW_WORLD_R = "664";

  /**
   * Package-level constructor used by main; it always asks the base class to exit once
   * configuration completes.
   */
  ClusterControllerApp(ServiceEnvironment environment) {
    this(environment, true);
  }

  public ClusterControllerApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
    super(environment, exitOnConfigurationCompleted);
  }

  public static void main(String[] args) {
    // The anonymous factory lets the shared entry point create this app once it has a service
    // environment; args are handed over as given.
    ControlServiceApp.executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new ClusterControllerApp(environment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    return true;
  }

  @Override
  protected boolean shouldWriteSearchServerTrustStore() {
    return true;
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // These names must match the ones looked up in createServiceRegistrationInfo, because
    // registration reads the same three ports for each worker.
    return ImmutableList.of(
        PortSelector.builder("status").build(),
        PortSelector.builder("storage").build(),
        PortSelector.builder("tsig.logs").build()
    );
  }

  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
    // Remote secrets are merged in first so that the deployer receives settings that include them.
    IConfigurationSettings configurationWithSecrets = new BaseTableauServiceCommands(m_serviceEnvironment, this)
        .addRemoteSecrets(m_configSettings);
    ClusterControllerConfigurationDeployer clusterControllerConfigDeployer = new ClusterControllerConfigurationDeployer(env, configurationWithSecrets);

    clusterControllerConfigDeployer.deploy(isInstall);

    // The deployer's app config replaces the field before the logging deployer and the service
    // configuration are built, so both see the deployed settings rather than the earlier ones.
    m_configSettings = clusterControllerConfigDeployer.getAppConfig();

    Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
    ClusterControllerConfiguration clusterControllerConfiguration = new ClusterControllerConfiguration(m_serviceEnvironment, m_configSettings,
                                                                                         ImmutableSet.of(log4j2Deployer));

    clusterControllerConfiguration.save();
  }

  void changeLinuxFilePermissions(Path file, String mode, int timeout) throws InterruptedException,
      ExecutionException, TimeoutException, IOException {
    // Calling this off Linux fails fast with IllegalArgumentException instead of trying to run
    // /bin/chmod.
    Preconditions.checkArgument(Platform.isLinux(), "chmod should only run on Linux");
    CommandLine chmodCommand = new CommandLine("/bin/chmod")
        .addArgument(mode)
        .addArgument(file.toString());
    TabProcessRunner processRunner = TabProcessRunner.newInstance()
        .withCommand(chmodCommand)
        .withLineProcessor(new LoggerSinkProcessor(m_logger));
    m_logger.debug(String.format("Custom permissions: Setting %s permission on %s. timeout=%d", mode, file, timeout));
    // Waits at most timeout seconds; a non-zero exit code is only logged as a warning and does not
    // throw, so a failed chmod does not stop the caller.
    int retval = processRunner.execute(Duration.ofSeconds(timeout));
    if (retval != 0) {
      m_logger.warn("chmod {} on {} returned exit code {}", mode, file, retval);
    }
  }

  @Override
  protected ControlAppRegistrationHelper createRegistrationHelper() {
    return new ControlAppRegistrationHelper(m_tabServiceEnvironment) {
      @Override
      protected ServiceRegistrationInfo createServiceRegistrationInfo(IConfigurationSettings configSettings) {
        String service = m_tabServiceEnvironment.getBaseName();
        PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(configSettings);

        // worker_id must parse as an integer, otherwise NumberFormatException is thrown; for
        // example "2" gives node id "worker2", ports are looked up for that node, and the host is
        // read from "worker2.host".
        int workerId = Integer.parseInt(configSettings.getString("worker_id"));
        String nodeId = "worker" + workerId;

        int statusPort = portExtractor.getPortForServiceInstance(service, nodeId, "status");
        int storagePort = portExtractor.getPortForServiceInstance(service, nodeId, "storage");
        int independentGatewayLogsPort = portExtractor.getPortForServiceInstance(service, nodeId, "tsig.logs");

        // The status port is registered under both the primary and the status roles, alongside the
        // storage and gateway-logs ports.
        return new ServiceRegistrationInfo.Builder()
            .service(service)
            .host(configSettings.getString(String.format("worker%d.host", workerId)))
            .port(StandardPort.PRIMARY, statusPort)
            .port(StandardPort.STATUS, statusPort)
            .port("storage", storagePort)
            .port("tsig.logs", independentGatewayLogsPort)
            .build();

      }
    };
  }

  @Override
  protected void applyCustomPermissions(IPermissionsAdministrator permissions, IConfigurationSettings serviceConfig) {
    super.applyCustomPermissions(permissions, serviceConfig);
    Path connectionsPropertiesPath = m_serviceEnvironment.getServiceDir().getParent().resolve("connections.properties");
    Path connectionsYmlPath = m_serviceEnvironment.getServiceDir().getParent().resolve("connections.yml");
    if (Platform.isLinux()) {
      // The timeout is read from configuration and applied to each chmod call separately, so the
      // two calls together can take up to twice this value.
      int timeout = serviceConfig.getInteger("clustercontroller.applycustompermissions.timeout.seconds");
      try {
        changeLinuxFilePermissions(connectionsPropertiesPath, OWNER_RW_GROUP_RW_WORLD_R, timeout);
        changeLinuxFilePermissions(connectionsYmlPath, OWNER_RW_GROUP_RW_WORLD_R, timeout);
      } catch (InterruptedException | ExecutionException | TimeoutException | IOException ex) {
        // Any chmod failure, including a timeout or an interruption, surfaces as a
        // PermissionsException with the apply-file-permissions code.
        throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, ex).build();
      }
    } else {
      // Make the connection files writable before applying file permissions
      connectionsPropertiesPath.toFile().setWritable(true);
      connectionsYmlPath.toFile().setWritable(true);
      String runasUsername = RunAsUserProviderFactory.newInstance(m_configSettings).getTabSvcAccountName();
      try {
        IFilePermissions filePermissions =
            PermissionsAdministratorFactory.newFilePermissions();
        // Permissions for the run-as account are applied to both files relative to the parent of
        // the service directory, and then the log directory gets full access for the network
        // service account.
        filePermissions.applyFilePermissions(Arrays.asList(connectionsPropertiesPath, connectionsYmlPath),
            m_serviceEnvironment.getServiceDir().getParent(), runasUsername);
        filePermissions.grantNetworkServiceFullPermissions(ImmutableSet.of(m_serviceEnvironment
            .getLogDir()));
      } catch (IOException ex) {
        // Only IOException is wrapped here; unchecked exceptions from the permissions API
        // propagate unchanged.
        throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, ex)
            .build();
      }
    }
    // Give user account raw disk access
    String runasUsername = RunAsUserProviderFactory.newInstance(serviceConfig).getTabSvcAccountName();
    // Runs on both platforms after the branch above, using the account name read from
    // serviceConfig.
    permissions.applyDiskIO(runasUsername);
  }

}
