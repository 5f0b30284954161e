/*
 * Runs the search server as a control-service app, built by the factory handed to
 * executeCommandWithApp in main. During configuration, generateExtendedConfigurationFiles reads
 * the registration file, deploys the search-server config and adopts the deployer's settings. It
 * then writes the run script, runs the Solr steps (cloud bootstrap, keystore, monitoring config,
 * index upgrade) with remote secrets resolved, and last writes the JMX files. The registration
 * helper publishes "jmx" and "stop" ports to match getRequiredPorts. The command hooks make enable
 * wait on a ZooKeeper health check and make stop go through the Solr script on the registered
 * primary port, while static helpers build ZooKeeper clients and decide whether Solr runs in cloud
 * mode.
 */
package com.elverel.searchserver;

import com.google.common.collect.ImmutableList;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.helpers.JmxConfigurationDeployer;
import com.elverel.service.helpers.NewRelicConfigurationDeployer;
import com.elverel.service.helpers.SearchServerKeyStoreDeployer;
import com.elverel.service.status.SearchServerStatusMonitor;
import com.elverel.solr.zookeeperauth.SecureSolrZkClient;
import com.elverel.tabadmin.certmanager.ZooKeeperSecurityService;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.io.FileUtils;
import org.apache.solr.common.cloud.SolrZkClient;

/**
 * Search Server Service Main / Control Service App impl
 */
public final class SearchServerApp extends ControlServiceApp {

  /**
   * Setting keys read by createSolrZkClient, both in milliseconds; the connection timeout feeds
   * the connect timeout and the session timeout feeds the client timeout.
   */
  static final String CONNECTION_TIMEOUT_PROPERTY = "searchserver.connection_timeout_milliseconds";
  static final String ZK_SESSION_TIMEOUT_PROPERTY = "searchserver.zookeeper_session_timeout_milliseconds";
  /**
   * A value above 1 makes isSolrCloud return true without contacting ZooKeeper.
   */
  static final String NUM_PROCS_PROPERTY = "searchserver.number_of_processes";
  /**
   * Upper bound in milliseconds on how long the enable health check keeps retrying.
   */
  private static final String ZK_HEALTHCHECK_TIMEOUT_PROPERTY =
      "searchserver.startup.zookeeper_healthcheck_timeout_ms";

  /**
   * Built once per app from the environment and used only by the stop command hook.
   */
  private final SolrCLI m_solrCLI;

  private SearchServerApp(ServiceEnvironment environment) {
    this(environment, true);
  }

