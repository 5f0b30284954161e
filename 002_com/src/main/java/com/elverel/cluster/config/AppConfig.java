/*
 * Spring wiring for the cluster controller process. It builds one AppImpl, and most beans are
 * constructed from it. It builds a discovery client and a registry client that each combine a
 * default registry with a file store registry. It builds status processors wrapped in worker IP
 * whitelists, and monitor pollers for gateway, hyper, filestore and ZooKeeper. The controller bean
 * collects the pollers and other components into a set of leader runnables, adding the postgres
 * pieces only outside standalone and external database modes. Because the class is a full
 * @Configuration, calls between its @Bean methods return the container's singleton, so repeated
 * calls such as appImpl() or serviceDiscoveryClient() share one instance.
 */
package com.elverel.cluster.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.controller.Controller;
import com.elverel.cluster.controller.ControllerListener;
import com.elverel.cluster.controller.ILeaderRunnable;
import com.elverel.cluster.controller.LeaderManager;
import com.elverel.cluster.controller.status.ControllerStatusProcessor;
import com.elverel.cluster.crashupload.CrashUploader;
import com.elverel.cluster.filestore.status.FileStoreMonitorFactory;
import com.elverel.cluster.filestore.status.FileStoreStatusProcessor;
import com.elverel.cluster.http.GatewayMonitorFactory;
import com.elverel.cluster.hyper.HyperMonitorFactory;
import com.elverel.cluster.notification.INotificationSink;
import com.elverel.cluster.notification.IPollableService;
import com.elverel.cluster.notification.MonitorPoller;
import com.elverel.cluster.notification.NotificationController;
import com.elverel.cluster.notification.PollRunner;
import com.elverel.cluster.postgres.ConnectionsFile;
import com.elverel.cluster.postgres.IPostgresConfiguration;
import com.elverel.cluster.postgres.IPostgresManager;
import com.elverel.cluster.postgres.IPostgresRunner;
import com.elverel.cluster.postgres.IPostgresStateChangeListener;
import com.elverel.cluster.postgres.PostgresController;
import com.elverel.cluster.postgres.PostgresManager;
import com.elverel.cluster.postgres.PostgresStateChangeListener;
import com.elverel.cluster.postgres.selection.PostgresSelector;
import com.elverel.cluster.postgres.status.PostgresStatusProcessor;
import com.elverel.cluster.postgres.util.IPostgresHosts;
import com.elverel.cluster.storage.DiskIOMonitor;
import com.elverel.cluster.storage.StorageController;
import com.elverel.cluster.storage.StorageServiceProcessor;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.cluster.zookeeper.QuorumTrackingSink;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.core.AppImpl;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.configuration.TimeZoneService;
import com.elverel.core.configuration.WorkerIdentityService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.discovery.ServiceRegistryClient;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.auth.DigestAuthProvider;
import com.elverel.tabadmin.agent.zookeeper.auth.IZkAuthProvider;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNodeReader;
import com.elverel.tabadmin.topology.IClusterNodeReader;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.PortConfigurationFileStoreServiceRegistry;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.common.ZkFolderPath;
import com.elverel.tdfs.common.thriftauth.ClientIPWhitelistProcessor;
import com.elverel.tdfs.common.thriftauth.WorkerIPAddresses;
import com.elverel.tdfs.filestore.settings.IFileStoreSettings;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.thrift.TProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Spring configuration for the ClusterController.
 */
@Configuration
@EnableScheduling
@ComponentScan("com.elverel.cluster")
@PropertySource("${config.properties}")
public class AppConfig {

  /**
   * Used only by defaultServiceRegistry, to record which registry implementation was chosen.
   */
  private static final Logger S_LOGGER = LoggerFactory.getLogger(AppConfig.class);

  // When set, a CrashUploader bean is created.
  static final String SERVER_CRASH_UPLOAD_ENABLED_FLAG = "servercrashupload.enabled";

