package com.vallalor.grpc.channels;

import io.grpc.Channel;
import io.grpc.ManagedChannel;

import java.util.Objects;

/**
 * A channel to an instance of a service in its two forms: the plain channel, and the same with the
 * client interceptors of the calls (actor, tracing, credentials) on it.
 */
public final class ManagedChannelPair {

    private final ManagedChannel m_nativeChannel;
    private final Channel m_channel;

    public ManagedChannelPair(ManagedChannel nativeChannel, Channel channel) {
        m_nativeChannel = Objects.requireNonNull(nativeChannel, "nativeChannel");
        m_channel = Objects.requireNonNull(channel, "channel");
    }

    public ManagedChannel getNativeChannel() {
        return m_nativeChannel;
    }

    public Channel getChannel() {
        return m_channel;
    }

    public void shutdown() {
        m_nativeChannel.shutdown();
    }
}