  /**
   * The one-argument constructor passes true for exitOnConfigurationCompleted to the base class.
   */
  private SearchServerApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
    super(environment, exitOnConfigurationCompleted);
    this.m_solrCLI = new SolrCLI(environment);
  }

  public static void main(String[] args) {
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new SearchServerApp(environment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    return false;
  }

  @Override
  protected boolean shouldWriteSearchServerTrustStore() {
    return true;
  }

  @Override
  protected void generateExtendedConfigurationFiles(final boolean isInstall) throws Exception {
    ServiceRegistrationInfo reg = createRegistrationHelper().readRegistrationFile(m_configSettings);
    SearchServerConfigurationDeployer searchServerConfigDeployer =
        new SearchServerConfigurationDeployer(m_tabServiceEnvironment, reg);
    searchServerConfigDeployer.deploy(isInstall);
    // The steps after this line see the deployer's settings, so they must stay below the deploy
    // call.
    m_configSettings = searchServerConfigDeployer.getAppConfig();
    new SearchServerConfiguration(m_serviceEnvironment).saveRunCommandScript();
    // The Solr steps receive a settings view with remote secrets filled in; the JMX step below
    // uses m_configSettings instead.
    RemoteConfigSecretsHelper.doWithRemoteConfigSecrets(
        m_configSettings,
        this::generateSolrConfigFilesWithRemoteSecrets);
    new JmxConfigurationDeployer(m_tabServiceEnvironment, m_configSettings,
        JmxConfigurationDeployer.RunAsUserType.TABSVC_USER).deployAccessAndPasswordFiles();
  }

  /**
   * The first three steps each run only when their own condition holds, while the index upgrade
   * always runs. Cloud bootstrap comes first so ZooKeeper is prepared before the later steps.
   */
  private void generateSolrConfigFilesWithRemoteSecrets(
      IConfigurationSettings configWithRemoteSecrets)
      throws Exception {
    if (isSolrCloud(configWithRemoteSecrets)) {
      new SolrCloudBootstrapper(configWithRemoteSecrets, m_tabServiceEnvironment).bootstrap();
    }

    if (isHttps(configWithRemoteSecrets)) {
      new SearchServerKeyStoreDeployer(m_serviceEnvironment, configWithRemoteSecrets)
          .deployKeyStore();
    }

    if (NewRelicConfigurationDeployer.isNewRelicEnabled(configWithRemoteSecrets,
        m_tabServiceEnvironment)) {
      this.executingCommandClassHook().buildAndWriteNewRelicConfig(configWithRemoteSecrets);
    }

    new SolrIndexUpgrader(configWithRemoteSecrets, m_tabServiceEnvironment).upgradeIndexes();
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // The extra "jmx" and "stop" ports match those that the registration helper below publishes;
    // the common selectors hold "jmx" already when JMX is enabled.
    List<PortSelector> common = getCommonPortSelectors();
    ImmutableList.Builder<PortSelector> ports = new ImmutableList.Builder<PortSelector>().addAll(common);
    // The check keeps "jmx" from being listed twice. For example, common selectors {http, jmx}
    // give http, jmx, stop, and common selectors {http} give http, jmx, stop as well.
    if (common.stream().noneMatch(selector -> "jmx".equals(selector.getPortType()))) {
      ports.add(PortSelector.builder("jmx").build());
    }
    return ports.add(PortSelector.builder("stop").build()).build();
  }

  @Override
  protected ControlAppRegistrationHelper createRegistrationHelper() {
    return new ControlAppRegistrationHelper(m_tabServiceEnvironment) {
      @Override
      protected ServiceRegistrationInfo createServiceRegistrationInfo(
          IConfigurationSettings workgroupConfig) {
        ServiceRegistrationInfo.Builder builder = new ServiceRegistrationInfo.Builder();
        // The base registration info is copied first, then the jmx and stop ports are added on
        // top.
        builder.copyOf(super.createServiceRegistrationInfo(workgroupConfig));

        String service = m_tabServiceEnvironment.getBaseName();
        // worker_id must parse as an integer, otherwise parseInt throws NumberFormatException; for
        // example, "2" gives node id "worker2".
        int workerId = Integer.parseInt(workgroupConfig.getString("worker_id"));
        String nodeId = "worker" + workerId;

        PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(workgroupConfig);
        builder.port("jmx", portExtractor.getPortForServiceInstance(service, nodeId, "jmx"));
        builder.port("stop", portExtractor.getPortForServiceInstance(service, nodeId, "stop"));
        return builder.build();
      }
    };
  }

  /**
   * Checks run cheapest first: forcecloud, then a process count above 1, and only then a live
   * ZooKeeper lookup. For example, number_of_processes 2 returns true without connecting.
   */
  static boolean isSolrCloud(IConfigurationSettings settings) throws Exception {
    final boolean isForceCloud = settings.getBoolean("searchserver.forcecloud");
    if (isForceCloud) {
      return true;
    }

    final boolean shouldSupportMultiprocess =
        settings.getInteger(SearchServerApp.NUM_PROCS_PROPERTY) > 1;

    return shouldSupportMultiprocess || solrChrootExists(settings);
  }

  static boolean solrChrootExists(IConfigurationSettings settings)
      throws Exception {
    // The client connects to the bare host list, without the chroot, so the chroot node itself can
    // be looked up; try-with-resources closes it and exceptions propagate.
    String zkRoot = settings.getString("coordinationservice.hosts");

    try (SolrZkClient solrZkClient = SearchServerApp.createSolrZkClient(zkRoot,
        settings)) {
      return solrZkClient.exists(settings.getString("searchserver.zookeeper.chroot"), true);
    }
  }

  static SolrZkClient createSolrZkClient(String connString,
      IConfigurationSettings settings) {

    Boolean aclsOn = settings.getBoolean("features.SolrZkACL");
    Integer connectionTimeout = settings.getInteger(CONNECTION_TIMEOUT_PROPERTY);
    Integer sessionTimeout = settings.getInteger(ZK_SESSION_TIMEOUT_PROPERTY);

    // configure TLS connection properties
    ZooKeeperSecurityService.setZooKeeperTLSSystemProperties(
        new IConfigurationSettingsAdapter(settings));

    // the builder exposes the timeouts and, when ACLs are enabled, the digest credentials
    SecureSolrZkClient.Builder builder =
        new SecureSolrZkClient.Builder()
            .withZkServerAddress(connString)
            .withClientTimeout(sessionTimeout)
            .withClientConnectTimeout(connectionTimeout);
    if (aclsOn) {
      // The username is passed with the previous, current and pending passwords.
      builder.withDigestCredentials(
          settings.getString("searchserver.zookeeper.username"),
          settings.getString("previous.searchserver.zookeeper.password"),
          settings.getString("searchserver.zookeeper.password"),
          settings.getString("pending.searchserver.zookeeper.password")
      );
    }
    return builder.build();
  }


  static String getSolrZookeeper(IConfigurationSettings settings, boolean useMTLS) {
    // The chroot is appended straight to the host list, for example "h1:2181,h2:2181" plus "/solr"
    // gives "h1:2181,h2:2181/solr".
    return settings.getString("coordinationservice.hosts")
        + settings.getString("searchserver.zookeeper.chroot");
  }

  @Override
  public Commands executingCommandClassHook() {
    return new Commands(this) {

      @Override
      @Command(description = "Uninstalls the service environment.")
      public void uninstall(String... args) {
        super.uninstall(args);
        // The data directory is removed after the base uninstall, and deleteQuietly ignores any
        // failure to delete.
        FileUtils.deleteQuietly(m_tabServiceEnvironment.getDataDir().toFile());
      }

      @Override
      @Command(description = "Starts the service app")
      public void enable(String... args) {
        // The health check runs before super.enable, so any failure, wrapped here, stops the
        // service from being started.
        try {
          IConfigurationSettings config = getGeneratedConfigEfficient();
          RemoteConfigSecretsHelper.doWithRemoteConfigSecrets(
              config,
              this::checkZooKeeperHealth);
        } catch (Exception e) {
          throw new RuntimeException(
              "Encountered an error performing zookeeper health check. Refusing to start SOLR", e);
        }
        super.enable(args);
      }

      private void checkZooKeeperHealth(IConfigurationSettings config) {
        int zkHealthCheckTimeout =
            config.getInteger(SearchServerApp.ZK_HEALTHCHECK_TIMEOUT_PROPERTY);

        // Retries only on exceptions, once a second, until the timeout elapses; a false result
        // from solrChrootExists counts as success and ends the loop. For example, a 30000 ms
        // timeout allows roughly one attempt per second for up to 30 seconds.
        Failsafe.with(
            new RetryPolicy()
                .retryOn(Exception.class)
                .withMaxDuration(zkHealthCheckTimeout, TimeUnit.MILLISECONDS)
                .withDelay(1000, TimeUnit.MILLISECONDS))
            .onRetry((result, failure, context) ->
                s_logger.info(
                    "Waiting for zookeeper to be responsive: {} ms remaining.",
                    zkHealthCheckTimeout - context.getElapsedTime().toMillis(),
                    failure))
            .onRetriesExceeded(exception -> {
              // This exception propagates to enable, where it is wrapped and stops startup.
              throw new RuntimeException("Failed zookeeper health check. Refusing to start SOLR.");
            })
            .onSuccess(ignored -> s_logger.info("Zookeeper health check succeeded. Starting SOLR."))
            .get(() -> solrChrootExists(config));
      }

      @Command(description = "Stops the service process")
      public void stop(String... ignored) {
        // The registration is read from the bootstrap config; without it no port is known, so stop
        // only logs.
        ServiceRegistrationInfo reg =
            SearchServerApp.this.createRegistrationHelper()
                .readRegistrationFile(m_bootstrapConfig.get());
        if (reg == null) {
          s_logger.info("unable to stop because searchserver is not registered yet");
        } else {
          try {
            // Runs "solr stop -p <primary port>" and logs the script's output; errors are logged
            // rather than thrown.
            s_logger.info(
                SearchServerApp.this.m_solrCLI.run(ImmutableList.of("stop", "-p",
                    Integer.toString(reg.getPort(StandardPort.PRIMARY)))));
          } catch (Exception e) {
            s_logger.info("failed to stop", e);
          }
        }
      }
    };
  }

  @Override
  protected boolean doesSupportConfigureWhileRunning() {
    return false;
  }

  /**
   * The result decides whether generateSolrConfigFilesWithRemoteSecrets deploys a keystore.
   */
  private boolean isHttps(IConfigurationSettings workgroupConfig) {
    return SearchServerStatusMonitor.isHttps(true,
        workgroupConfig.getBoolean("features.SolrSSL"));
  }
}