  /**
   * If true, services are looked up through a PassthroughServiceRegistry backed by the service registry info file.
   * If false, they are looked up through a PortConfigurationServiceRegistry built from the configuration properties.
   */
  static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG = "features.HotTopologyServiceRegistry";



  /**
   * Injected by bean name rather than by type; zkPollRunner hands the same collection both to the
   * PollRunner and to the QuorumTrackingSink that wraps m_sink.
   */
  @Resource(name = "zkMonitors")
  private Collection<IPollableService> m_zkMonitors;

  @Autowired
  private INotificationSink m_sink;

  @Autowired
  private ILocStrings m_strings;

  @Autowired
  private PostgresStatusProcessor m_postgresStatusProcessor;

  @Autowired
  private ControllerStatusProcessor m_controllerStatusProcessor;

  /**
   * Optional, so it stays null when no StorageServiceProcessor bean exists;
   * storageWhitelistStatusProcessor passes it on unchecked.
   */
  @Autowired(required = false)
  private StorageServiceProcessor m_storageServiceProcessor;

  @Autowired
  private IPostgresRunner m_postgresRunner;

  @Autowired
  private LeaderManager m_leaderManager;

  /**
   * Optional; controller() adds it to the leader runnables only when it is non-null.
   */
  @Autowired(required = false)
  private StorageController m_storageController;

  @Autowired
  private NotificationController m_notificationController;

  @Autowired
  private ZKConnectionBuilder m_zkConnBuilder;

  @Autowired
  private ControllerListener m_controllerListener;

  @Autowired
  private GatewayMonitorFactory m_gatewayMonitorFactory;

  @Autowired
  private HyperMonitorFactory m_hyperMonitorFactory;

  /**
   * Package-private, unlike the other injected fields; it is read only by postgresController.
   */
  @Autowired
  IPostgresHosts m_postgresHosts;

  @Autowired
  private PostgresSelector m_postgresSelector;

