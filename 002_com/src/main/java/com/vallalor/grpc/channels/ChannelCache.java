package com.vallalor.grpc.channels;

import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;

import io.grpc.Channel;
import io.grpc.ManagedChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one channel per service, to the instance that service discovery gives when the channel is
 * first asked for.
 */
public class ChannelCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelCache.class);

    private final IManagedChannelPairFactory m_channelPairFactory;
    private final IServiceDiscovery m_serviceDiscovery;
    private final Map<String, ManagedChannelPair> m_channels = new ConcurrentHashMap<>();

    public ChannelCache(IManagedChannelPairFactory channelPairFactory, IServiceDiscovery serviceDiscovery) {
        m_channelPairFactory = channelPairFactory;
        m_serviceDiscovery = serviceDiscovery;
    }

    /**
     * The channel (with the client interceptors) to the named service.
     *
     * @param recreate whether to drop the cached channel and find the service again, as after the
     *     instance went away
     */
    public Channel getOrCreateChannel(String serviceName, boolean recreate) {
        return getPair(serviceName, recreate).getChannel();
    }

    /** The plain channel to the named service. */
    public ManagedChannel getNativeChannel(String serviceName) {
        return getPair(serviceName, false).getNativeChannel();
    }

    private ManagedChannelPair getPair(String serviceName, boolean recreate) {
        if (recreate) {
            final ManagedChannelPair old = m_channels.remove(serviceName);
            if (old != null) {
                old.shutdown();
            }
        }
        return m_channels.computeIfAbsent(serviceName, this::create);
    }

    private ManagedChannelPair create(String serviceName) {
        final IServiceLocation location = m_serviceDiscovery.getSingleInstance(serviceName);
        if (location == null) {
            throw new IllegalStateException("No instance of service '" + serviceName + "' was found");
        }
        LOGGER.info("Opening a channel to {} at {}:{}", serviceName, location.getHost(), location.getPort());
        return m_channelPairFactory.createChannelPair(location.getHost(), location.getPort());
    }
}
