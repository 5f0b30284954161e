/*
 * Spring configuration that publishes the connectivity gRPC service interface as a bean by passing
 * its class to the injected ProxyClientFactory. EdgePoolRegistryConnectivityServiceClientGrpcBased
 * receives that bean through its constructor.
 */
package com.elverel.domain.online.edgepool.clients;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.online.edgepool.clients.edgepoolregistry.IEdgePoolRegistryConnectivityGrpcService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EdgePoolRegistryConnectivityGrpcClientConfig {

  private final ProxyClientFactory m_clientFactory;

  public EdgePoolRegistryConnectivityGrpcClientConfig(
      ProxyClientFactory clientFactory) {
    m_clientFactory = clientFactory;
  }

  @Bean
  IEdgePoolRegistryConnectivityGrpcService edgePoolRegistryConnectivityService() {
    return m_clientFactory.createClient(IEdgePoolRegistryConnectivityGrpcService.class);
  }
}
