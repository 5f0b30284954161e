/*
 * Locates service instances through a blocking gRPC call to one discovery server. Each returned
 * instance becomes a ServiceInstanceInfo, and only those with a grpc or primary port are kept.
 * Every public lookup goes through getReachableInstances. getSingleInstance lets the load
 * balancing strategy choose, getAllInstances maps every instance to a location, and
 * getInstanceOnHosts filters by process number and host. The channel to the server is created
 * lazily once and shared by all calls, while each call gets a fresh stub so the optional timeout
 * starts anew.
 */
package com.vallalor.grpc.discovery;

import com.vallalor.discovery.v1.DiscoveryServiceGrpc;
import com.vallalor.discovery.v1.GetServiceInstancesRequest;
import com.vallalor.discovery.v1.GetServiceInstancesResponse;
import com.vallalor.discovery.v1.ServiceInstance;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.channels.ManagedChannelPair;
import com.vallalor.service.discovery.ILoadBalancingStrategy;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;

import io.grpc.StatusRuntimeException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds services by asking a discovery server (see {@code discovery_service.proto}) at a given
 * location. An instance is reached at its "grpc" port, or at its "primary" port if it has none.
 * The instance of a service on a host is numbered by the process part of its id ("node:process").
 */
public class GrpcDiscoveryServerClient implements IServiceDiscovery, IDirectServiceProcessDiscovery {

    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcDiscoveryServerClient.class);

    private final IServiceLocation m_serverLocation;
    private final ILoadBalancingStrategy m_loadBalancingStrategy;
    private final IManagedChannelPairFactory m_channelPairFactory;
    /**
     * Deadline for each call; when empty, calls wait without one.
     */
    private final Optional<Duration> m_timeout;
    private final DNSHelper m_dnsHelper = new DNSHelper();
    /**
     * Created on the first call under the instance lock and reused afterwards.
     */
    private ManagedChannelPair m_channelPair;

    public GrpcDiscoveryServerClient(IServiceLocation serverLocation,
                                     ILoadBalancingStrategy loadBalancingStrategy,
                                     IManagedChannelPairFactory channelPairFactory,
                                     Optional<Duration> timeout) {
        m_serverLocation = serverLocation;
        m_loadBalancingStrategy = loadBalancingStrategy;
        m_channelPairFactory = channelPairFactory;
        m_timeout = timeout;
    }

    /** An instance chosen by the load balancing strategy, or null if there is none. */
    @Override
    public IServiceLocation getSingleInstance(String serviceName) {
        // Server errors propagate here as StatusRuntimeException; only getInstanceOnHosts turns
        // them into null.
        final ServiceInstanceInfo chosen = m_loadBalancingStrategy.chooseInstance(getReachableInstances(serviceName));
        return chosen == null ? null : toLocation(chosen);
    }

    @Override
    public List<IServiceLocation> getAllInstances(String serviceName) {
        return getReachableInstances(serviceName).stream().map(GrpcDiscoveryServerClient::toLocation)
                .collect(Collectors.toList());
    }

    /**
     * The instance numbered {@code procNum} of the service on one of the hosts (names or addresses);
     * null if there is none or the discovery server cannot be asked.
     */
    @Override
    public IServiceLocation getInstanceOnHosts(String serviceName, Set<String> hosts, int procNum) {
        final List<ServiceInstanceInfo> instances;
        try {
            instances = getReachableInstances(serviceName);
        } catch (StatusRuntimeException e) {
            LOGGER.warn("The discovery server at {}:{} could not be asked for {}: {}", m_serverLocation.getHost(),
                    m_serverLocation.getPort(), serviceName, e.getStatus());
            return null;
        }
        // Requested hosts are lowercased so host names compare ignoring case; resolved addresses
        // are compared as given.
        final Set<String> wanted = hosts.stream().map(h -> h.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        for (ServiceInstanceInfo instance : instances) {
            // The process number is checked first, so DNS lookups in isOnHosts run only for
            // instances with the right number. The first matching instance in server order wins.
            if (procNumOf(instance) == procNum && isOnHosts(instance.getHost(), wanted)) {
                return toLocation(instance);
            }
        }
        return null;
    }

    /** The registered instances of the service that have a port to reach them at. */
    public List<ServiceInstanceInfo> getReachableInstances(String serviceName) {
        // Each call asks the server again; results are not cached.
        GetServiceInstancesResponse response = stub()
                .getServiceInstances(GetServiceInstancesRequest.newBuilder().setServiceName(serviceName).build());
        final List<ServiceInstanceInfo> instances = new ArrayList<>();
        for (ServiceInstance instance : response.getInstancesList()) {
            final ServiceInstanceInfo info = toInfo(instance);
            // Instances with neither port are dropped, so toLocation always finds one of the two.
            if (info.hasPort(StandardPort.GRPC) || info.hasPort(StandardPort.PRIMARY)) {
                instances.add(info);
            }
        }
        return instances;
    }

    private DiscoveryServiceGrpc.DiscoveryServiceBlockingStub stub() {
        // A new stub is made per call because withDeadlineAfter fixes an absolute deadline when
        // the stub is created. A reused stub would let the timeout run out across calls.
        DiscoveryServiceGrpc.DiscoveryServiceBlockingStub stub = DiscoveryServiceGrpc.newBlockingStub(channelPair().getChannel());
        if (m_timeout.isPresent()) {
            stub = stub.withDeadlineAfter(m_timeout.get().toMillis(), TimeUnit.MILLISECONDS);
        }
        return stub;
    }

    private synchronized ManagedChannelPair channelPair() {
        if (m_channelPair == null) {
            m_channelPair = m_channelPairFactory.createChannelPair(m_serverLocation.getHost(), m_serverLocation.getPort());
        }
        return m_channelPair;
    }

    private boolean isOnHosts(String host, Set<String> hosts) {
        if (host == null) {
            return false;
        }
        if (hosts.contains(host.toLowerCase(Locale.ROOT))) {
            return true;
        }
        return m_dnsHelper.getHostAddresses(host).stream().anyMatch(hosts::contains);
    }

    private static ServiceInstanceInfo toInfo(ServiceInstance instance) {
        final ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                .id(instance.getId())
                .service(instance.getService())
                .host(instance.getHost())
                .setNeedsStatusCheck(instance.getNeedsStatusCheck());
        instance.getPortsMap().forEach(builder::port);
        return builder.build();
    }

    /** The process part of an id "node:process[:service]"; 0 for an id without one. */
    private static int procNumOf(ServiceInstanceInfo instance) {
        // Examples: id n1:3 gives 3, n1:3:svc also gives 3, n1 gives 0, and n1:x gives -1, so such
        // an id matches only procNum -1.
        final String[] parts = instance.getId() == null ? new String[0] : instance.getId().split(":");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static IServiceLocation toLocation(ServiceInstanceInfo instance) {
        // The gRPC port is preferred over the primary port.
        final Integer port = instance.hasPort(StandardPort.GRPC) ? instance.getPort(StandardPort.GRPC)
                : instance.getPort(StandardPort.PRIMARY);
        return new ServiceLocation(instance.getHost(), port);
    }
}
