package com.vallalor.discovery.app;

import com.vallalor.discovery.grpc.ColumboGrpcServer;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * Adds the discovery server to the administration agent: it answers from the agent's service
 * discovery, on the port {@code tabadminagent.columbo.port} gives, from start until the context
 * closes. It is no {@code @Configuration}, so that the applications that scan the
 * {@code com.vallalor} packages do not start it: the agent adds it as a source of its application
 * when the discovery feature is on, and its {@code @Bean} method is read from there.
 */
public class DiscoveryServiceApplication {

    @Bean(destroyMethod = "stop")
    public ColumboGrpcServer columboGrpcServer(ServiceDiscoveryClient serviceDiscoveryClient, Environment environment)
            throws Exception {
        final ColumboGrpcServer server = new ColumboGrpcServer(serviceDiscoveryClient::findInstances);
        server.start(environment.getRequiredProperty(ColumboGrpcServer.PORT_PROPERTY, Integer.class));
        return server;
    }
}
