package com.vallalor.grpc.discovery;

import com.vallalor.grpc.channels.IManagedChannelPairFactory;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds one given process of one service on given hosts, by asking the discovery server at the
 * given host and port. It is made for that one service: whatever name a channel asks for, the
 * instance numbered {@code procNum} of the configured service on the hosts is the answer.
 */
public class HostProcNumServiceDiscovery implements IServiceDiscovery {

    private static final Logger LOGGER = LoggerFactory.getLogger(HostProcNumServiceDiscovery.class);

    private final String m_serviceName;
    private final Set<String> m_hosts;
    private final int m_procNum;
    private final IDirectServiceProcessDiscovery m_discovery;

    public HostProcNumServiceDiscovery(String serviceName, Set<String> hosts, int procNum,
                                       IManagedChannelPairFactory channelPairFactory,
                                       String discoveryServerHost, int discoveryServerPort,
                                       Optional<Duration> timeout) {
        m_serviceName = serviceName;
        m_hosts = hosts;
        m_procNum = procNum;
        m_discovery = new GrpcDiscoveryServerClient(new ServiceLocation(discoveryServerHost, discoveryServerPort),
                instances -> instances == null || instances.isEmpty() ? null : instances.get(0),
                channelPairFactory, timeout);
    }

    /** The configured process of the configured service; null if it is not running on the hosts. */
    @Override
    public IServiceLocation getSingleInstance(String serviceName) {
        final IServiceLocation location = m_discovery.getInstanceOnHosts(m_serviceName, m_hosts, m_procNum);
        if (location == null) {
            LOGGER.warn("No instance {} of service '{}' (asked for as '{}') was found on {}", m_procNum, m_serviceName,
                    serviceName, m_hosts);
        }
        return location;
    }

    @Override
    public List<IServiceLocation> getAllInstances(String serviceName) {
        final IServiceLocation location = getSingleInstance(serviceName);
        return location == null ? Collections.emptyList() : Collections.singletonList(location);
    }
}
