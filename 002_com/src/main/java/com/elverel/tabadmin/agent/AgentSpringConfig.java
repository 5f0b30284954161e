/*
 * Spring configuration that wires the agent's shared services: the service environment, two Guava
 * event buses, configuration facades, and a ZooKeeper connection with the stores built on it. Most
 * ZooKeeper-backed beans receive the same ZooKeeperConnection, TabadminZNodeLayout and
 * ObjectMapper from the container, so their paths and JSON format agree. The versioned storage
 * runs its startAndWaitForConnection init method before it is handed to TopologyStore. The
 * manifest and package locators attach lazily created remote retrievers as successors only when
 * the remote fetch flag is enabled. Scheduling support is switched on for the whole context.
 */
package com.elverel.tabadmin.agent;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.DeadEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.tabadmin.agent.interfaces.IArtifactRepository;
import com.elverel.tabadmin.agent.services.ArtifactRepositoryFactory;
import com.elverel.tabadmin.agent.services.PackageLocator;
import com.elverel.tabadmin.agent.services.RemoteServiceManifestRetriever;
import com.elverel.tabadmin.agent.services.RemoteServicePackagesRetriever;
import com.elverel.tabadmin.agent.services.ServiceManifestLocator;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.SpringEnvironmentConfigurationFacade;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.storage.IVersionedStorage;
import com.elverel.tabadmin.storage.zookeeper.ZookeeperStorage;
import com.elverel.tabadmin.topology.ServiceState;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
class AgentSpringConfig
{
    /**
     * Returns the service environment for this service.
     */
    @Bean
    public ServiceEnvironment getServiceEnvironment()
    {
        // getServiceInstanceProvider calls a separate inference helper, so the two environment
        // beans are built independently of each other.
        return StartupHelpers.inferServiceEnvironment();
    }

    @Bean
    public ServiceConstructor getServiceConstructor(IFileSystemDirectoryLinker linker)
    {
        return new ServiceConstructor(linker);
    }

    @Bean
    public ServiceDestructor getServiceDestructor()
    {
        return new ServiceDestructor();
    }

    @Bean(name = "inputStateChanges")
    public EventBus getInputEventBus()
    {
        // Each bus gets its own exception handler and dead-event listener tagged with the bus
        // name. Logs therefore show which bus failed. Exceptions thrown by subscribers go to the
        // handler instead of back to the code that posted the event.
        EventBus bus =  new EventBus(new AgentSubscriberExceptionHandler("input"));
        bus.register(new DeadEventListener("input"));
        return bus;
    }

    @Bean(name = "outputStateChanges")
    public EventBus getOutputEventBus()
    {
        // Built the same way as the input bus but tagged "output", so its failures and undelivered
        // events can be told apart in the logs.
        EventBus bus = new EventBus(new AgentSubscriberExceptionHandler("output"));
        bus.register(new DeadEventListener("output"));
        return bus;
    }

    @Bean
    public ICurrentServiceInstanceProvider getServiceInstanceProvider()
    {
        ServiceEnvironment currentEnvironment = StartupHelpers.inferTabServiceEnvironment();
        // The environment is inferred once, when the bean is created, and the lambda captures it.
        // Every call then returns that same instance.
        return () -> currentEnvironment;
    }

    @Bean
    public IConfiguration getConfig(Environment environment) throws Exception
    {
        return new SpringEnvironmentConfigurationFacade(environment);
    }

    @Bean
    public IConfigurationSettings getConfigurationSettings(ServiceEnvironment serviceEnvironment) throws Exception
    {
        try
        {
            // The workgroup settings come from workgroup.yml in the service config directory, for
            // example <configDir>/workgroup.yml.
            Path workgroupFilePath = serviceEnvironment.getConfigDir()
                    .resolve("workgroup.yml");
            IConfigurationSettings workgroupConfig = CryptoWorkgroupFile.load(workgroupFilePath);
            return workgroupConfig;
        }
        catch (IOException e)
        {
            // Wrapping the IOException unchecked makes bean creation fail, so the context does not
            // start without these settings.
            throw new RuntimeException(e);
        }
    }

