/*
 * Runs a ZooKeeper server as a managed service and doubles as its command-line control app. main
 * builds the service environment and hands the arguments to execute, which dispatches them through
 * a SwitchCommand built from a Commands object. start parses zoo.cfg from the config directory,
 * picks a single-node or multi-node wrapper by the number of servers, and runs it on its own
 * thread; stop shuts that wrapper down, so it needs start to have run first. The install and
 * configure commands regenerate the workgroup config, ports file, ZooKeeper config, keystores, JMX
 * files and log4j2 files, retrying while port configuration is missing. configure then restarts
 * the service when a listed property changed. Commands shares the outer service environment and
 * static logger.
 */
package com.elverel.zookeeper;

import com.google.common.base.Objects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.commandline.Command;
import com.elverel.commandline.SwitchCommand;
import com.elverel.instrumentation.Instrumented;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.IServiceImplementation;
import com.elverel.service.IServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.BaseTableauServiceCommands;
import com.elverel.service.control.ServiceSecureFiles;
import com.elverel.service.helpers.ConfigurationFactory;
import com.elverel.service.helpers.JavaTrustStoreDeployer;
import com.elverel.service.helpers.JmxConfigurationDeployer;
import com.elverel.service.helpers.JmxKeystoreDeployer;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.NewRelicConfigurationDeployer;
import com.elverel.service.helpers.ZooKeeperKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationMissingException;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.configuration.ports.PortUtils;
import com.elverel.tabadmin.configuration.ports.ZookeeperControlAppPortsHelper;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.installer.InstallerReporter;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.PermissionsException;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;
import com.elverel.tabadmin.zookeeper.ZKMigrationUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.io.FileUtils;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;

public class Zookeeper implements IServiceImplementation
{
  /**
   * Configuration keys read in generateZookeeperSpecificConfigurationFiles and passed to
   * ZooKeeperBootstrapConfig; MAX_SESSION_TIMEOUT and TICK_TIME also feed getMaxSessionTimeout.
   */
  private static final String ZK_SNAP_COUNT = "zookeeper.config.snapCount";
  private static final String TICK_TIME = "zookeeper.config.tickTimeMilliseconds";
  private static final String INIT_LIMIT = "zookeeper.config.initLimit";
  private static final String SYNC_LIMIT = "zookeeper.config.syncLimit";
  private static final String FORCE_SYNC = "zookeeper.config.forceSync";
  private static final String PRE_ALLOC_SIZE = "zookeeper.config.preAllocSizeKB";
  private static final String FOUR_LETTER_WORD_WHITELIST = "zookeeper.config.4lw.commands.whitelist";
  private static final String SNAPSHOT_TRUST_EMPTY = "zookeeper.config.snapshot.trust.empty";
  private static final String QUORUM_LISTEN_ON_ALL_IPS = "zookeeper.config.quorumListenOnAllIPs";
  private static final String MAX_SESSION_TIMEOUT = "zookeeper.config.maxSessionTimeout";
  private static final String FSYNC_WARNING_THRESHOLD = "zookeeper.fsync.warningthresholdms";
  private static final String DATA_LOG_DIR = "zookeeper.config.dataLogDir";
  private static final String SSL_QUORUM = "zookeeper.config.sslQuorum";
  
  /**
   * Milliseconds; one of the floors applied by getMaxSessionTimeout, so the computed session
   * timeout is never below 300000.
   */
  private static final int POSTGRES_TIMEOUT = 5 * 60 * 1000; // 5 minutes
  /**
   * Milliseconds; also a floor in getMaxSessionTimeout, but always outweighed by POSTGRES_TIMEOUT
   * there.
   */
  private static final int LEADER_TIMEOUT = 15 * 1000; // 15 seconds

  /**
   * Assigned only by start, so it stays null until start has parsed the config successfully.
   */
  private IZookeeperWrapper m_zookeeper;
  private ServiceEnvironment m_serviceEnvironment;
  /**
   * Assigned only in main, before execute runs; the Commands methods log through it and expect
   * main to have set it.
   */
  private static Logger s_logger;
  
