/*
 * Wires service discovery for the file store. A default registry chosen by a feature flag and a
 * file store registry are both registered with a discovery client and with a registry client, and
 * WorkerIPAddresses is built on the discovery client. The registration holder only exists when the
 * ha2 file store flag is set in app configuration.
 */
package com.elverel.tdfs.filestore.app;

import com.vallalor.core.config.IAppConfig;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.discovery.ServiceRegistryClient;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;
import com.elverel.tdfs.common.FileStoreServiceRegistry;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.PortConfigurationFileStoreServiceRegistry;
import com.elverel.tdfs.common.thriftauth.WorkerIPAddresses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ServiceDiscoveryContext {

  private final static Logger S_LOGGER = LoggerFactory.getLogger(ServiceDiscoveryContext.class);
  private static final String HA2_FILESTORE_ENABLED_FLAG = "ha2.filestore.enabled";

  // When set, the default registry is a passthrough registry instead of the port config based one
  public static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG =
      "features.HotTopologyServiceRegistry";

  @Bean
  public ServiceRegistry defaultRegistry(IAppConfig app) {
    // With the hot topology flag on, the registry is built from a registry info file plus this
    // node's id; otherwise it is built from all app properties through port configuration.
    if (app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG)) {
      S_LOGGER.info("Creating PassthroughServiceRegistry");
      ServiceRegistryInfoFile srinfo = new ServiceRegistryInfoFile();
      // Calling serviceEnvironment() inside a @Configuration class goes through Spring's proxy, so
      // it returns the same singleton bean rather than inferring a new one.
      String nodeId = serviceEnvironment().getEnvironmentManifest().getNodeId();
      return new PassthroughServiceRegistry(srinfo, nodeId);
    } else {
      S_LOGGER.info("Creating PortConfigurationServiceRegistry");
      return new PortConfigurationServiceRegistry(app.getAllProperties());
    }
  }

  @Bean
  public FileStoreServiceRegistry filestoreRegistry(
      IAppConfig app,
      HostLocator hostLocator) {
    return new PortConfigurationFileStoreServiceRegistry(app, hostLocator);
  }

  @Bean
  public ServiceDiscoveryClient serviceDiscoveryClient(
      ServiceRegistry defaultRegistry,
      FileStoreServiceRegistry filestoreRegistry) {
    ServiceDiscoveryClient client = new ServiceDiscoveryClient();
    // The default registry goes in with a null name and the file store one under "filestore"; the
    // registry client below is set up the same way.
    client.register(defaultRegistry, null);
    client.register(filestoreRegistry, "filestore");
    return client;
  }

  @Bean
  public ServiceRegistryClient registryClient(
      ServiceRegistry defaultRegistry,
      FileStoreServiceRegistry filestoreRegistry) {
    ServiceRegistryClient client = new ServiceRegistryClient();
    client.register(defaultRegistry, null);
    client.register(filestoreRegistry, "filestore");
    return client;
  }

  /**
   * Created only when ha2.filestore.enabled is set in app configuration.
   */
  @Bean
  @ConditionalOnAppConfiguration(key=HA2_FILESTORE_ENABLED_FLAG)
  public ServiceRegistrationHolder registrationHolder(ServiceRegistryClient registryClient) {
    return new ServiceRegistrationHolder(registryClient);
  }

  @Bean
  public WorkerIPAddresses workerIPAddresses(
      ServiceDiscoveryClient discoveryClient, IAppConfig app) {
    return new WorkerIPAddresses(discoveryClient, app);
  }

  @Bean
  public ServiceEnvironment serviceEnvironment() {
    // The environment is inferred at startup rather than read from IAppConfig.
    return StartupHelpers.inferServiceEnvironment();
  }
}
