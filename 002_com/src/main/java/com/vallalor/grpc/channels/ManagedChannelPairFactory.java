/*
 * Opens unencrypted Netty channels and pairs each raw channel with an intercepted view of it. The
 * raw channel owns the connection and is the one to shut down. The intercepted view applies the
 * caller's client interceptors plus the actor interceptor, which sends the current context's actor
 * with each call.
 */
package com.vallalor.grpc.channels;

import com.vallalor.grpc.context.v1.ActorV1Context;

import io.grpc.ClientInterceptor;
import io.grpc.ClientInterceptors;
import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens plaintext channels; calls on them carry the caller's actor and go through the given client
 * interceptors.
 */
public class ManagedChannelPairFactory implements IManagedChannelPairFactory {

    private final List<ClientInterceptor> m_interceptors;

    public ManagedChannelPairFactory() {
        this(Collections.emptyList());
    }

    public ManagedChannelPairFactory(List<ClientInterceptor> interceptors) {
        // The list is copied before the actor interceptor is added, so the caller's list is never
        // changed; a null list throws NullPointerException.
        final List<ClientInterceptor> all = new ArrayList<>(interceptors);
        all.add(ActorV1Context.clientInterceptor());
        m_interceptors = Collections.unmodifiableList(all);
    }

    @Override
    public ManagedChannelPair createChannelPair(String host, int port) {
        final ManagedChannel channel = NettyChannelBuilder.forAddress(host, port).usePlaintext().build();
        return new ManagedChannelPair(channel, ClientInterceptors.intercept(channel, m_interceptors));
    }
}