  /**
   * Resolves the placeholders of the properties file named by {@link PropertySource} for the Spring beans. The method
   * is static so that the configurer is created before the other beans of this configuration.
   */
  @Bean
  public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
    return new PropertySourcesPlaceholderConfigurer();
  }

  /** Create a MonitorPoller for gateway polling */
  @Bean
  public MonitorPoller gatewayPollRunner() {
    // Each poller gets its own monitor factory and a label, but all of them share the singleton
    // discovery client and AppImpl.
    return new MonitorPoller(appImpl(), m_strings, m_sink, m_gatewayMonitorFactory, serviceDiscoveryClient(), "gateway");
  }

  /** Create a MonitorPoller for hyper polling */
  @Bean
  public MonitorPoller hyperPollRunner() {
    return new MonitorPoller(appImpl(), m_strings, m_sink, m_hyperMonitorFactory, serviceDiscoveryClient(), "hyper");
  }

  /** Create a MonitorPoller for filestore polling */
  @Bean
  public MonitorPoller filestorePollRunner() {
    // Shares the fileStoreMonitorFactory singleton with fileStoreStatusProcessor, so polling and
    // status reporting build file store monitors from one factory.
    return new MonitorPoller(appImpl(), m_strings, m_sink, fileStoreMonitorFactory(), serviceDiscoveryClient(),
        "filestore");
  }

  @Bean
  public FileStoreMonitorFactory fileStoreMonitorFactory() {
    return new FileStoreMonitorFactory(m_strings);
  }

  @Bean
  public FileStoreStatusProcessor fileStoreStatusProcessor() {
    // The registration holder comes from serviceRegistrationHolder, which wraps the singleton
    // registry client that holds both the default and the "filestore" registries.
    return new FileStoreStatusProcessor(appImpl(), serviceDiscoveryClient(),
        serviceRegistrationHolder(serviceRegistryClient()), fileStoreMonitorFactory());
  }

  @Bean
  public PollRunner zkPollRunner() {
    // ZooKeeper monitor notifications go first through the QuorumTrackingSink, which is given the
    // same monitor collection, and then reach the shared sink.
    INotificationSink quorumTrackingSink = new QuorumTrackingSink(m_sink, m_zkMonitors, m_strings);
    return new PollRunner(quorumTrackingSink, appImpl(), m_zkMonitors, m_strings);
  }

  @Bean
  public ClientIPWhitelistProcessor postgresWhitelistStatusProcessor() {
    // Each whitelist processor wraps a status processor together with the shared WorkerIPAddresses
    // set of worker addresses.
    return new ClientIPWhitelistProcessor(m_postgresStatusProcessor, workerIPAddresses());
  }

  @Bean
  public ClientIPWhitelistProcessor fileStoreWhitelistStatusProcessor() {
    return new ClientIPWhitelistProcessor(fileStoreStatusProcessor(), workerIPAddresses());
  }

  @Bean
  public ClientIPWhitelistProcessor controllerWhitelistStatusProcessor() {
    return new ClientIPWhitelistProcessor(m_controllerStatusProcessor, workerIPAddresses());
  }

  @Bean
  @ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
  public ClientIPWhitelistProcessor storageWhitelistStatusProcessor() {
    // Defined only when the features.LowDiskSpace key is configured; the wrapped processor is the
    // optional field and may be null.
    return new ClientIPWhitelistProcessor(m_storageServiceProcessor, workerIPAddresses());
  }

  /**
   * Returns an object set with the IP addresses of each worker.
   */
  @Bean
  public WorkerIPAddresses workerIPAddresses() {
    return new WorkerIPAddresses(serviceDiscoveryClient(), appImpl());
  }


  @Bean
  public Map<String, TProcessor> statusServiceProcessors() {
    // Keys are the service names "postgres", "filestore" and "controller"; the storage whitelist
    // processor is not put in this map.
    final Map<String, TProcessor> statusServiceProcessors = new HashMap<String, TProcessor>();
    statusServiceProcessors.put("postgres", this.postgresWhitelistStatusProcessor());
    statusServiceProcessors.put("filestore", this.fileStoreWhitelistStatusProcessor());
    statusServiceProcessors.put("controller", this.controllerWhitelistStatusProcessor());
    return statusServiceProcessors;
  }

  @Bean
  public IPostgresConfiguration postgresConfiguration() {
    return ConnectionsFile.newWithProcessesRestart(appImpl());
  }

  @Bean
  @ConditionalOnAppConfiguration(key = "external.service.pgsql.enabled", value = "false")
  public IPostgresStateChangeListener postgresStateChangeListener() {
    // Created only when external.service.pgsql.enabled is "false"; postgresController takes this
    // same listener.
    return new PostgresStateChangeListener(m_sink, m_strings, m_zkConnBuilder);
  }


  @Bean
  @ConditionalOnAppConfiguration(key = "external.service.pgsql.enabled", value = "false")
  public PostgresController postgresController() {
    // Same condition as the listener; the postgres host list and selector come from injected
    // fields.
    return new PostgresController(appImpl(), m_zkConnBuilder, m_leaderManager, m_postgresHosts, m_postgresSelector,
        postgresStateChangeListener());
  }

  /**
   * Postgres manager bean, started with run and shut down with close.
   */
  @Bean(initMethod = "run", destroyMethod = "close")
  @ConditionalOnAppConfiguration(key = "external.service.pgsql.enabled", value = "false")
  @Autowired
  public IPostgresManager postgresManager(IAppConfig app, ServiceRegistrationHolder serviceRegistrationHolder) {
    // app and serviceRegistrationHolder are supplied by Spring as method arguments rather than
    // through appImpl() and the holder bean method.
    return PostgresManager.create(app, m_zkConnBuilder, m_postgresRunner, serviceRegistrationHolder, m_sink, m_strings);
  }

  @Bean(initMethod = "start", destroyMethod = "stop")
  public Controller controller() {
    // The builder is given the ZooKeeper connection builder, the shared AppImpl, the leader
    // manager and the registration holder; get() produces the controller that start and stop
    // drive.
    Controller.ControllerBuilder builder =
        new Controller.ControllerBuilder(m_zkConnBuilder, appImpl(), m_leaderManager,
            serviceRegistrationHolder(serviceRegistryClient()));
    Controller controller = builder.get();

    // A HashSet, so a runnable added twice is kept once and no run order is kept.
    final Set<ILeaderRunnable> leaderRunnables = new HashSet<ILeaderRunnable>();

    if (m_storageController != null) {
      leaderRunnables.add(m_storageController);
    }

    leaderRunnables.add(m_notificationController);
    leaderRunnables.add(gatewayPollRunner());
    leaderRunnables.add(hyperPollRunner());
    leaderRunnables.add(filestorePollRunner());
    leaderRunnables.add(zkPollRunner());
    leaderRunnables.add(m_controllerListener);
    controller.setLeaderRunnables(leaderRunnables);

    // The postgres controller and state change listener only run with the internal postgres service outside of
    // standalone mode.
    if (!ConfigUtils.isStandaloneMode(appImpl()) && !ConfigUtils.isExternalDatabaseEnabled(appImpl())) {
      leaderRunnables.add(postgresController());
      leaderRunnables.add(postgresStateChangeListener());
    }
    return controller;
  }

  @Bean(initMethod = "start", destroyMethod = "stop")
  public DiskIOMonitor diskIOMonitor() {
    // Spring calls start after creation and stop on shutdown.
    return new DiskIOMonitor(appImpl());
  }

  @Bean
  public ITimeZoneService timeZoneSupportService(IAppConfig appConfig) {
    return new TimeZoneService(appConfig);
  }

  @Bean
  public IZkAuthProvider zkAuthProvider() throws NoSuchAlgorithmException {

    // The username and password are read from the app config under these two keys; the constructor
    // may throw NoSuchAlgorithmException, which this method declares.
    return new DigestAuthProvider(appImpl(), "clustercontroller.zookeeper.username",
        "clustercontroller.zookeeper.password");
  }

  @Bean
  public AppImpl appImpl() {
    // The one configuration object for the context; every appImpl() call in this class goes
    // through the proxy and gets this instance.
    return new AppImpl();
  }

  @Bean
  @Autowired
  public IWorkerIdentityService workerIdentityService(ServiceRegistrationHolder serviceRegistrationHolder) {
    return new WorkerIdentityService(appImpl(), serviceRegistrationHolder);
  }


  @Bean
  public ServiceEnvironment serviceEnvironment() {
    // Inferred once at startup; nodeInfoProvider and defaultServiceRegistry both read this
    // singleton.
    return StartupHelpers.inferServiceEnvironment();
  }


  @Bean
  public NodeInfoProvider nodeInfoProvider(final ServiceEnvironment serviceEnvironment) {
    return new NodeInfoProvider(serviceEnvironment);
  }


  @Bean
  @Autowired
  public TabadminZNodeLayout tabadminZNodeLayout(IConfiguration configuration, NodeInfoProvider nodeInfoProvider) {
    return new TabadminZNodeLayout(configuration, nodeInfoProvider);
  }


  @Bean
  @Autowired
  public ZooKeeperConnection getZooKeeper(IConfiguration configuration) {
    // Connection details are resolved from the injected IConfiguration before the ZooKeeper
    // connection is built.
    final ZooKeeperConnectionInfoProvider connectionInfoProvider = new ZooKeeperConnectionInfoProvider(configuration);
    return new ZooKeeperConnection(connectionInfoProvider.getConnectionInfo());
  }


  @Bean
  public ObjectMapper getObjectMapper() {
    // One ObjectMapper, shared by serverNodeStore and clusterNodeReader.
    return new ObjectMapper();
  }

  @Bean
  @Autowired
  public ServerNodeStore serverNodeStore(ZooKeeperConnection zooKeeperConnection, TabadminZNodeLayout zNodeLayout,
      ObjectMapper objectMapper) {
    // Node state is stored over the ZooKeeper connection, using the paths laid out by the znode
    // layout.
    return new ServerNodeStore(zooKeeperConnection, zNodeLayout, objectMapper);
  }

  @Bean
  @Autowired
  public IClusterNodeReader clusterNodeReader(ZooKeeperConnection zooKeeperConnection, TabadminZNodeLayout zNodeLayout,
      ServerNodeStore serverNodeStore, ObjectMapper objectMapper) {
    // Constructor order differs from the parameter order: layout, mapper, store, then connection.
    return new ClusterNodeReader(zNodeLayout, objectMapper, serverNodeStore, zooKeeperConnection);
  }

  @Bean
  public CrashUploader crashUploader() {
    AppImpl appImpl = appImpl();
    // When the flag is false, no uploader is built and the bean method returns null.
    if (appImpl.getBool(SERVER_CRASH_UPLOAD_ENABLED_FLAG)) {
      return new CrashUploader(appImpl);
    } else {
      return null;
    }
  }


  @Bean
  public ServiceRegistry defaultServiceRegistry() {
    IAppConfig app = appImpl();
    ServiceRegistry ret;
    // For example, with the flag true the registry is a PassthroughServiceRegistry over the
    // registry info file, keyed by the node id from the environment manifest; with it false, the
    // registry is built from a snapshot of all configuration properties.
    if (app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG)) {
      S_LOGGER.info("Creating PassthroughServiceRegistry");
      ServiceRegistryInfoFile serviceRegistryInfoFile = new ServiceRegistryInfoFile();
      ServiceEnvironment serviceEnvironment = serviceEnvironment();
      String nodeId = serviceEnvironment.getEnvironmentManifest().getNodeId();
      ret = new PassthroughServiceRegistry(serviceRegistryInfoFile, nodeId);
    } else {
      S_LOGGER.info("Creating PortConfigurationServiceRegistry");
      Properties allProperties = app.getAllProperties();
      ret = new PortConfigurationServiceRegistry(allProperties);
    }
    return ret;
  }

  @Bean
  public ServiceRegistry fileStoreServiceRegistry() {
    // One settings object feeds the ZooKeeper connection provider and the folder path, and both
    // feed the HostLocator used by the file store registry.
    final IFileStoreSettings fsSettings = new FileStoreSettings(appImpl());

    final ZkConnectionProvider zkConnectionProvider = new ZkConnectionProvider(fsSettings);
    final HostLocator hostLocator =
        new HostLocator(fsSettings, zkConnectionProvider, new ZkFolderPath(fsSettings));
    final IAppConfig app = appImpl();
    return new PortConfigurationFileStoreServiceRegistry(app, hostLocator);
  }

  @Bean
  public ServiceDiscoveryClient serviceDiscoveryClient() {
    final ServiceDiscoveryClient serviceDiscoveryClient = new ServiceDiscoveryClient();
    // The default registry is registered with a null name and the file store registry under
    // "filestore". serviceRegistryClient repeats the same two registrations, so lookups and
    // registrations go through the same registries.
    serviceDiscoveryClient.register(this.defaultServiceRegistry(), null);
    serviceDiscoveryClient.register(this.fileStoreServiceRegistry(),
        "filestore");
    return serviceDiscoveryClient;
  }

  @Bean
  public ServiceRegistryClient serviceRegistryClient() {
    final ServiceRegistryClient serviceRegistryClient = new ServiceRegistryClient();
    serviceRegistryClient.register(this.defaultServiceRegistry(), null);
    serviceRegistryClient.register(this.fileStoreServiceRegistry(), "filestore");
    return serviceRegistryClient;
  }


  @Bean
  public ServiceRegistrationHolder serviceRegistrationHolder(ServiceRegistryClient registryClient) {
    // The holder wraps whichever registry client Spring passes in; inside this class the callers
    // always pass serviceRegistryClient().
    final ServiceRegistrationHolder holder = new ServiceRegistrationHolder(registryClient);
    return holder;
  }
}