  // If one of these properties changes during a configure, zookeeper will be restarted so its configuration files
  // are re-written with the appropriate values.
  private static final Set<String> PROPERTIES_REQUIRING_RESTART = ImmutableSet.of(
      "features.ZkMTLS",
      "zookeeper.server.require_secure_client_connections",
      "zookeeper.config.portUnification",
      "service.jmx_enabled",
      "jmx.ssl.enabled",
      "jmx.security.enabled",
      "jmx.user.password",
      "jmx.ssl.keystore.password",
      "jmx.ssl.key.passphrase",
      "jmx.ssl.cert.bytes",
      "jmx.ssl.key.file_bytes",
      "jmx.user.access",
      "jmx.ssl.require_client_auth"
      );

  static {
    // Set in a static initializer so the system property is in place before any code of this class
    // runs.
    System.setProperty("jna.nosys", "true");
  }

  /**
   * Stores the environment that start, execute and the inner Commands all read their paths and
   * instance data from.
   */
  public Zookeeper(ServiceEnvironment serviceEnvironment)
  {
    m_serviceEnvironment = serviceEnvironment;
  }

  @Instrumented("controlplane.appzookeeper.start")
  public void start()
  {
    String configPath = getZooKeeperConfigFilePath();
    try
    {
      QuorumPeerConfig quorumPeerConfig = new QuorumPeerConfig();
      // A missing or malformed file throws here and reaches the catch below, so no wrapper or
      // thread is created.
      quorumPeerConfig.parse(configPath);
      // More than one server entry selects the multi-node wrapper; zero or one selects the
      // single-node wrapper, which also receives the config path.
      if (quorumPeerConfig.getServers().size() > 1)
      {
        m_zookeeper = new MultiNodeZookeeperWrapper(quorumPeerConfig);
      }
      else
      {
        m_zookeeper = new SingleNodeZookeeperWrapper(quorumPeerConfig, configPath);
      }

      // Run the server on its own thread
      new Thread(m_zookeeper).start();
    }
    catch (Exception e)
    {
      // Any parse or construction failure surfaces as an unchecked exception, so start keeps a
      // signature without checked exceptions.
      throw new RuntimeException(e);
    }
  }

  @Instrumented("controlplane.appzookeeper.stop")
  public void stop()
  {
    m_zookeeper.shutdown();
  }
  
  /**
   * The switch is built from a fresh Commands instance, labelled with the instance name and
   * manifest description, and whatever message the chosen command returns is printed to standard
   * output.
   */
  public void execute(String... args) throws ArgumentValidationException
  {
    SwitchCommand mainSwitch = SwitchCommand.fromCommandObject(
        m_serviceEnvironment.getInstanceName(),
        m_serviceEnvironment.getManifest().getDescription(), new Commands(this));

    String message = mainSwitch.execute(args);
    System.out.println(message);
  }
  
  /*
   * Entry point 
   */
  public static void main(String[] args)
  {
    try
    {
      ServiceEnvironment tabServiceEnvironment = ServiceEnvironmentHelper.newInstanceWithUniqueDisplayName(StartupHelpers.inferTabServiceEnvironment());
      ServiceEnvironment customizedEnvironment = TabServiceEnvironment.newEnvironment(tabServiceEnvironment);
      // Any argument list whose first word is not "run" (case-insensitive) is a control command. An
      // empty list counts as running the service.
      boolean isControlAppLike = (args.length > 0) && !args[0].equalsIgnoreCase("run");
      // Only control-style invocations get the control-app log4j2 setup, and it happens before the
      // logger is obtained below.
      if (isControlAppLike)
      {
        StartupHelpers.setLog4j2ConfigurationForControlApp(customizedEnvironment);
      }
      s_logger = LoggerFactory.getLogger(Zookeeper.class); // init logging first

      s_logger.info("Executing command with args [{}]", Arrays.toString(args));
      s_logger.info("Service directory is {}", customizedEnvironment.getServiceDir());
      // Any exception thrown while executing the command goes to the startup handler instead of
      // propagating.
      new Zookeeper(customizedEnvironment).execute(args);
    }
    catch (Exception e)
    {
      StartupHelpers.handleStartupException(s_logger, e);
    }
    s_logger.info("Calling System.exit");
    // Reached after a normal return and after the handler returns, so the process ends once the
    // command has finished either way.
    System.exit(0);
  }
  
