/*
 * Spring configuration that publishes the admin gRPC service interface as a bean by passing its
 * class to the injected ProxyClientFactory. EdgePoolRegistryAdminServiceClientGrpcBased receives
 * that bean through its constructor.
 */
package com.elverel.domain.online.edgepool.clients;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.online.edgepool.clients.edgepoolregistry.IEdgePoolRegistryAdminGrpcService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EdgePoolRegistryAdminGrpcClientConfig {
  private final ProxyClientFactory m_clientFactory;

  public EdgePoolRegistryAdminGrpcClientConfig(
      ProxyClientFactory clientFactory) {
    m_clientFactory = clientFactory;
  }

  @Bean
  IEdgePoolRegistryAdminGrpcService edgePoolRegistryService() {
    return m_clientFactory.createClient(IEdgePoolRegistryAdminGrpcService.class);
  }
}
