package com.vallalor.grpc.discovery;

import com.vallalor.grpc.channels.IManagedChannelPairFactory;

import org.springframework.core.env.PropertyResolver;

/**
 * Makes the service discovery the configuration asks for. Services are found from the
 * configuration (see {@link ConfiguredServiceDiscovery}).
 */
public class ServiceDiscoveryFactory {

    private final PropertyResolver m_properties;
    private final IManagedChannelPairFactory m_channelPairFactory;

    public ServiceDiscoveryFactory(PropertyResolver properties, IManagedChannelPairFactory channelPairFactory) {
        m_properties = properties;
        m_channelPairFactory = channelPairFactory;
    }

    public IServiceDiscovery getIServiceDiscovery() {
        return new ConfiguredServiceDiscovery(m_properties::getProperty);
    }
}