  private String getZooKeeperConfigFilePath()
  {
    // Same directory that ZookeeperConfigWriter receives as its config directory during configure.
    return (m_serviceEnvironment.getConfigDir().resolve("zoo.cfg").toString());
  }

  /**
   * Extends Runnable so start can hand the wrapper straight to a Thread, while shutdown gives stop
   * one call for either topology.
   */
  interface IZookeeperWrapper extends Runnable
  {
    void shutdown();
  }

  /**
   * Inner class, so its commands read the outer m_serviceEnvironment and the static logger
   * directly.
   */
  protected class Commands extends BaseTableauServiceCommands
  {
    private TabServiceEnvironment m_tabServiceEnvironment;
    private final Supplier<AppConfigurationBuilder> m_appConfigurationBuilder;
    /**
     * Built on the first get and cached after that; the lambda reads m_tabServiceEnvironment only
     * when get is called, after the constructor has assigned it. An IOException is rethrown
     * unchecked.
     */
    private final Supplier<IConfigurationSettings> m_bootstrapConfig = Suppliers.memoize(() -> {
      try 
      {
        return new BootstrapConfigurationBuilder(m_tabServiceEnvironment).build();
      } catch (IOException e)
      {
        throw new RuntimeException(e);
      }
    });


    public Commands(IServiceImplementation serviceImplementation)
    {
      super(Zookeeper.this.m_serviceEnvironment, serviceImplementation);
      m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
      // Memoized so the builder is created only if port selection actually asks for it.
      m_appConfigurationBuilder = Suppliers.memoize(() -> new AppConfigurationBuilder(m_serviceEnvironment));
    }

    /**
     * Writes the ZooKeeper config files first, then the trust store, JMX keystore and access
     * files, the log4j2 files, the server keystores when mTLS is on, and finally the service's run
     * configuration, which takes the log4j2 deployer.
     */
    private void generateZookeeperSpecificConfigurationFiles(IConfigurationSettings config) throws Exception {
      int ensembleId = m_serviceEnvironment.getInstanceId();
      // Host names come back lowercased, which the localhost check and the lowercased local
      // address below depend on for matching.
      List<String> zkHostsAsList = ZookeeperConnectionInfoResolver.resolveHostsToLowerCase(config, ensembleId);

      s_logger.debug("Deploying zookeeper to hosts: "+ zkHostsAsList);

      String myHostname;
      // A single localhost entry anywhere in the list is treated as all instances sharing this
      // machine.
      if(zkHostsAsList.indexOf("localhost") >= 0) // zk is currently configured to run all instances on one server
      {
        myHostname = "localhost";
      }
      else // zk is configured to run on multiple servers
      {
        NetworkAddressProvider networkAddressProvider = new NetworkAddressProvider();
        // Lowercased so it compares equal to the lowercased entries in zkHostsAsList.
        myHostname = networkAddressProvider.getLocalMachineAddress().toLowerCase();
      }
      
      Map<String, ZooKeeperBootstrapConfig.PortInfo> hostToPorts = ZookeeperConnectionInfoResolver.resolvePorts(config, zkHostsAsList, ensembleId);
      // For example, a configured maximum of 40000 with a tick of 2000 yields 300000, because the
      // fixed floor is the largest of the candidates.
      int sessionTimeout = getMaxSessionTimeout(config.getInteger(MAX_SESSION_TIMEOUT), config.getInteger(TICK_TIME));
      ZooKeeperBootstrapConfig bootstrapConfig = new ZooKeeperBootstrapConfig(zkHostsAsList, hostToPorts, myHostname,
          sessionTimeout, config.getBoolean(FORCE_SYNC), config.getInteger(ZK_SNAP_COUNT),
          config.getInteger(TICK_TIME), config.getInteger(INIT_LIMIT), config.getInteger(SYNC_LIMIT),
          config.getInteger(PRE_ALLOC_SIZE), config.getString(FOUR_LETTER_WORD_WHITELIST),
          config.getBoolean(SNAPSHOT_TRUST_EMPTY), config.getBoolean(QUORUM_LISTEN_ON_ALL_IPS),
          config.getInteger(FSYNC_WARNING_THRESHOLD),
          config.getString(DATA_LOG_DIR), config.getBoolean(SSL_QUORUM),
          config.getBoolean("zookeeper.config.portUnification"), config.getBoolean("zookeeper.config.client.portUnification") );

      ZookeeperConfigWriter configWriter = new ZookeeperConfigWriter(bootstrapConfig,
          m_serviceEnvironment.getConfigDir(),
          m_serviceEnvironment.getDataDir(),
          config);
      configWriter.writeConfigFiles();

      // The secret-bearing settings go only to the deployers that write keystores, trust stores
      // and credentials; the config writer above gets the plain settings.
      IConfigurationSettings configWithSecrets = addRemoteSecrets(config);
      new JavaTrustStoreDeployer(m_serviceEnvironment, m_bootstrapConfig.get(), configWithSecrets).deployJavaTrustStore();

      JmxKeystoreDeployer.deployKeystore(m_serviceEnvironment, configWithSecrets);
      new JmxConfigurationDeployer(m_serviceEnvironment, configWithSecrets, JmxConfigurationDeployer.RunAsUserType.NETWORK_SERVICE).deployAccessAndPasswordFiles();

      Log4j2ConfigurationDeployer log4j2Deployer = ConfigurationFactory.getInstance(m_tabServiceEnvironment).getLog4j2ConfigurationDeployer(config);
      log4j2Deployer.deploySharedControlLog4j2Xml();
      log4j2Deployer.deployTsmLog4j2Xml();

      // Server keystores are written only when the mTLS feature flag is on; client keystores are
      // handled separately in configureImpl.
      if (config.getBoolean("features.ZkMTLS")) {
        s_logger.debug("Writing ZooKeeper server certificates to directory {}", m_serviceEnvironment.getConfigDir());

        ZooKeeperKeystoreAndTruststoreDeployer.deployServer(m_serviceEnvironment, configWithSecrets);
      }

      s_logger.info("Generating zookeeper runjavaservice configuration file");
      ZookeeperConfiguration zookeeperConfiguration = new ZookeeperConfiguration(m_serviceEnvironment, configWithSecrets, ImmutableSet.of(log4j2Deployer));
      zookeeperConfiguration.save();
    }

