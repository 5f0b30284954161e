/*
 * Sets up service discovery for the agent. A ZooKeeper-backed registry and two registries read
 * from JSON configuration keys are registered with one ServiceDiscoveryClient, and start and stop
 * bring the ZooKeeper registry and the client up and down in a fixed order. When the hot-topology
 * feature is on, each cluster update from the client is written to a registry info file. The file
 * also holds maps from node ordinal and node id to canonical host address, built from the server
 * node store. An AtomicBoolean lets start and stop each take effect only in alternation.
 */
package com.elverel.tabadmin.agent.registry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.FileLockTimeoutException;
import com.elverel.config.ServiceRegistryFileContent;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.TreeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.service.status.ServiceStatusChangeWatcher;
import com.elverel.tabadmin.topology.Host;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class ServiceRegistryManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRegistryManager.class);

    private final AtomicBoolean m_running = new AtomicBoolean(false);
    /**
     * Null when the hot-topology feature is off. onClusterUpdate is registered only on the path
     * that keeps this field set, so its write never sees null.
     */
    private final ServiceRegistryInfoFile m_serviceRegistryInfoFile;
    private final ZooKeeperServiceRegistry m_zooKeeperServiceRegistry;
    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    private final ServerNodeStore m_serverNodeStore;
    private JsonServiceRegistryConfigurationListener m_k8ServicesConfigurationListener;
    private JsonServiceRegistryConfigurationListener m_externalServicesConfigurationListener;

    @Autowired
    public ServiceRegistryManager(IConfiguration configuration,
            ZooKeeperConnection zkConnection,
            TabadminZNodeLayout tabadminZNodeLayout,
            ServerNodeStore serverNodeStore,
            ObjectMapper mapper,
            ServiceDiscoveryClient serviceDiscoveryClient) {

        // Builds the ZooKeeper registry from its watcher, tree cache, ports registry and helper,
        // and the info file from the data.dir and config.name properties. It then delegates to the
        // constructor below, which does all registration.
        this(serverNodeStore,
                new ZooKeeperServiceRegistry(
                        new ServiceStatusChangeWatcher(zkConnection, tabadminZNodeLayout, mapper),
                        new TreeCacheWorker(zkConnection, tabadminZNodeLayout.getPortsRootPath()),
                        new ZooKeeperServicePortsRegistry(zkConnection, tabadminZNodeLayout, mapper),
                        new ZooKeeperServiceRegistryHelper(serverNodeStore),
                        configuration
                        ),
                serviceDiscoveryClient,
                new ServiceRegistryInfoFile(configuration.getProperty("data.dir"),
                        configuration.getProperty("config.name")),
                configuration
                );
    }

    public ServiceRegistryManager(ServerNodeStore serverNodeStore,
        ZooKeeperServiceRegistry zkServiceRegistry,
        ServiceDiscoveryClient serviceDiscoveryClient,
        ServiceRegistryInfoFile serviceRegistryInfoFile,
        IConfiguration configuration) {

        m_serverNodeStore = serverNodeStore;

        // The discovery client is assigned before the calls below because the registration helpers
        // use it through this field.
        m_zooKeeperServiceRegistry = Preconditions.checkNotNull(zkServiceRegistry, "zooKeeperServiceRegistry must not be null");
        m_serviceDiscoveryClient = Preconditions.checkNotNull(serviceDiscoveryClient, "serviceDiscoveryClient must not be null");

        // Register with no InstanceId
        m_serviceDiscoveryClient.register(m_zooKeeperServiceRegistry, null);

        // This call also registers the cluster-update callback when the feature is on. The two
        // JSON-based registries are added afterwards, under the K8s and ExternalServices registry
        // keys.
        m_serviceRegistryInfoFile = tryRegisterHotTopologyServiceRegistry(configuration) ? serviceRegistryInfoFile : null;

        // Handle K8 Service Mappings
        regJsonServiceRegistry(new DnsServiceRegistry(configuration, "K8s.ServiceRegistry"), "K8s.ServiceRegistry", configuration);

        // Handle External Service Mappings
        regJsonServiceRegistry(new JsonServiceRegistry(configuration, "ExternalServices.ServiceRegistry"), "ExternalServices.ServiceRegistry", configuration);

    }


    public ServiceDiscoveryClient getDiscoveryClient() {
        return m_serviceDiscoveryClient;
    }

    private boolean tryRegisterHotTopologyServiceRegistry(IConfiguration configuration) {

        // The feature defaults to on when the property is absent.
        final boolean enabled = configuration.getProperty("features.HotTopologyServiceRegistry", Boolean.class, true);

        if (enabled) {
            LOGGER.info("HotTopologyServiceRegistry is enabled, registering for cluster updates.");
            m_serviceDiscoveryClient.register(this::onClusterUpdate);
            return true;
        } else {
            LOGGER.info("HotTopologyServiceRegistry is disabled");
            return false;
        }
    }

    /**
     * Seeds the registry with the key's current value and fetches once before registering it. The
     * service names passed to the client are therefore those parsed from the value at
     * construction, and each registry's own listener applies later changes.
     */
    private void regJsonServiceRegistry (final JsonServiceRegistry registry,
                                        final String configKey,
                                        final IConfiguration configuration) {
        LOGGER.info("Changes on configuration {} will be included on Service Discovery Information.", configKey);
        String jsonRegistryValue = configuration.getProperty(configKey);

        registry.setJsonServiceRegistry(jsonRegistryValue);
        registry.fetch();
        m_serviceDiscoveryClient.registerAll(registry, registry.getServiceNames());

    }

    @PostConstruct
    public void start() {
        LOGGER.info("Start : m_running: {}" , m_running.get());

        if (!m_running.compareAndSet(false, true)) {
            return;
        }

        // Start ZookeeperServiceRegistry
        m_zooKeeperServiceRegistry.start();

        // Start ServiceDiscoveryClient
        // Should always be started after ZookeeperServiceRegistry
        m_serviceDiscoveryClient.start();
    }

    @PreDestroy
    public void stop() {
        // Returns at once unless the manager is running, so a stop before start or a second stop
        // does nothing. Each component is stopped in its own try, so a failure in the client still
        // lets the ZooKeeper registry stop.
        if (!m_running.compareAndSet(true, false)) {
            return;
        }

        // Should always stop the serviceDiscoveryClient BEFORE zookeeper Registry
        try {
            m_serviceDiscoveryClient.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping serviceDiscoveryClient", e);
        }
        try {
            m_zooKeeperServiceRegistry.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping zooKeeperServiceRegistry", e);
        }
        LOGGER.info("Stopped");
    }

    private void onClusterUpdate(ListMultimap<ServiceInfo, ServiceInstanceInfo> cluster) {
        // Both maps are rebuilt from the node store on every update rather than cached, so they
        // show the nodes as they are when the file is written.
        final Map<Long, String> ordinalToHostNameMap = getNodeOrdinalToCanonicalHostNameMap();
        final Map<String, String> nodeIdToHostNameMap = getNodeIdToCanonicalHostNameMap();

        // The file content carries every instance of every service in the update, flattened from
        // the multimap.
        ServiceRegistryFileContent holder = new ServiceRegistryFileContent(cluster.values(), ordinalToHostNameMap,
                nodeIdToHostNameMap);

        try {
            // A lock timeout is logged and this update is skipped. Any other exception from the
            // write or from building the maps propagates to whoever invoked the callback.
            m_serviceRegistryInfoFile.write(holder);
        } catch (FileLockTimeoutException e) {
            LOGGER.warn("Error updating registry info file : ", e);
        }
    }

    /**
     * Build a map of node ordinal to its corresponding canonical host name by
     * querying the backend node store.
     *
     * Example map entry: (3 -> node2.example.com)
     *
     * @return Map
     */
    public Map<Long, String> getNodeOrdinalToCanonicalHostNameMap() {
        // If two hosts report the same ordinal, the one iterated last overwrites the other, and
        // the node store map's iteration order decides which that is.
        final Map<Long, String> nodeOrdinalToCanonicalAddressMap = Maps.newHashMap();
        buildMap((nodeId, host) -> nodeOrdinalToCanonicalAddressMap.put(host.getNodeOrdinal(), host.getCanonicalAddress()));
        return nodeOrdinalToCanonicalAddressMap;
    }

    public Map<String, String> getNodeIdToCanonicalHostNameMap() {
        // Keys are the node store's own map keys. A store holding "n1" mapped to a host whose
        // canonical address is h1.local gives the entry (n1 -> h1.local).
        final Map<String, String> nodeIdToCanonicalAddressMap = Maps.newHashMap();
        buildMap((nodeId, host) -> nodeIdToCanonicalAddressMap.put(nodeId, host.getCanonicalAddress()));
        return nodeIdToCanonicalAddressMap;

    }

    private void buildMap(BiConsumer<String, Host> nodeStoreRecordConsumer) {
        try {
            // Any failure while reading the node store, checked or not, comes back wrapped in a
            // RuntimeException.
            final Map<String, Host> serverNodes = m_serverNodeStore.getServerNodes();

            serverNodes.forEach(nodeStoreRecordConsumer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
