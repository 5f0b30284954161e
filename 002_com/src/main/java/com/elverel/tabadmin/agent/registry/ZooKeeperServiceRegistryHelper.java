package com.elverel.tabadmin.agent.registry;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps the ZooKeeperRegistryAgent translate requests into usable information.
 */
public class ZooKeeperServiceRegistryHelper {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(ZooKeeperServiceRegistryHelper.class);

    private static final String MICROSERVICE_PORT_TYPE_PREFIX = "microservice.";

    /**
     * A hard-coded list of VizPortal's microservice port types.
     */
    private static final List<String> VIZPORTAL_MICROSERVICE_PORT_TYPES = Arrays.asList(
            "authentication", "authorization", "maintenance", "monolith_grpc", "publishing",
            "recommendations");

    private final ServerNodeStore m_serverNodeStore;

    public ZooKeeperServiceRegistryHelper(ServerNodeStore serverNodeStore) {
        // The store is required for every host name and ordinal lookup, so null is rejected at
        // construction.
        m_serverNodeStore = Preconditions.checkNotNull(serverNodeStore, "serverNodeSture must not be null");
    }

    /**
     * Builds the cluster controller entry, whose id is the host's node ordinal. Throws
     * IllegalStateException when the status port, or the storage port of an available controller,
     * is missing.
     */
    public ServiceInstanceInfo buildClusterControllerInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available) {
        ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                .id(Long.toString(getHostOrdinalFromServiceInstancePorts(serviceInstancePorts)))
                .service(serviceInfo.getName())
                .host(getCanonicalHostName(serviceInstancePorts));

                
        Optional<PortDescriptor> statusPortDescriptor = findPortDescriptor(serviceInstancePorts, StandardPort.STATUS.toString());
        Optional<PortDescriptor> primaryPortDescriptor = findPortDescriptor(serviceInstancePorts, StandardPort.PRIMARY.toString());
        Optional<PortDescriptor> storagePortDescriptor = findPortDescriptor(serviceInstancePorts, "storage");
        Optional<PortDescriptor> independentGatewayLogsPortDescriptor = findPortDescriptor(serviceInstancePorts, "tsig.logs");

        // The status port is mandatory whether or not the controller is available.
        if (statusPortDescriptor.isPresent()) {
            builder.port(StandardPort.STATUS, statusPortDescriptor.get().getPort());

            // An unavailable controller advertises only status, plus tsig.logs when present.
            // Storage is required only when available.
            if (available) {
                if (primaryPortDescriptor.isPresent()) {
                    builder.port(StandardPort.PRIMARY, primaryPortDescriptor.get().getPort());
                }
                else {
                    // Without a dedicated primary entry, clients are pointed at the status port.
                    builder.port(StandardPort.PRIMARY, statusPortDescriptor.get().getPort());
                }

                if (storagePortDescriptor.isPresent()) {
                    builder.port("storage", storagePortDescriptor.get().getPort());
                } else {
                    throw new IllegalStateException("cluster controller is missing its storage port!");
                }
            }

            if (independentGatewayLogsPortDescriptor.isPresent()) {
                builder.port("tsig.logs", independentGatewayLogsPortDescriptor.get().getPort());
            }
        }
        else {
            throw new IllegalStateException("cluster controller is missing its status port!");
        }

        return builder.build();
    }

    /**
     * Construct {@link ServiceInstanceInfo} for the ZooKeeper service.
     *
     * @param serviceInfo the ZooKeeper service
     * @param serviceInstancePorts the instance's ports
     * @param configuration the configuration holding the ZooKeeper mTLS feature flag
     * @param available is the service available
     * @return the {@code ServiceInstanceInfo}
     */
    public ServiceInstanceInfo buildZooKeeperInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, IConfiguration configuration, boolean available) {
        // The mTLS flag is read from configuration on every call, so a change takes effect on the
        // next build.
        boolean zkMTLS = configuration.getRequiredProperty("features.ZkMTLS", Boolean.class);

        ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                                                                        .id(Long.toString(getHostOrdinalFromServiceInstancePorts(serviceInstancePorts)))
                                                                        .service(serviceInfo.getName())
                                                                        .host(getCanonicalHostName(serviceInstancePorts));

                

        Optional<PortDescriptor> clientPortDescriptor = findPortDescriptor(serviceInstancePorts, "client");
        if (!clientPortDescriptor.isPresent()) {
            throw new IllegalStateException("The ZooKeeper service is missing its client port in the port registry");
        }

        Optional<PortDescriptor> secureClientPortDescriptor = Optional.empty();
        if (zkMTLS) {
            secureClientPortDescriptor = findPortDescriptor(serviceInstancePorts, "secure_client");
            if (!secureClientPortDescriptor.isPresent()) {
                throw new IllegalStateException("The ZooKeeper service is missing its secure client port in the port registry");
            }
        }

        // These descriptors are not present on a standalone node
        Optional<PortDescriptor> leaderPortDescriptor = findPortDescriptor(serviceInstancePorts, "leader");
        Optional<PortDescriptor> peerPortDescriptor = findPortDescriptor(serviceInstancePorts, "peer");

        // With mTLS on, STATUS and PRIMARY point at the secure client port. The plain client port
        // must still exist and is advertised as well.
        int clientOrSecureClientPort = (zkMTLS) ? secureClientPortDescriptor.get().getPort() : clientPortDescriptor.get().getPort();

        builder.port(StandardPort.STATUS, clientOrSecureClientPort);

        // An unavailable ZooKeeper instance advertises only its STATUS port.
        if (available) {
            builder.port(StandardPort.PRIMARY, clientOrSecureClientPort);
            
            builder.port(clientPortDescriptor.get().getType(), clientPortDescriptor.get().getPort());
            if (zkMTLS) {
                builder.port(secureClientPortDescriptor.get().getType(), secureClientPortDescriptor.get().getPort());
            }
            // Leader and peer ports are optional, so a standalone node still registers.
            if (leaderPortDescriptor.isPresent()) {
                builder.port(leaderPortDescriptor.get().getType(), leaderPortDescriptor.get().getPort());
            }
            if (peerPortDescriptor.isPresent()) {
                builder.port(peerPortDescriptor.get().getType(), peerPortDescriptor.get().getPort());
            }
        }

        return builder.build();
    }

     /**
     * Construct {@link ServiceInstanceInfo} for Elastic Search (Searchserver), which has additional "jmx" and "stop" ports.
     *
     * @param serviceInfo the service
     * @param serviceInstancePorts the instance's ports
     * @param available is the service available
     * @param serviceIdFunc a function that returns a suitable ID value
     * @return the {@code ServiceInstanceInfo}
     */
    ServiceInstanceInfo buildSearchserverInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available, Function<ServiceInstancePorts, String> serviceIdFunc) {
        ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder(
            buildGenericInfo(serviceInfo, serviceInstancePorts, available, serviceIdFunc)
        );
        // These extra ports are added on top of the generic info even when the instance is
        // unavailable. A missing "jmx" or "stop" entry is simply omitted.
        setOrAddPort(serviceInstancePorts, "jmx", builder);
        setOrAddPort(serviceInstancePorts, "stop", builder);
        return builder.build();
    }


    /**
     * Construct {@link ServiceInstanceInfo} for API Gateway, which has an additional "secure" (HTTPS) port.
     *
     * @param serviceInfo the service
     * @param serviceInstancePorts the instance's ports
     * @param available is the service available
     * @param serviceIdFunc a function that returns a suitable ID value
     * @return the {@code ServiceInstanceInfo}
     */
    ServiceInstanceInfo buildAPIGatewayServiceInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available, Function<ServiceInstancePorts, String> serviceIdFunc) {
        S_LOGGER.debug("Building API Gateway service info");
        return buildServiceInfoWithAdditionalPort(serviceInfo, serviceInstancePorts, available, serviceIdFunc, "secure");
    }

    /**
     * Construct {@link ServiceInstanceInfo} for Relationship Service, which has an additional "internal" port.
     *
     * @param serviceInfo the service
     * @param serviceInstancePorts the instance's ports
     * @param available is the service available
     * @param serviceIdFunc a function that returns a suitable ID value
     * @return the {@code ServiceInstanceInfo}
     */
    ServiceInstanceInfo buildRelationshipServiceInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available, Function<ServiceInstancePorts, String> serviceIdFunc) {
        return buildServiceInfoWithAdditionalPort(serviceInfo, serviceInstancePorts, available, serviceIdFunc, "internal");
    }

    /**
     * Shared by the API Gateway and Relationship Service builders. Starts from the generic info
     * and adds one optional port of the given type.
     */
    ServiceInstanceInfo buildServiceInfoWithAdditionalPort(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available, Function<ServiceInstancePorts, String> serviceIdFunc, String portType) {
        ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder(
            buildGenericInfo(serviceInfo, serviceInstancePorts, available, serviceIdFunc)
        );
        // The extra port is added regardless of availability, and only if a descriptor of that
        // type exists.
        setOrAddPort(serviceInstancePorts, portType, builder);
        return builder.build();
    }

    /**
     * Same as the full overload with no additional port types.
     */
    public ServiceInstanceInfo buildGenericInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available, Function<ServiceInstancePorts, String> serviceIdFunc)
    {
        return buildGenericInfo(serviceInfo, serviceInstancePorts, available, serviceIdFunc, Collections.emptyList());
    }

    /**
     * Construct default service instance info
     *
     * @param serviceInfo the service
     * @param serviceInstancePorts the instance's ports
     * @param available is the service available
     * @param serviceIdFunc a function that returns a suitable ID value for this service
     * @param additionalPortTypes additional ports that should be searched for in the ServiceInstancePorts
     * @return the {@code ServiceInstanceInfo}
     */
    public ServiceInstanceInfo buildGenericInfo(ServiceInfo serviceInfo, ServiceInstancePorts serviceInstancePorts, boolean available, Function<ServiceInstancePorts, String> serviceIdFunc, Collection<String> additionalPortTypes) {

        String serviceId = serviceIdFunc.apply(serviceInstancePorts);
        ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                .service(serviceInfo.getName())
                .host(getCanonicalHostName(serviceInstancePorts))
                .id(serviceId);

        // Any main port will do for meeting the StandardPort.STATUS port requirement,
        //  but try to pick the right type of port number.
        int firstPort = 0;
        // The order of the port list matters: the first entry is the fallback for primary, and so
        // for status. An instance with no ports at all is rejected.
        if (serviceInstancePorts.getPorts().size() > 0) {
            firstPort = serviceInstancePorts.getPorts().get(0).getPort();
        } else {
            throw new IllegalStateException("Info for "+serviceInfo.getName()+" id "+serviceId+" has no port information");
        }

        // Only the first listed entry is range-checked. This check runs even when explicit primary
        // and status entries exist.
        if (firstPort < 1) {
            throw new IllegalStateException("Info for "+serviceInfo.getName()+" id "+serviceId+" has invalid port number "+firstPort);
        }

        Optional<PortDescriptor> statusPortDescriptor = findPortDescriptor(serviceInstancePorts, StandardPort.STATUS.toString());
        Optional<PortDescriptor> primaryPortDescriptor = findPortDescriptor(serviceInstancePorts, StandardPort.PRIMARY.toString());
        Optional<PortDescriptor> gRPCPortDescriptor = findPortDescriptor(serviceInstancePorts, StandardPort.GRPC.toString());
        // Primary falls back to the first listed port, and status falls back to primary. For
        // example, ports [http:8080, status:8081] give primary 8080 and status 8081, while
        // [http:8080] alone gives 8080 for both.
        int primaryPort = primaryPortDescriptor.isPresent() ?  primaryPortDescriptor.get().getPort() : firstPort;

        int statusPort = statusPortDescriptor.isPresent() ?  statusPortDescriptor.get().getPort() : primaryPort;
        builder.port(StandardPort.STATUS, statusPort);
        if (available) {
            builder.port(StandardPort.PRIMARY, primaryPort);
            gRPCPortDescriptor.ifPresent(portDescriptor -> builder.port(StandardPort.GRPC, portDescriptor.getPort()));

            // Additional port types are added only for an available instance. Types with no
            // matching descriptor are skipped silently.
            for(String portType : additionalPortTypes) {
                setOrAddPort(serviceInstancePorts, portType, builder);
            }
        }

        // staticPrimary is advertised whether or not the instance is available, unlike PRIMARY and
        // GRPC, which appear only when it is available.
        builder.port("staticPrimary", primaryPort);

        return builder.build();
    }

    private static void setOrAddPort(ServiceInstancePorts serviceInstancePorts,
                                     String typeName, ServiceInstanceInfo.Builder builder) {
        Optional<PortDescriptor> portDescriptor = findPortDescriptor(serviceInstancePorts, typeName);
        if(portDescriptor.isPresent())
            builder.port(typeName, portDescriptor.get().getPort());
    }

    private static Optional<PortDescriptor> findPortDescriptor(ServiceInstancePorts serviceInstancePorts,
                                           String typeName) {
        // When several descriptors share a type, only the first in list order is used. Returns
        // empty when none matches.
        return serviceInstancePorts.getPorts().stream()
                                              .filter(portDescriptor-> typeName.equals(portDescriptor.getType()))
                                              .findFirst();
    }

    public ListMultimap<ServiceInfo, ServiceInstanceInfo> buildMicroserviceInfos(ServiceInstancePorts serviceInstancePorts, boolean available) {
        ListMultimap<ServiceInfo, ServiceInstanceInfo> microservicePorts = ArrayListMultimap.create();

        // An unavailable instance yields an empty multimap rather than null, so callers can merge
        // results unconditionally.
        if (!available) {
            return microservicePorts;
        }

        for (PortDescriptor port: serviceInstancePorts.getPorts()) {
            if (!port.getType().startsWith(MICROSERVICE_PORT_TYPE_PREFIX)) {
                continue;
            }

            // The microservice name is the port type with the prefix removed, for example
            // "microservice.search" gives "search".
            final String microserviceName = port.getType().substring(MICROSERVICE_PORT_TYPE_PREFIX.length());
            microservicePorts.putAll(generateMicroserviceInfo(serviceInstancePorts, microserviceName, port.getPort()));
        }

        return microservicePorts;
    }

    public ListMultimap<ServiceInfo, ServiceInstanceInfo> buildVizPortalMicroserviceInfos(ServiceInstancePorts vizportalServiceInstancePorts, boolean available) {
        ListMultimap <ServiceInfo, ServiceInstanceInfo> microservicePorts = ArrayListMultimap.create();

        if (!available) {
            return microservicePorts;
        }

        for (PortDescriptor port: vizportalServiceInstancePorts.getPorts()) {
            // Only port types in the fixed VizPortal list are taken. The port type itself becomes
            // the microservice name, with no prefix to strip.
            if (!VIZPORTAL_MICROSERVICE_PORT_TYPES.contains(port.getType())) {
                continue;
            }

            microservicePorts.putAll(generateMicroserviceInfo(vizportalServiceInstancePorts, port.getType(), port.getPort()));
        }

        return microservicePorts;
    }

    /**
     * Generates Map Entry of microservice { ServiceInfo(microserviceName), ServiceInstanceInfo(sip) }
     * @param sip service instance ports containing info on microservice
     * @param microserviceName name of the microservice
     * @param  port port number
     * @return ListMultimap with ServiceInfo mapped to a ServiceInstanceInfo
     */
    private ListMultimap<ServiceInfo, ServiceInstanceInfo> generateMicroserviceInfo(ServiceInstancePorts sip, String microserviceName, int port) {
        ListMultimap <ServiceInfo, ServiceInstanceInfo> microservicePorts = ArrayListMultimap.create();
        // Microservice instances carry only a GRPC port, with no STATUS or PRIMARY.
        ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                .service(microserviceName)
                .host(getCanonicalHostName(sip))
                .id(getMicroserviceServiceId(sip))
                .port(StandardPort.GRPC, port);
        // Each call makes a fresh ServiceInfo key. Two ports of the same type produce two
        // instances under that service, both with the same id.
        microservicePorts.put(new ServiceInfo(microserviceName), builder.build());
        return microservicePorts;
    }

    public String getMicroserviceServiceId(ServiceInstancePorts serviceInstancePorts) {
        // The id should be a globally unique string,
        // so add the service name on to form a more unique id.
        return getProcBasedServiceId(serviceInstancePorts) + ":" + serviceInstancePorts.getServiceName();
    }

    public String getEnabledBasedServiceId(ServiceInstancePorts serviceInstancePorts) {
        // Enabled services can only have one instance.
        // And they know nothing of their procIds so need to generate an id based on the instance ordinal of the host.
        // The ids are expected to be numeric.
        long hostOrdinal = getHostOrdinalFromServiceInstancePorts(serviceInstancePorts);
        // For example, node ordinal 4 gives the id "4", the same form buildClusterControllerInfo
        // and buildZooKeeperInfo use.
        return Long.toString(hostOrdinal);
    }

    public String getHostBasedServiceId(ServiceInstancePorts serviceInstancePorts) {
        // Only one instance knows it is on a host currently,
        //  so the serviceId is not very meaningful
        return getProcBasedServiceId(serviceInstancePorts);
    }

    /**
     * Combines the node ordinal of the instance's host with its instance id. Throws
     * IllegalStateException when the node is not in the node store.
     */
    public String getProcBasedServiceId(ServiceInstancePorts serviceInstancePorts) {
        return getProcBasedServiceId(
            getHostOrdinalFromServiceInstancePorts(serviceInstancePorts),
            serviceInstancePorts.getInstanceId()
        );
    }

    /**
     * Unless you know better, you should be calling getProcBasedServiceId(ServiceInstancePorts).
     * @param hostOrdinal the host ordinal in question.
     * @param procId the process ID from the service discovery.
     * @return a proc-based id.
     */
    public String getProcBasedServiceId(long hostOrdinal, int procId) {
        // For example, host ordinal 3 and proc id 7 give "3:7".
        return String.format("%d:%d", hostOrdinal, procId);
    }

    /**
     * @param serviceInstancePorts instance of service discovered on the directory store
     * @return the fully qualified canonical host name
     * @throws IllegalStateException if a canonical host name is not available
     */
    private String getCanonicalHostName(ServiceInstancePorts serviceInstancePorts) {
        // Null ports or a null node id fail fast with NullPointerException before any store
        // lookup.
        Preconditions.checkNotNull(serviceInstancePorts);
        Preconditions.checkNotNull(serviceInstancePorts.getNodeId());

        Optional<String> canonicalAddressOpt = null;
        try {
            // Any lookup failure is rethrown as IllegalStateException, so callers see one
            // exception type for both failure and absence.
            canonicalAddressOpt = m_serverNodeStore.getCanonicalAddressForNodeId(serviceInstancePorts.getNodeId());
        } catch (Exception e) {
            throw new IllegalStateException("Could not get canonical address for nodeId " + serviceInstancePorts.getNodeId(), e);
        }
        if (!canonicalAddressOpt.isPresent()) {
            throw new IllegalStateException("No canonical address for nodeId " + serviceInstancePorts.getNodeId());
        }
        return canonicalAddressOpt.get();
    }

    /**
     * @param serviceInstancePorts instance of service discovered on the directory store
     * @return the node ordinal of the host
     * @throws IllegalStateException if a host ordinal name is not available
     */
    private long getHostOrdinalFromServiceInstancePorts(ServiceInstancePorts serviceInstancePorts) {
        Preconditions.checkNotNull(serviceInstancePorts);
        Preconditions.checkNotNull(serviceInstancePorts.getNodeId());

        // A node id unknown to the store is an error here, whereas isNodeInNodeStore reports the
        // same case as false.
        Optional<Host> host = m_serverNodeStore.getHostForNodeId(serviceInstancePorts.getNodeId());
        if (host.isPresent()) {
            return host.get().getNodeOrdinal();
        } else {
            throw new IllegalStateException("Could not find node ordinal for host with nodeId " + serviceInstancePorts.getNodeId());
        }
    }

    /**
     * Check if Node Id exists in Node Store.
     *
     * @param nodeId node id from service discovery
     * @return true if nodeId present in node store, false otherwise.
     */
    public boolean isNodeInNodeStore(String nodeId) {
        // A null, empty or whitespace-only node id returns false without querying the store.
        if (!StringUtils.isBlank(nodeId)) {
            Optional<Host> host = m_serverNodeStore.getHostForNodeId(nodeId);
            return host.isPresent();
        }
        return false;
    }
}
