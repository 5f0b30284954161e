/*
 * Builds a read-only service discovery map by joining the port records in the ZooKeeper ports
 * registry with node store membership and the live service status set. The constructor wires two
 * triggers: tree cache node events and status watcher notifications both call the inherited
 * fetch(), with no event data passed on. doFetch rebuilds the whole map on each call and hands
 * each port record to buildSpecialServiceInfo, which picks a helper builder by service
 * configuration or config type. start and stop are guarded by one AtomicBoolean, so each runs at
 * most once per state change. doRegister and doUnregister always throw.
 */
package com.elverel.tabadmin.agent.registry;

import static com.elverel.service.ServiceConfiguration.APIGATEWAY;
import static com.elverel.service.ServiceConfiguration.CLUSTERCONTROLLER;
import static com.elverel.service.ServiceConfiguration.FILESTORE;
import static com.elverel.service.ServiceConfiguration.INTERACTIVE;
import static com.elverel.service.ServiceConfiguration.RELATIONSHIPSERVICE;
import static com.elverel.service.ServiceConfiguration.SEARCHSERVER;
import static com.elverel.service.ServiceConfiguration.VIZPORTAL;
import static com.elverel.service.ServiceConfiguration.ZOOKEEPER;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceConfiguration.ConfigType;
import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistrationResult;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.TreeCacheWorker;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.status.ServiceStatusChangeWatcher;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovery entries come only from ZooKeeper state: callers cannot register or unregister through
 * this registry.
 */
public final class ZooKeeperServiceRegistry extends ServiceRegistry {
    /** Our logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(ZooKeeperServiceRegistry.class);

    /** Watcher for changes of the live service status. */
    private final ServiceStatusChangeWatcher m_serviceStatusChangeWatcher;

    /** boolean indicating that this class is running. */
    private final AtomicBoolean m_running = new AtomicBoolean(false);

    /** ServicePortsRegistry object. */
    private final ZooKeeperServicePortsRegistry m_zkServicePortsRegistry;

    /** TreeCacheWorker object. */
    private final TreeCacheWorker m_treeCacheWorker;

    /** object for building the serviceinfo/serviceinstanceinfo. */
    private final ZooKeeperServiceRegistryHelper m_serviceRegistryHelper;

    /** templating configuration information */
    private final IConfiguration m_configuration;

    /**
     * Creates the registry; it refetches whenever the tree cache or the live service status changes.
     * 
     * @param serviceStatusChangeWatcher
     * @param treeCacheWorker
     * @param servicePortsRegistry
     * @param serviceRegistryHelper
     * @param configuration
     */
    public ZooKeeperServiceRegistry(ServiceStatusChangeWatcher serviceStatusChangeWatcher,
                                    TreeCacheWorker treeCacheWorker,
                                    ZooKeeperServicePortsRegistry servicePortsRegistry,
                                    ZooKeeperServiceRegistryHelper serviceRegistryHelper,
                                    IConfiguration configuration) {
        // The null checks fail fast at construction with a NullPointerException carrying the given
        // message.
        this.m_zkServicePortsRegistry = Preconditions.checkNotNull(servicePortsRegistry,
                                                     "servicePortsRegistry must not be null.");

        this.m_treeCacheWorker = Preconditions.checkNotNull(treeCacheWorker, "treeCacheWorker must not be null");

        this.m_serviceRegistryHelper =
                Preconditions.checkNotNull(serviceRegistryHelper, "serviceInstanceIdBuilder must not be null");

        this.m_serviceStatusChangeWatcher =
                Preconditions.checkNotNull(serviceStatusChangeWatcher,
                             "serviceStatusChangeWatcher must not be null");

        // configuration is stored without a null check and is read only when ZooKeeper entries are
        // built.
        this.m_configuration = configuration;

        // The callback is set before start(), so node events from the tree cache lead to a refetch
        // as soon as the worker is started.
        m_treeCacheWorker.setCallback(new NodeChangedCallback());

        // The observable and argument are ignored; any status change triggers a full refetch
        // rather than an update of one entry.
        m_serviceStatusChangeWatcher.addObserver((o, arg) -> {
            fetch();
        });

    }

