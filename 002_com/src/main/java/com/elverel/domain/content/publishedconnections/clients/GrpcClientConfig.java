/*
 * Spring configuration that publishes the query policy gRPC interface as a bean, created by the
 * injected proxy client factory.
 */
package com.elverel.domain.content.publishedconnections.clients;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.content.publishedconnections.clients.querypolicy.IQueryPolicyGrpcService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GrpcClientConfig {
    private final ProxyClientFactory m_clientFactory;

    public GrpcClientConfig(ProxyClientFactory clientFactory) {
        this.m_clientFactory = clientFactory;
    }

    @Bean
    IQueryPolicyGrpcService queryPolicyService() {
        // As a default-scoped Spring bean, this proxy is created once and shared by every class
        // that injects it.
        return m_clientFactory.createClient(IQueryPolicyGrpcService.class);
    }
}