    @Bean
    public ClusterPropertiesStore clusterPropertiesStore(ZooKeeperConnection zkConnection,
                                                         TabadminZNodeLayout tabadminZNodeLayout,
                                                         ObjectMapper mapper)
    {
        return new ClusterPropertiesStore(zkConnection, tabadminZNodeLayout, mapper);
    }

    @Bean
    public TabadminZNodeLayout tabadminZNodeLayout(IConfiguration configuration, NodeInfoProvider nodeInfoProvider)
    {
        return new TabadminZNodeLayout(configuration, nodeInfoProvider);
    }

    @Bean
    public NodeInfoProvider nodeInfoProvider(ServiceEnvironment environment)
    {
        return new NodeInfoProvider(environment);
    }

    @Bean
    public ZooKeeperConnection getZooKeeper(IConfiguration configuration) throws Exception
    {
        // Connection details are read from configuration once, when this bean is created.
        return new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(configuration).getConnectionInfo());
    }

    @Bean
    public ServiceState serviceState(TopologyStore topologyStore, ServerNodeStore serverNodeStore)
    {
        return new ServiceState(serverNodeStore, topologyStore);
    }

    @Bean
    public TopologyStore clusterStore(IVersionedStorage storage, TabadminZNodeLayout zNodeLayout,
                                      ObjectMapper mapper, IConfiguration configuration)
    {
        return new TopologyStore(storage, zNodeLayout, mapper, configuration);
    }

    /**
     * Spring calls startAndWaitForConnection after construction and before injecting the storage
     * into dependents such as TopologyStore.
     */
    @Bean(initMethod = "startAndWaitForConnection")
    public IVersionedStorage storage(ZooKeeperConnection connection, TabadminZNodeLayout layout,
                                     IConfiguration configuration)
    {
        return new ZookeeperStorage(connection, layout,
                                    () ->
                                    {
                                        // The lookup sits inside the supplier, so the bypass flag
                                        // is read on each call rather than once at construction.
                                        // It defaults to false when the property is absent.
                                        return (Boolean) configuration.getProperty(
                                                "zookeeper.versioned_storage.bypass_locking", Boolean.class,
                                                Boolean.FALSE);
                                    });
    }

    @Bean
    public ServerNodeStore serverNodeStore(ZooKeeperConnection zkConnection,
                                           TabadminZNodeLayout tabadminZNodeLayout,
                                           ObjectMapper mapper)
    {
        return new ServerNodeStore(zkConnection, tabadminZNodeLayout, mapper);
    }

    @Bean
    public ServiceManifestLocator getServiceManifestLocator(IConfiguration config) throws Exception
    {
        // The local locator is always the first link. A successor is attached only in hosted mode.
        ServiceManifestLocator retriever = new ServiceManifestLocator(config);

        if (isHostedEnvironment(config))
        {
            // Inside a @Configuration class these @Bean method calls go through Spring's proxy and
            // return container singletons rather than new objects. Because the remote beans are
            // @Lazy, they are created only when this branch runs.
            retriever.setSuccessor(getRemoteServiceManifestRetriever(config, getArtifactRepository(config)));
        }

        return retriever;
    }

    @Bean(name = "RemoteServiceManifestRetriever")
    @Lazy
    public RemoteServiceManifestRetriever getRemoteServiceManifestRetriever(IConfiguration config,
                                                                            IArtifactRepository repository)
            throws Exception
    {

        // Example: install.dir=/opt/app gives /opt/app/manifests. normalize() removes any "." or
        // ".." segments from the result.
        Path serviceManifestsPath =Paths.get(config.getProperty("install.dir"))
                .resolve("manifests").normalize();
        return new RemoteServiceManifestRetriever(repository, serviceManifestsPath);
    }

    @Bean
    public PackageLocator getPackageLocator(IConfiguration config) throws Exception
    {
        PackageLocator retriever = new PackageLocator(config);

        if (isHostedEnvironment(config))
        {
            retriever.setSuccessor(getRemoteServicePackagesRetriever(config, getArtifactRepository(config)));
        }

        return retriever;
    }

    @Bean(name = "RemoteServicePackagesRetriever")
    @Lazy
    public RemoteServicePackagesRetriever getRemoteServicePackagesRetriever(IConfiguration config,
                                                                            IArtifactRepository repository)
            throws Exception
    {
        // Mirrors the manifest path. For example, install.dir=/opt/app gives /opt/app/packages.
        Path servicePackagesPath = Paths.get(config.getProperty("install.dir"))
                .resolve("packages").normalize();
        return new RemoteServicePackagesRetriever(repository, servicePackagesPath);
    }

    @Bean
    @Lazy
    public IArtifactRepository getArtifactRepository(IConfiguration config)
    {
        return ArtifactRepositoryFactory.getArtifactRepository(config);
    }

    @Bean
    public ObjectMapper objectMapper()
    {
        // This one mapper is shared by the ZooKeeper-backed stores and registry. The Guava module
        // handles Guava collection types, and NON_DEFAULT leaves out properties that hold default
        // values.
        ObjectMapper rval = new ObjectMapper().registerModule(new GuavaModule());
        rval.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        // Alphabetical property order gives stable JSON output. Ignoring unknown properties lets
        // documents that carry extra fields still be read.
        rval.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);
        rval.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return rval;
    }

    @Bean
    public IServicePortsRegistry getServicePortsRegistry(ZooKeeperConnection connection,
                                                         TabadminZNodeLayout layout,
                                                         ObjectMapper mapper)
    {
        return new ZooKeeperServicePortsRegistry(connection, layout, mapper);
    }

    @Bean
    public ServiceDiscoveryClient serviceDiscoveryClient()
    {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        return client;
    }

    @VisibleForTesting
    static boolean isHostedEnvironment(IConfiguration config)
    {
        // parseBoolean returns true only for "true" in any letter case. A null value, "yes" or "1"
        // all give false, which disables remote fetching.
        return Boolean.parseBoolean(config.getProperty("remote_artifact_repository_fetch.enabled"));
    }

    /**
     * Guava wraps any event that has no subscriber in a DeadEvent. Registering this listener logs
     * such events instead of letting them vanish silently.
     */
    class DeadEventListener
    {
        private Logger m_logger = LoggerFactory.getLogger(DeadEventListener.class);
        private String m_busType;

        DeadEventListener(String busType)
        {
            m_busType = busType;
        }

        /**
         * Swallow the dead event and log a warning instead.
         */
        @Subscribe
        public void deadEventReporter(DeadEvent event)
        {
            // Both the undelivered event and its source are logged through toString().
            m_logger.warn("Agent could not deliver event {} to any subscriber on \"{}\" Bus from {}.",
                          event.getEvent().toString(), m_busType, event.getSource().toString());
        }
    }

    class AgentSubscriberExceptionHandler implements SubscriberExceptionHandler
    {
        private Logger m_logger = LoggerFactory.getLogger(AgentSubscriberExceptionHandler.class);
        private String m_busType;

        AgentSubscriberExceptionHandler(String busType)
        {
            m_busType = busType;
        }

        /**
         * Guava calls this for each exception a subscriber throws. The exception is logged
         * together with the subscriber class, method, event and bus name, and is not rethrown.
         */
        @Override
        public void handleException(Throwable exception, SubscriberExceptionContext context)
        {
            // Null arguments make checkNotNull throw a NullPointerException before anything is
            // logged.
            Preconditions.checkNotNull(exception);
            Preconditions.checkNotNull(context);
            m_logger.error(String.format("Exception raised subscriber %s, method %s for object %s on %s bus.",
                                         context.getSubscriber().getClass().getName(),
                                         context.getSubscriberMethod().getName(),
                                         context.getEvent().toString(), m_busType),
                           exception);
        }
    }
}