    @Command(description = "Installs the service environment.")
    public void install(String... args)
    {
      s_logger.info("Installing service, first running configure for appzookeeper");
      try
      {
        IServiceManager serviceManager = getServiceManager();
        boolean isUpgrade = serviceManager.isInstalled();

        // Port selection is forced on, restart is off, and an existing installation counts as an
        // upgrade. A configuration failure ends the process inside configureImpl rather than
        // reaching the catch below.
        IConfigurationSettings config = configureImpl(/* selectPorts */ true, isUpgrade, /* allowRestart */ false);

        String runasUsername = RunAsUserProviderFactory.newInstance(config).getNetworkServiceAccountName(); 
        
        IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
        try
        {
          // Permissions are applied for the network-service account name, and the locked-down file
          // set is secured before the service is registered.
          filePermissions.applyFilePermissions(m_serviceEnvironment, runasUsername);
          filePermissions.secureServiceDirectory(ServiceSecureFiles.getLockedDownFileSet(m_serviceEnvironment.getServiceDir()));
        }
        catch (IOException e)
        {
          final String error = String.format("Failed to apply file permissions on %s", m_serviceEnvironment);
          s_logger.error(error, e);
          throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, e)
              .withServiceEnvironment(m_serviceEnvironment).build();
        }
        // Writes the JMX access and password files again after the permission changes, using the
        // settings returned by configureImpl.
        new JmxConfigurationDeployer(m_serviceEnvironment, config, JmxConfigurationDeployer.RunAsUserType.NETWORK_SERVICE).deployAccessAndPasswordFiles();

        s_logger.debug("installing with account name = {}", runasUsername);

        // Service reliability features are disabled in test environments
        final Boolean isInTestEnvironment = config.getBoolean("disableServiceReliabilityFeaturesForTests");
        // The flag inverts the test override, so a test environment sets the value to false and
        // the service is installed with reliability features off.
        final Boolean productionServiceReliability = !isInTestEnvironment;

        s_logger.debug("Received service reliability override key: {} therefore, setting enableReliability as: {}", isInTestEnvironment.toString(), productionServiceReliability);
        
        // No password is passed for the run-as account.
        serviceManager.install(runasUsername, null /* password */, productionServiceReliability);
      }
      catch (Exception e)
      {
        // The error is recorded for the installer before being rethrown unchecked.
        InstallerReporter.saveErrorMessage(e);
        throw new RuntimeException(e);
      }
    }
    
