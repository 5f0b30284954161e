/*
 * Creates JDK proxies for @GrpcRemotableService interfaces, each backed by its own ProxyClient,
 * with all of them sharing the one ChannelCache. The timeout is read from the property source at
 * each createClient, so a change reaches only clients made afterwards.
 */
package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.channels.ChannelCache;

import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.function.Function;

import org.springframework.core.env.PropertyResolver;

/**
 * Makes the implementations of {@link GrpcRemotableService} interfaces, whose calls go over the
 * channels of the given cache. A call that takes longer than {@code grpc.timeout} seconds (if set
 * and above 0) fails.
 */
public class ProxyClientFactory {

    static final String TIMEOUT_PROPERTY = "grpc.timeout";

    private final ChannelCache m_channelCache;
    private final Function<String, String> m_properties;

    public ProxyClientFactory(ChannelCache channelCache, Properties properties) {
        // Both public constructors reduce their property source to a key-to-value function, so the
        // timeout lookup works the same way for either.
        this(channelCache, (Function<String, String>) properties::getProperty);
    }

    public ProxyClientFactory(ChannelCache channelCache, PropertyResolver properties) {
        this(channelCache, (Function<String, String>) properties::getProperty);
    }

    private ProxyClientFactory(ChannelCache channelCache, Function<String, String> properties) {
        m_channelCache = channelCache;
        m_properties = properties;
    }

    public <T> T createClient(Class<T> serviceInterface) {
        return createClient(new ProxyClient.Parameters<>(serviceInterface));
    }

    public <T> T createClient(ProxyClient.Parameters<T> parameters) {
        final Class<T> serviceInterface = parameters.getServiceInterface();
        final ProxyClient<T> handler = new ProxyClient<>(parameters, m_channelCache, timeoutSeconds());
        // The proxy is defined in the interface's own class loader and implements only that
        // interface; cast gives the typed result without an unchecked warning.
        return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(),
                new Class<?>[] {serviceInterface}, handler));
    }

    private long timeoutSeconds() {
        final String value = m_properties.apply(TIMEOUT_PROPERTY);
        // An unset or blank value means 0, which sets no deadline. " 30 " gives 30 seconds. A
        // value Long.parseLong rejects throws NumberFormatException here, out of createClient.
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        return Long.parseLong(value.trim());
    }
}
