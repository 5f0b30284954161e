package com.elverel.licensingasaservice.service;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.vallalor.laas.v1.LAASServiceGrpc;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;

/**
 * The licensing service's gRPC endpoint. No licensing engine can be had here, so the service it
 * serves is a stand-in that refuses every request (each call ends with UNIMPLEMENTED): no licence
 * is activated, looked up or reported valid through it.
 */
@Configuration
public class LicensingAppServiceConfig {
    static final String SERVICE_NAME = "activationservice";

    /** The licensing service: the generated base, which refuses every call. */
    public static class RefusingLicensingService extends LAASServiceGrpc.LAASServiceImplBase {
    }

    /** The gRPC server of the licensing service on the service instance's primary port. */
    public static class LicensingGrpcServer {
        private static final Logger s_logger = LoggerFactory.getLogger(LicensingGrpcServer.class);
        private final int m_port;
        private Server m_server;

        public LicensingGrpcServer(int port) {
            m_port = port;
        }

        public synchronized void start() throws IOException {
            m_server = NettyServerBuilder.forPort(m_port).addService(new RefusingLicensingService()).build().start();
            s_logger.info("Licensing gRPC server listening on port {}; it refuses every request.", m_port);
        }

        public synchronized void stop() throws InterruptedException {
            if (m_server != null) {
                m_server.shutdown().awaitTermination(10, TimeUnit.SECONDS);
                m_server = null;
            }
        }
    }

    @Bean(initMethod = "start", destroyMethod = "stop")
    public LicensingGrpcServer licensingGrpcServer(ConfigurableEnvironment environment, ServiceEnvironment serviceEnvironment) {
        Map<String, Object> properties = new HashMap<>();
        environment.getPropertySources().forEach(source -> {
            if (source instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    properties.putIfAbsent(name, source.getProperty(name));
                }
            }
        });
        int port = new PortConfigurationExtractor(properties).getPortForServiceInstance(SERVICE_NAME,
            PortConfigurationExtractor.PRIMARY_PORT_TYPE, serviceEnvironment.getIdentity().getInstanceId());
        return new LicensingGrpcServer(port);
    }
}
