/*
 * Turns per-service configuration into Netty gRPC servers that are built but not started.
 * buildGrpcServer first asks IServerConfiguration whether the named service is enabled, then asks
 * for its port and thread count. It wraps every given service in the interceptors fixed at
 * construction. The caller starts and stops the returned server, and a null return means the
 * service is switched off.
 */
package com.vallalor.grpc.channels;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.grpc.BindableService;
import io.grpc.Server;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the (not yet started) gRPC servers of services, as their configuration says, with the
 * given server interceptors on every service.
 */
public class GrpcServerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcServerFactory.class);

    private final IServerConfiguration m_configuration;
    private final List<ServerInterceptor> m_interceptors;

    public GrpcServerFactory(IServerConfiguration configuration, List<ServerInterceptor> interceptors) {
        m_configuration = configuration;
        // The list is copied, so later changes to the caller's list do not reach servers built
        // afterwards; null means no interceptors.
        m_interceptors = interceptors == null ? Collections.emptyList() : new ArrayList<>(interceptors);
    }

    /** The server of the named service, serving the given services; null if it is not enabled. */
    public Server buildGrpcServer(String serviceName, BindableService... services) {
        if (!m_configuration.isServiceEnabled(serviceName)) {
            LOGGER.info("gRPC server {} is not enabled", serviceName);
            return null;
        }
        final int port = m_configuration.getPort(serviceName);
        final NettyServerBuilder builder = NettyServerBuilder.forPort(port);
        for (BindableService service : services) {
            builder.addService(ServerInterceptors.intercept(service, m_interceptors));
        }
        // With 3 threads and service "search", calls run on daemon threads search-grpc-0 to
        // search-grpc-2. A value of 0 or less keeps the builder's default executor.
        final int threads = m_configuration.getThreadCount(serviceName);
        if (threads > 0) {
            builder.executor(Executors.newFixedThreadPool(threads,
                    new ThreadFactoryBuilder().setNameFormat(serviceName + "-grpc-%d").setDaemon(true).build()));
        }
        LOGGER.info("Built gRPC server {} on port {}", serviceName, port);
        return builder.build();
    }
}