    /**
     * Start up the ZKServiceRegistry.
     */
    public void start() {

        // Only the caller that flips false to true continues, so repeated or concurrent start
        // calls start the components once.
        if (!m_running.compareAndSet(false, true)) {
            return;
        }
        LOGGER.info("Starting...");

        // Components start in order: ports registry, tree cache, status watcher. A failure is
        // rethrown unchecked while m_running stays true, so a later start() returns at once but
        // stop() still tries to stop all three.
        try {
            m_zkServicePortsRegistry.start();
            m_treeCacheWorker.start();
            m_serviceStatusChangeWatcher.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stop the service registry.
     */
    public void stop() {
        // Runs only if start flipped the flag; a stop without a prior start, or a second stop,
        // does nothing.
        if (!m_running.compareAndSet(true, false)) {
            return;
        }
        LOGGER.info("Stopping...");
        // Components stop in the reverse of start order, each in its own try so one failure is
        // logged as a warning and does not skip the rest.
        try {
            m_serviceStatusChangeWatcher.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping serviceStatusChangeWatcher", e);
        }

        try {
            m_treeCacheWorker.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping treeCacheWorker", e);
        }

        try {
            m_zkServicePortsRegistry.stop();
        } catch (Exception e) {
            LOGGER.warn("Error stopping servicePortsRegistry", e);
        }
        LOGGER.info("Stopped");
    }

    /** {@inheritDoc} */
    @Override
    protected ServiceRegistrationResult doRegister(ServiceRegistrationInfo registrationInfo) {
        // Registration is unsupported here; entries appear only through the ZooKeeper data that
        // doFetch reads.
        throw new UnsupportedOperationException("Not implemented");
    }

    /** {@inheritDoc} */
    @Override
    protected void doUnregister(ServiceRegistrationId registrationId) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /** {@inheritDoc} */
    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        // The map is built fresh on each call from current snapshots of port records and live
        // services; nothing carries over from earlier fetches.
        List<ServiceInstancePorts> serviceInstancePortsList =
                m_zkServicePortsRegistry.getServiceInstancePortsList();
        Multimap<String, String> allLiveServices = m_serviceStatusChangeWatcher.getAllLiveServices();
        ListMultimap<ServiceInfo, ServiceInstanceInfo> result = ArrayListMultimap.create();

        for (ServiceInstancePorts sip : serviceInstancePortsList) {
            // see if sip is in the NodeStore... if it is not, then do not include it in service
            // discovery
            if (!m_serviceRegistryHelper.isNodeInNodeStore(sip.getNodeId())) {
                continue;
            }

            // determine the ServiceConfiguration object for the generic handlers
            ServiceConfiguration serviceConfiguration = null;
            ConfigType configType = null;
            String serviceName = sip.getServiceName();
            // The live status set holds names with an instance suffix, so for service "svc" with
            // instance id 2 the lookup key is "svc_2".
            String serviceNameWithInstanceId = buildServiceName(serviceName, sip.getInstanceId());
            // The configuration lookup uses the raw name from the port record, before any renaming
            // below.
            Optional<ServiceConfiguration> scOpt =
                    ServiceConfiguration.getServiceConfigurationForServiceName(serviceName);

            // determine if the "live" service in questions exists...
            // and set the "available" variable accordingly
            Collection<String> servicesOnNode = allLiveServices.get(sip.getNodeId());
            // An instance is available only when its node has a live entry holding the exact
            // suffixed name. Unavailable instances are still added, with enabled set to false, and
            // only a trace line is logged.
            boolean available = servicesOnNode != null;
            available = available && servicesOnNode.contains(serviceNameWithInstanceId);
            if (!available) {
                LOGGER.trace("No status found for {} in nodeId {}", serviceNameWithInstanceId,
                             sip.getNodeId());
            }

            // A name with no known configuration is treated as process based with a null
            // configuration. Every equals check in buildSpecialServiceInfo then fails, so it
            // reaches the PROCS case of the switch.
            if (!scOpt.isPresent()) {
                configType = ConfigType.PROCS;
            } else {
                serviceConfiguration = scOpt.get();
                configType = serviceConfiguration.getConfigType();
                // ZooKeeper entries are keyed by the configuration's config key; every other known
                // service uses its configured service name.
                serviceName = (serviceConfiguration == ServiceConfiguration.ZOOKEEPER) ? serviceConfiguration.getConfigKey()
                                                                                      : serviceConfiguration.getServiceName();
            }

            buildSpecialServiceInfo(serviceName, serviceConfiguration, configType, available, sip,
                                    result);
        }
        LOGGER.trace("service information fetched: {}", result);
        return result;
    }

    /**
     * builds the ServiceInfo/ServiceInstanceInfo object pair for the "special cased" services
     * 
     * @param serviceName
     * @param serviceConfiguration
     * @param configType
     * @param enabled
     * @param sip
     * @param result
     */
    private void buildSpecialServiceInfo(final String serviceName,
                                         final ServiceConfiguration serviceConfiguration,
                                         final ConfigType configType, final boolean enabled,
                                         final ServiceInstancePorts sip,
                                         final ListMultimap<ServiceInfo, ServiceInstanceInfo> result) {
        // Instances whose ServiceInfo compare equal gather as several values under one key of the
        // ArrayListMultimap.
        ServiceInfo serviceInfo = new ServiceInfo(serviceName);
        try {
            // the filestore is left out of the service discovery list
            if (!FILESTORE.equals(serviceConfiguration)) {

                // The branches are checked in order and at most one runs; FILESTORE is tested
                // first so it never gets an entry.
                if (CLUSTERCONTROLLER.equals(serviceConfiguration)) {
                    result.put(serviceInfo, m_serviceRegistryHelper.buildClusterControllerInfo(serviceInfo,
                                                                                               sip,
                                                                                               enabled));
                } else if (ZOOKEEPER.equals(serviceConfiguration)) {
                    result.put(serviceInfo, m_serviceRegistryHelper.buildZooKeeperInfo(serviceInfo,
                                                                                       sip,
                                                                                       m_configuration,
                                                                                       enabled));
                } else if (VIZPORTAL.equals(serviceConfiguration)) {
                    // VizPortal yields three groups: its own process-based entry, the VizPortal
                    // microservice entries and the generic microservice entries for the same port
                    // record.
                    result.put(serviceInfo,
                               m_serviceRegistryHelper.buildGenericInfo(serviceInfo, sip, enabled,
                                                                        m_serviceRegistryHelper::getProcBasedServiceId));
                    result.putAll(m_serviceRegistryHelper.buildVizPortalMicroserviceInfos(sip,
                                                                                          enabled));
                    result.putAll(m_serviceRegistryHelper.buildMicroserviceInfos(sip, enabled));
                } else if (SEARCHSERVER.equals(serviceConfiguration)) {

                    // Search server entries use enabled-based ids, unlike the process-based ids of
                    // the neighbouring branches.
                    result.put(serviceInfo,
                               m_serviceRegistryHelper.buildSearchserverInfo(serviceInfo, sip,
                                                                             enabled, m_serviceRegistryHelper::getEnabledBasedServiceId));
                } else if (INTERACTIVE.equals(serviceConfiguration)
                           || RELATIONSHIPSERVICE.equals(serviceConfiguration)) {

                    // Interactive and relationship service share one builder, then add
                    // microservice entries as well.
                    result.put(serviceInfo,
                               m_serviceRegistryHelper.buildRelationshipServiceInfo(serviceInfo,
                                                                                    sip, enabled, m_serviceRegistryHelper::getProcBasedServiceId));
                    result.putAll(m_serviceRegistryHelper.buildMicroserviceInfos(sip, enabled));
                } else if (APIGATEWAY.equals(serviceConfiguration)) {

                    result.put(serviceInfo,
                               m_serviceRegistryHelper.buildAPIGatewayServiceInfo(serviceInfo, sip,
                                                                                  enabled, m_serviceRegistryHelper::getProcBasedServiceId));
                    result.putAll(m_serviceRegistryHelper.buildMicroserviceInfos(sip, enabled));

                } else {
                    // we need to handle the procs, enabled, and host based
                    // services

                    // enumerate the ConfigTypes to determine which handling procedure to run
                    switch (configType) {
                    // Only the PROCS case also adds microservice entries; ENABLED and HOST add a
                    // single entry each, differing only in the id function passed in.
                    case PROCS:
                        result.put(serviceInfo,
                                   m_serviceRegistryHelper.buildGenericInfo(serviceInfo, sip,
                                                                            enabled,
                                                                            m_serviceRegistryHelper::getProcBasedServiceId));
                        result.putAll(m_serviceRegistryHelper.buildMicroserviceInfos(sip, enabled));
                        break;
                    case ENABLED:
                        result.put(serviceInfo,
                                   m_serviceRegistryHelper.buildGenericInfo(serviceInfo, sip,
                                                                            enabled,
                                                                            m_serviceRegistryHelper::getEnabledBasedServiceId));
                        break;
                    case HOST:
                        result.put(serviceInfo,
                                   m_serviceRegistryHelper.buildGenericInfo(serviceInfo, sip,
                                                                            enabled,
                                                                            m_serviceRegistryHelper::getHostBasedServiceId));
                        break;
                    default:
                        // A null configuration always maps to PROCS above, so this case is reached
                        // only with a configuration present.
                        LOGGER.error("don't know how to handle service {}",
                                     serviceConfiguration.getServiceName());
                        break;

                    }
                }
            }
        } catch (Exception e) {
            // Catching here limits a builder failure to one port record: the doFetch loop goes on
            // with the rest, and entries put before the exception, such as the VizPortal main
            // entry, stay in the result.
            LOGGER.error(serviceName +
                         " service discovery information could not be added to this registry", e);
        }
    }

    /**
     * Constructs service name as it is represented in the share LIVE node
     * 
     * @param serviceName
     * @param instanceId
     * @return the service name followed by an underscore and the instance id
     */
    private String buildServiceName(String serviceName, int instanceId) {
        // %d renders the int instance id in decimal with no padding, so instance 10 gives
        // "svc_10".
        return String.format("%s_%d", serviceName, instanceId);
    }

    /**
     * Every add, update or remove in the tree cache triggers a full refetch; the ChildData of the
     * event is never read.
     */
    private class NodeChangedCallback implements TreeCacheWorker.INodeChangedCallback {
        @Override
        public void nodeAdded(ChildData added) {
            ZooKeeperServiceRegistry.this.fetch();
        }

        @Override
        public void nodeUpdated(ChildData updated) {
            ZooKeeperServiceRegistry.this.fetch();
        }

        @Override
        public void nodeRemoved(ChildData removed) {
            ZooKeeperServiceRegistry.this.fetch();
        }
    }
}
