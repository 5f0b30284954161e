package com.elverel.tabadmin.agent.status;

import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.domain.admin.IWorkerProcessInfo;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.tabadmin.agent.registry.ZooKeeperServiceRegistryHelper;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.status.IStatusQueryHelper;
import com.elverel.tabadmin.topology.Host;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StatusQueryHelper implements IStatusQueryHelper {
    private static Logger s_logger = LoggerFactory.getLogger(StatusQueryHelper.class);
    private final ServerNodeStore m_serverNodeStore;
    private final ZooKeeperServiceRegistryHelper m_zkServiceRegistryHelper;
    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    private final IServicePortsRegistry m_servicePortsRegistry;
    private final IConfiguration m_configuration;

    @Autowired
    public StatusQueryHelper(
            final ServerNodeStore serverNodeStore,
            final ServiceDiscoveryClient serviceDiscoveryClient,
            final IServicePortsRegistry servicePortsRegistry,
            final IConfiguration configuration) {
        m_serverNodeStore = serverNodeStore;
        m_serviceDiscoveryClient = serviceDiscoveryClient;
        // The registry helper is built here from the node store, not injected.
        m_zkServiceRegistryHelper = new ZooKeeperServiceRegistryHelper(m_serverNodeStore);
        m_servicePortsRegistry = servicePortsRegistry;
        m_configuration = configuration;
    }

    /**
     * Gets the status port registered in zookeeper for the given service instance.
     * Algorithm:
     * 1) Attempt a full dump from the service discovery client
     * 2) Attempt to get the matching service info for the specified environment.
     * 3) If a matching service info is found and it has a status port, return it.
     * 4) Otherwise, return empty.
     *
     * @param environment - The environment of the Tableau service to query
     */
    @Override
    public Optional<Integer> getStatusPort(final ServiceEnvironment environment) {
        // Any lookup failure is swallowed and becomes empty. This includes a missing canonical
        // address or host znode thrown from getMatchingServiceInfo.
        Optional<ServiceInstanceInfo> serviceInfo = Optional.empty();
        try {
            final List<ServiceInstanceInfo> serviceInfos =
                m_serviceDiscoveryClient.findInstances(environment.getBaseName(), AgentQueryableServiceInstancesFilter.getInstance());

            serviceInfo = getMatchingServiceInfo(serviceInfos, environment);
        } catch (final Exception e) {
            // ignore; no matching service info is available, so empty is returned below
        }

        if (!serviceInfo.isPresent()) {
            return Optional.empty();
        }

        // A matched instance without a status port logs a warning. No match at all returns empty
        // silently.
        if (!serviceInfo.get().hasPort(StandardPort.STATUS)) {
            s_logger.warn("No status port present for {}", environment.getInstanceName());
            return Optional.empty();
        }

        return Optional.of(serviceInfo.get().getPort(StandardPort.STATUS));
    }

    /**
     * Gets the service instance id on this node taken from zookeeper for the given service instance,
     * or null if no matching service instance is found.
     *
     * Algorithm:
     * 1) Attempt a full dump from the service discovery client
     * 2) attempt to get the matching service info for the specified environment.
     * 3) If a matching service info is found with the same hostname and specified instance id
     *    return it.
     *
     * @param environment - The environment of the Tableau service to query
     */
    @Override
    public String getTargetId(final ServiceEnvironment environment) {
        // Unlike getStatusPort, exceptions from discovery or matching propagate here. Null means
        // there is no local match.
        final List<ServiceInstanceInfo> serviceInfos =
                m_serviceDiscoveryClient.findInstances(environment.getBaseName(), AgentQueryableServiceInstancesFilter.getInstance());

        final Optional<ServiceInstanceInfo> serviceInfo = getMatchingServiceInfo(serviceInfos, environment);

        // if we found a matching instance, then just grab the ID and return it
        return serviceInfo.isPresent() ? serviceInfo.get().getId() : null;
    }

    @Override
    public List<String> getGatewayHosts() {
        final List<ServiceInstanceInfo> instances =
                m_serviceDiscoveryClient.findInstances(IWorkerProcessInfo.Type.GATEWAY.serviceName(), AgentQueryableServiceInstancesFilter.getInstance());

        return instances
                .stream()
                .map(instance -> "http://" + instance.getHost() + ":" + instance.getPort(StandardPort.STATUS))
                .collect(Collectors.toList());
    }

    /**
     * Gets the port registered in zookeeper for the given service instance and port type.
     * @param serviceEnvironment - The environment of the Tableau service to query
     * @param portType - The port type to find
     * @return Optional<Integer> - The port number
     */
    @Override
    public Optional<Integer> getPort(final ServiceEnvironment serviceEnvironment, final String portType) {
        // Starts empty, so a registry exception falls through to the empty result.
        List<ServiceInstancePorts> portsList = Collections.<ServiceInstancePorts>emptyList();
        try {
            portsList = m_servicePortsRegistry.getServiceInstancePortsList(
                    Predicate.<String> isEqual(serviceEnvironment.getBaseName()),
                    Predicate.<String> isEqual(String.valueOf(serviceEnvironment.getInstanceId())));
            // More than one entry is only warned about; the first entry is used below.
            if (portsList.size() != 1) {
                s_logger.warn("Found " + portsList.size() + " port list entries for instance " + serviceEnvironment.getInstanceId() + " of service " + serviceEnvironment.getBaseName() + ".  Expected 1.");
            }
        } catch (Exception e) {
            // ignore, and fall through to the checks below.
        }
        if (!portsList.isEmpty()) {
            final ServiceInstancePorts servicePorts = portsList.get(0);
            for (PortDescriptor portDescriptor : servicePorts.getPorts()) {
                // Exact string match on the type; the first matching descriptor wins.
                if (portDescriptor.getType().equals(portType)) {
                    return Optional.of(portDescriptor.getPort());
                }
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<Integer> getZookeeperClientPort(final ServiceEnvironment serviceEnvironment, final boolean useSecure) {
        final boolean onPrem = isOnPrem();
        final Optional<Integer> port;
        if (onPrem) {
            // On-prem, the ports registry is searched for the types "secure_client" or "client".
            final String key = useSecure ? "secure_client" : "client";
            port = getPort(serviceEnvironment, key);
        } else {
            // Outside on-prem, the zookeeper client ports are read from configuration
            final String key = serviceEnvironment.getInstanceName() + (useSecure ? ".secure_client.port" : ".client.port");
            // A non-numeric value throws NumberFormatException. This path never returns empty.
            port = Optional.of(Integer.valueOf(m_configuration.getProperty(key)));
        }
        return port;
    }

    private Optional<ServiceInstanceInfo> getMatchingServiceInfo(final List<ServiceInstanceInfo> serviceInfos,
                                                                 final ServiceEnvironment environment) {
        Optional<String> localCanonicalAddress;
        try {
            // Any failure reading the local address is rethrown unchecked. An absent address
            // raises IllegalStateException.
            localCanonicalAddress = m_serverNodeStore.getLocalCanonicalAddress();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }

        if (!localCanonicalAddress.isPresent()) {
            throw new IllegalStateException("No canonical address for local node found. Unable to request status for " + environment.getInstanceName());
        }

        // Determine if this is a singleton service.
        // If this is a known singleton service, we want to ignore the targetId
        final Optional<ServiceConfiguration> serviceConfiguration = ServiceConfiguration.getServiceConfigurationForServiceName(environment.getBaseName());
        // A service name with no known configuration counts as non-singleton, so its id must
        // match.
        final boolean isKnownSingletonService = serviceConfiguration.isPresent() && serviceConfiguration.get().isSingleton();

        return serviceInfos
                .stream()
                .filter(instanceInfo -> instanceInfo.getHost().equals("localhost") || instanceInfo.getHost().equals(localCanonicalAddress.get()))
                .filter(instanceInfo -> isKnownSingletonService || instanceInfo.getId().equals(getBestGuessDiscoveryId(environment)))
                .findAny();
    }

    /**
     * Computes the best guess for the discovery id of the service from the local node ordinal
     * and the service instance id.
     *
     * @param environment service to get the best guess for
     * @return best guess for service instance id
     */
    private String getBestGuessDiscoveryId(final ServiceEnvironment environment) {
        // Throws when the local host znode is absent. Since this runs inside the stream filter,
        // the exception escapes getMatchingServiceInfo.
        final ZNode<Host> hostZNode = m_serverNodeStore.getLocalServerNode().orElseThrow(
                () ->  new IllegalStateException("No host znode found for localhost. Unable to request status for " + environment.getInstanceName())
        );

        final long nodeOrdinal = hostZNode.getData().getNodeOrdinal();

        return m_zkServiceRegistryHelper.getProcBasedServiceId(nodeOrdinal, environment.getInstanceId());
    }

    private boolean isOnPrem() {
        // On-prem means neither saas.enabled nor public.enabled is set; both default to false.
        final boolean saas = m_configuration.getProperty("saas.enabled", Boolean.TYPE, false);
        final boolean pub = m_configuration.getProperty("public.enabled", Boolean.TYPE, false);
        return !saas && !pub;
    }
}