    /**
     * Unregisters ports, then deletes the data directory when the instance is not production; the
     * base uninstall runs in finally, so it happens even when those steps throw.
     */
    @Override
    @Command(description = "Uninstalls the service environment, and deletes ZooKeeper's data directory")
    public void uninstall(String... args)
    {
      s_logger.info("Uninstalling service appzookeeper");
      try
      {
        IConfigurationSettings configSettings = buildWorkgroupConfig();
        unregisterPorts(configSettings);

        deleteDataDir(configSettings);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
      finally
      {
        super.uninstall(args);
      }
    }

    /*
     * Only deletes the data directory when this ZooKeeper is not part of the production ensemble.
     */
    private void deleteDataDir(IConfigurationSettings configSettings)
    {
      // The production ensemble id comes from the workgroup settings; equality with this
      // instance's id is what protects its data.
      if (ZKMigrationUtil.getProductionEnsembleId(configSettings) != m_tabServiceEnvironment.getInstanceId())
      {
        s_logger.info("Deleting data directory for non-production service appzookeeper");
        Path dataDir = m_serviceEnvironment.getDataDir();
        // A missing directory is skipped, and a deletion failure is only logged, so uninstall
        // continues.
        if (Files.exists(dataDir))
        {
          try
          {
            FileUtils.deleteDirectory(dataDir.toFile());
          }
          catch (IOException e)
          {
            s_logger.error("Failed deleting data directory {} of service appzookeeper", dataDir.toAbsolutePath());
          }
        }
      }
      else
      {
        s_logger.info("Skip deleting data directory of production ensemble service appzookeeper");
      }
    }
    
    private void unregisterPorts(IConfigurationSettings configSettings) throws Exception, IOException
    {
      // try-with-resources closes the helper even when unregistering throws.
      try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment))
      {
        portsHelper.unregisterPorts(configSettings);
      }
    }

    @Command(description = "Configure zookeeper")
    public void configure(String... args)
    {
      // Ports are not selected on a plain configure, and a restart may follow if restart-relevant
      // properties changed.
      configureImpl(/*selectPorts*/ false, /*upgrade*/ false, /*allowRestart */ true);
    }
    
    private IConfigurationSettings configureImpl(boolean selectPorts, boolean upgrade, boolean allowRestart)
    {
      s_logger.info("Running configuration for appzookeeper");
      // Read before anything is regenerated so the later comparison sees the old values.
      IConfigurationSettings previousConfigSettings = getPreviousConfigSettingsOrEmpty(allowRestart);

      try
      {
        // Only PortConfigurationMissingException triggers a retry, and each attempt reruns the
        // whole lambda, rewriting every file. The delay starts at 30 seconds and grows by backoff
        // to at most 300 seconds.
        IConfigurationSettings conf = Failsafe.with(
           new RetryPolicy()
              .retryOn(ImmutableList.of(PortConfigurationMissingException.class))
              .withBackoff(30, 300, TimeUnit.SECONDS))
            .get(() -> {
          IConfigurationSettings configWithSecrets = buildGeneratedConfigWithRemoteSecrets();
          if (configWithSecrets.getBoolean("features.ZkMTLS")) {
            s_logger.debug("Writing ZooKeeper client certificates to directory {}", m_serviceEnvironment.getConfigDir());

            ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, configWithSecrets);
          }

          // Ports are written before the workgroup config is built, so the workgroup config built
          // next can use them.
          writePortsFile(selectPorts, upgrade, previousConfigSettings);

          IConfigurationSettings config = buildAndWriteWorkgroupConfig();

          if (NewRelicConfigurationDeployer.isNewRelicEnabled(config, m_serviceEnvironment))
          {
            buildAndWriteNewRelicConfig(config);
          }

          generateZookeeperSpecificConfigurationFiles(config);

          return config;
        });
        // A null result is treated as failure to obtain ports and ends the process with the
        // generic failure code.
        if (conf == null) {
          s_logger.error("Timed out waiting for zookeeper ports.");
          System.exit(ServiceEnvironmentConfigurationResult.FAILED.getErrorCode());
        }
        // Remote secrets are added to the new config before comparing, so secret-valued keys in
        // the restart list are compared with their real values.
        if (allowRestart && didPropertiesRequiringRestartChange(previousConfigSettings, addRemoteSecrets(conf))) {
          restartAndWaitForDisable();
        }
        s_logger.info("The configuration for appzookeeper has been updated");
        return conf;
      }
      catch (ConfigurationException e)
      {
        // Configuration errors exit with their own code; any other exception below, including a
        // failed retry, exits with the generic failure code.
        s_logger.error("Exception while configuring process.", e);
        System.exit(e.getErrorCode().getErrorCode());
      }
      catch (Exception e)
      {
        s_logger.error("Exception while configuring process.", e);
        System.exit(ServiceEnvironmentConfigurationResult.FAILED.getErrorCode());
      }
      // The compiler cannot see that System.exit does not return, so this throw lets the method
      // compile without a return value here.
      throw new IllegalStateException("This statement should be unreachable due to System.exit above");
    }

    /**
     * Compares each listed key as a string with null-safe equality, so a key absent from both
     * configs counts as unchanged. For example, service.jmx_enabled changing from false to true
     * returns true.
     */
    private boolean didPropertiesRequiringRestartChange(
        IConfigurationSettings oldConfig,
        IConfigurationSettings newConfig)
    {
      // An empty old config, which is what install produces because it disallows restart, never
      // triggers a restart.
      if (oldConfig == null || oldConfig.isEmpty())
      {
        s_logger.warn("Old config was empty/null. Skipping restart behavior.");
        return false;
      }

      Set<String> updatedProperties = new HashSet<>();
      // Adding keys only if the featureFlag is enabled to account for the case when features.ZkMTLS has changed from disabled -> enabled.
      Set<String> updatedPropertiesRequiringRestart = addZkMTLSKeysIfFeatureFlagEnabled(PROPERTIES_REQUIRING_RESTART, newConfig);
      for (String propertyRequiringRestart : updatedPropertiesRequiringRestart)
      {
        String oldValue = oldConfig.getString(propertyRequiringRestart);
        String newValue = newConfig.getString(propertyRequiringRestart);
        if (!Objects.equal(oldValue, newValue))
        {
          updatedProperties.add(propertyRequiringRestart);
        }
      }
      if (!updatedProperties.isEmpty())
      {
        s_logger.info("Detected a change in the following properties requiring a restart of Zookeeper: {}.", updatedProperties);
        return true;
      }
      return false;
    }

    /**
     * Copies the immutable set before adding. The flag is read from the new config, so turning
     * mTLS off drops these keys, but features.ZkMTLS itself is still compared.
     */
    private Set<String> addZkMTLSKeysIfFeatureFlagEnabled(Set<String> keys, IConfigurationSettings config) {
      Set<String> result = new HashSet<>(keys);
      // ZkMTLS certificate, key and password settings also require a restart when the feature flag is on.
      if (config.getBoolean("features.ZkMTLS")) {
        result.add("previous.zookeeper.server.certificate");
        result.add("previous.zookeeper.server.key");
        result.add("previous.zookeeper.server.password");
        result.add("previous.zookeeper.client.certificate");
        result.add("previous.zookeeper.client.key");
        result.add("previous.zookeeper.client.password");
        result.add("pending.zookeeper.server.certificate");
        result.add("pending.zookeeper.server.key");
        result.add("pending.zookeeper.server.password");
        result.add("pending.zookeeper.client.certificate");
        result.add("pending.zookeeper.client.key");
        result.add("pending.zookeeper.client.password");
        result.add("zookeeper.client.keystore.password");
        result.add("zookeeper.server.keystore.password");
        result.add("zookeeper.truststore.password");
      }
      return result;
    }

    /**
     * Returns empty settings when restart is not allowed, and also when the old workgroup.yml
     * cannot be read, which disables the restart check downstream.
     */
    private IConfigurationSettings getPreviousConfigSettingsOrEmpty(boolean allowRestart) {
      IConfigurationSettings previousConfigSettings = ConfigurationSettingsImpl.newConfigurationSettings();
      if (allowRestart) {
        // Let it be an empty config if we couldn't read the previous one.
        try {
          previousConfigSettings = readWorkgroupYml();
        } catch (Exception e) {
          s_logger.warn("Unable to read an existing workgroup.yml - 'properties requiring restart' behavior will not apply.");
        }
      }
      return previousConfigSettings;
    }

    private void writePortsFile(
        boolean selectPorts,
        boolean upgrade,
        IConfigurationSettings previousConfigSettings) throws Exception
    {
      IConfigurationSettings config = buildWorkgroupConfig();

      // Because && binds tighter than ||, a plain configure on an online deployment still writes
      // the ports file; only port selection is skipped there, or everything when the initial
      // marker exists.
      if (isInitialZookeeper(config) || selectPorts && isOnline(config))
      {
        return;
      }

      try (ZookeeperControlAppPortsHelper portsHelper = new ZookeeperControlAppPortsHelper(m_tabServiceEnvironment, previousConfigSettings))
      {
        s_logger.info("Writing ports.yml for appzookeeper");
        if (selectPorts)
        {
          // On upgrade each selector forces port reuse; the memoized bootstrap config and app
          // builder are created here on first use.
          portsHelper.selectPorts(getRequiredPorts(upgrade, config), config, m_bootstrapConfig.get(), m_appConfigurationBuilder.get());
        }
        portsHelper.writePortsFile(config, m_bootstrapConfig.get());
      }
      catch (TimeoutException e)
      {
        // A timeout is only logged, so the method returns without the ports file having been
        // written.
        s_logger.warn("Port selection timed out.");
      }
    }

    private boolean isInitialZookeeper(IConfigurationSettings config) throws Exception {
      String portFilePathString = m_bootstrapConfig.get().getString("config.ports.file");
      Path portsFilePath = Paths.get(portFilePathString);
      // The marker file is looked up in the same directory as the configured ports file.
      Path initialZkMarker = portsFilePath.getParent().resolve("initialzk.yml");

      if (initialZkMarker.toFile().exists()) {
        s_logger.info("Skipping write ports for initial zookeeper installation.");
        return true;
      }

      return false;
    }

    private boolean isOnline(IConfigurationSettings config)
    {
      // SaaS and public deployments count as online
      return config.getBoolean("saas.enabled") || config.getBoolean("public.enabled");
    }

    /**
     * Four fixed, non-remappable ports (client, peer, leader, secure_client) plus the JMX
     * selectors, all sharing the same reuse flag.
     */
    private List<PortSelector> getRequiredPorts(boolean forcePortReuse, IConfigurationSettings configSettings)
    {
      ImmutableList.Builder<PortSelector> listBuilder = ImmutableList.builder();
      listBuilder.add(
          PortSelector.builder("client")
            .setIsRemappable(false)
            .setForcePortReuse(forcePortReuse)
            .build(),
          PortSelector.builder("peer")
            .setIsRemappable(false)
            .setForcePortReuse(forcePortReuse)
            .build(),
          PortSelector.builder("leader")
            .setIsRemappable(false)
            .setForcePortReuse(forcePortReuse)
            .build(),
          PortSelector.builder("secure_client")
            .setIsRemappable(false)
            .setForcePortReuse(forcePortReuse)
            .build()
          );
      
      listBuilder.addAll(PortUtils.getJmxPortSelectors(configSettings, forcePortReuse));
      
      return listBuilder.build();
    }

    /**
     * Supplies the ZooKeeper-specific log collection for this service environment.
     */
    protected ServiceInstanceZipLogBuilder getZipLogBuilder()
    {
      return new ZookeeperZipLogBuilder(m_serviceEnvironment);
    }
  }
  
  /**
   * Returns the largest of the configured maximum, twenty ticks, 300000 and 15000. With a tick of
   * 2000 and a configured 40000 the result is 300000; with a tick of 20000, twenty ticks give
   * 400000, which wins.
   */
  private static int getMaxSessionTimeout(int maxSessionTimeout, int tickValue)
  {
    int defaultMinSessionTimeout = 20 * tickValue;
    return Math.max(maxSessionTimeout,
        Math.max(defaultMinSessionTimeout,
        Math.max(POSTGRES_TIMEOUT,
            LEADER_TIMEOUT)));
  }
}
