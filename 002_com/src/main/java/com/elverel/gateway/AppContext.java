/*
 * Builds the gateway's Spring beans: an application config over the Spring environment, a service
 * environment, and the service registries used to find and register services. The config reads the
 * two property files named by placeholders, then removes the OS environment and JVM system
 * property sources, so lookups come only from the sources that remain, such as those two files. A
 * feature flag in that config picks the default registry. The default registry and a legacy
 * registry are then registered, with the same arguments, in both a discovery client and a registry
 * client, and the registry client backs the registration holder.
 */
package com.elverel.gateway;

import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.IAppConfig;
import com.elverel.config.LegacyServiceRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.discovery.ServiceRegistryClient;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.StandardEnvironment;

@Configuration()
@ComponentScan({"com.vallalor.config.secrets", "com.elverel.gateway"})
@PropertySources({
	// The first file is loaded through EncryptedPropertySourceFactory and the second through
	// Spring's default factory. Both locations are placeholders that must resolve while this class
	// is processed, or context startup fails.
	@PropertySource(name="config-properties", value="${config.properties}", factory=EncryptedPropertySourceFactory.class),
	@PropertySource(name="connections-properties", value="${connections.properties}")
})
public class AppContext {

	private static final Logger S_LOGGER = LoggerFactory.getLogger(AppContext.class);
	
	@Bean
	public IAppConfig appImpl(ConfigurableEnvironment env, SecretsRetrievalConfiguration secrets) {
		// Make sure systemEnvironment and systemProperties are NOT 
		// part of configuration.
		MutablePropertySources propertySources = env.getPropertySources();
		// This removal runs when the bean is created, after the @PropertySource locations above
		// were resolved, so those placeholders could still come from system properties. It changes
		// the shared environment, so every later lookup through env loses these sources, not just
		// the adapter.
		if (propertySources.contains(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME)) {
			propertySources.remove(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME);
		}
		if (propertySources.contains(StandardEnvironment.SYSTEM_PROPERTIES_PROPERTY_SOURCE_NAME)) {
			propertySources.remove(StandardEnvironment.SYSTEM_PROPERTIES_PROPERTY_SOURCE_NAME);
		}
		return new AppConfigSpringEnvironmentAdapter(env);
	}
	
	@Bean
	public ServiceEnvironment serviceEnvironment() {
		return StartupHelpers.inferServiceEnvironment();
	}

	@Bean
	public ServiceRegistry legacyServiceRegistry(IAppConfig app) {
		return new LegacyServiceRegistry(app);
	}

	public static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG = "features.HotTopologyServiceRegistry";
	@Bean
	public ServiceRegistry defaultServiceRegistry(IAppConfig app, ServiceRegistry legacyServiceRegistry) {
		// The flag is read once, when this singleton bean is created, so changing it later has no
		// effect until the context is rebuilt.
		boolean useHotTopology = app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG);
		if (useHotTopology) {
			S_LOGGER.info("Creating PassthroughServiceRegistry");
			final ServiceRegistryInfoFile registryInfoFile = new ServiceRegistryInfoFile();
			// Inside a @Configuration class, Spring routes this direct call to the singleton
			// serviceEnvironment bean rather than making a new one.
			final String localNodeId = serviceEnvironment().getEnvironmentManifest().getNodeId();
			return new PassthroughServiceRegistry(registryInfoFile, localNodeId);
		} else {
			S_LOGGER.info("Creating PortConfigurationServiceRegistry");
			// The port-based registry gets a snapshot of all properties taken at creation time.
			return new PortConfigurationServiceRegistry(app.getAllProperties());
		}
	}
	
	@Bean
	public ServiceDiscoveryClient discoveryClient(IAppConfig app, ServiceRegistry defaultServiceRegistry, ServiceRegistry legacyServiceRegistry) {
		ServiceDiscoveryClient client = new ServiceDiscoveryClient();
		// The registries are registered in the same order and with the same second arguments as in
		// serviceRegistryClient; keep the two in step.
		client.register(defaultServiceRegistry, null);
		client.register(legacyServiceRegistry, "vizhub");
		return client;
	}

	@Bean
	public ServiceRegistryClient serviceRegistryClient(ServiceRegistry defaultServiceRegistry, ServiceRegistry legacyServiceRegistry) {
		ServiceRegistryClient client = new ServiceRegistryClient();
		client.register(defaultServiceRegistry, null);
		client.register(legacyServiceRegistry, "vizhub");
		return client;
	}

	@Bean
	public ServiceRegistrationHolder serviceRegistrationHolder(ServiceRegistryClient serviceRegistryClient) {
		return new ServiceRegistrationHolder(serviceRegistryClient);
	}
	
}
